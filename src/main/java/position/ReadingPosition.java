/*
 * Pairs a text position with a timestamp, and both constructors end by building a TextPosition
 * from their input.
 */
package position;

/**
 * Where reading stopped in a book, and when.
 */
public final class ReadingPosition {
	public final TextPosition position;
	public final Long timestamp;

	public ReadingPosition(BookPosition position, Long timestamp) {
		// Builds a new TextPosition from the three getters even when the argument already is one.
		this.position = new TextPosition(position);
		this.timestamp = timestamp;
	}

	/**
	 * The ints go in TextPosition's order: paragraph, element, character.
	 */
	public ReadingPosition(int paragraph, int element, int character, Long timestamp) {
		this(new TextPosition(paragraph, element, character), timestamp);
	}
}
