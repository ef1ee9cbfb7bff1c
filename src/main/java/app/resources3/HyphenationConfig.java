/*
 * Holds global hyphenation settings: a public, mutable mode that defaults to MINIMUM, and an
 * enabled flag that starts false.
 */
package app.resources3;

public abstract class HyphenationConfig {
	public enum Mode {
		FULL, MINIMUM, NONE,
	}

	private static boolean enabled = false;

	public static Mode mode = Mode.MINIMUM;

	public static boolean isEnabled() {
		return enabled;
	}
}
