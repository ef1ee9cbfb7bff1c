package position;

/**
 * A selected piece of text, from start to end.
 */
public class SelectionRange {
	public final TextPosition start;
	public final TextPosition end;
	private final String text;

	/**
	 * text is kept as given; nothing checks it against start and end.
	 */
	public SelectionRange(TextPosition start, TextPosition end, String text) {
		this.start = start;
		this.end = end;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
