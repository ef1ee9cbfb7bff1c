package org.zenvovel.book;

/**
 * A change in the library, with the book it concerns.
 */
public abstract class BookEvent {
	public enum BookEventType {
		Added, Removed, Updated, ProgressUpdated, Opened, BookmarksUpdated, BookmarkStyleChanged
	}

	/**
	 * Fixed at construction; subclasses supply the book through getBook.
	 */
	public final BookEventType type;

	protected BookEvent(BookEventType type) {
		this.type = type;
	}

	public abstract AbstractBook getBook();
}
