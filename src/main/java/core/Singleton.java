package core;

/**
 * The private constructor keeps INSTANCE the only instance, so identity comparison works.
 */
public final class Singleton {
	/** Instance of the singleton. */
	public static final Singleton INSTANCE = new Singleton();

	/** Private ctor. */
	private Singleton() {}
}
