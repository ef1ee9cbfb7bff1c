package textposition;

/**
 * A piece of a paragraph's text: length chars from offset.
 */
public final class TextRange {
	public final int paragraph;
	public final int offset;
	/**
	 * Counted in chars; offset plus length is the index just past the end.
	 */
	public final int length;

	public TextRange(int paragraph, int offset, int length) {
		this.paragraph = paragraph;
		this.offset = offset;
		this.length = length;
	}
}
