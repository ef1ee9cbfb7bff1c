package position;

/**
 * A place in a book's text: paragraph ("element"), word within it, and character within that.
 */
public abstract class BookPosition {
	/**
	 * TextPosition copies all three values when built from any BookPosition.
	 */
	public abstract int getStartElement();

	public abstract int getStartWord();

	public abstract int getStartChar();
}
