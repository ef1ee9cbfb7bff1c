package core;

public final class Unit {
	/** The only instance of this class. */
	public static final Unit INSTANCE = new Unit();

	/** Private ctor. */
	private Unit() {}

	@Override
	public String toString() {
		// Fixed string form, the same for the single INSTANCE everywhere.
		return "kotlin.Unit";
	}
}
