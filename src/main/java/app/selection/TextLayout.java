package app.selection;

/**
 * The reader's text settings a PageView lays pages out with: the base font size in px and the line
 * spacing in percent of the font size.
 */
public class TextLayout {
	public final int fontSize;
	/**
	 * E.g. 150 at fontSize 20 means a spacing of 30 px.
	 */
	public final int lineSpacing;

	public TextLayout(int fontSize, int lineSpacing) {
		this.fontSize = fontSize;
		this.lineSpacing = lineSpacing;
	}
}
