package org.zenvovel.format;

/**
 * Why a book could not be opened: a code and a detail such as the book's title.
 */
public final class BookOpeningError {
	public final int code;
	public final String extra;

	/**
	 * Neither field is checked, so extra may be null.
	 */
	public BookOpeningError(int code, String extra) {
		this.code = code;
		this.extra = extra;
	}
}
