package app.selection;

/**
 * A word of the page as a tap finds it.
 */
public final class TitleElement {
	public final String title;

	/**
	 * Package-private, so only classes of app.selection create one.
	 */
	TitleElement(String title) {
		this.title = title;
	}
}
