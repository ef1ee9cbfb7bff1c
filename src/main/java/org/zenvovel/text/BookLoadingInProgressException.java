package org.zenvovel.text;

import org.zenvovel.format.BookException;

/**
 * The text provider is still reading the book; ask again a little later.
 */
public class BookLoadingInProgressException extends BookException {
	/**
	 * A fixed message and no cause; callers tell it apart by its class.
	 */
	public BookLoadingInProgressException() {
		super("Book loading in progress");
	}
}
