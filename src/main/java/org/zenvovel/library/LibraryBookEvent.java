package org.zenvovel.library;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookConverters;
import org.zenvovel.book.BookEvent;

/**
 * A book event as the library's broadcast carries it: the book in its serialized form.
 */
final class LibraryBookEvent extends BookEvent {
	private final String book;

	LibraryBookEvent(BookEventType type, String book) {
		super(type);
		this.book = book;
	}

	@Override
	public Book getBook() {
		// Only the serialized string is kept; it is deserialized on every call.
		return BookConverters.deserializeBook(book);
	}
}
