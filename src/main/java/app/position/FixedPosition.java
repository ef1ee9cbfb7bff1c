package app.position;

import position.BookPosition;
import position.TextPosition;

/**
 * A position that does not follow the view: paragraph, element and char, or a copy of a cursor.
 */
public final class FixedPosition extends TextPosition {
	/**
	 * PageView builds these with char 0 for the start of a word.
	 */
	public FixedPosition(int paragraph, int element, int character) {
		super(paragraph, element, character);
	}

	/**
	 * Takes its indexes from any BookPosition, such as a cursor.
	 */
	public FixedPosition(BookPosition position) {
		super(position);
	}
}
