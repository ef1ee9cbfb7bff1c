package app.selection;

/**
 * Which way a held touch turns the page: forward, back, or not at all.
 */
public enum ScrollDirection {
	/**
	 * none means the touch is held but the page stays where it is.
	 */
	forward, back, none
}
