/*
 * Carries a BookOpeningError, using its detail as the exception message.
 */
package org.zenvovel.format;

public class BookOpeningException extends BookException {
	public final BookOpeningError error;

	public BookOpeningException(BookOpeningError error) {
		super(error.extra);
		this.error = error;
	}
}
