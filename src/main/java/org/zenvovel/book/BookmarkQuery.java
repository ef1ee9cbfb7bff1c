package org.zenvovel.book;

/**
 * One page of a bookmark listing: index is the page number and size the page length. next() keeps
 * every other field.
 */
public final class BookmarkQuery {
	public final AbstractBook book;
	public final boolean ascending;
	public final int size;
	public final int index;

	public BookmarkQuery(int size) {
		this(null, size);
	}

	public BookmarkQuery next() {
		return new BookmarkQuery(book, ascending, size, index + 1);
	}

	public BookmarkQuery(AbstractBook book, int size) {
		this(book, true, size);
	}

	public BookmarkQuery(AbstractBook book, boolean ascending, int size) {
		this(book, ascending, size, 0);
	}

	BookmarkQuery(AbstractBook book, boolean ascending, int size, int index) {
		this.book = book;
		this.ascending = ascending;
		this.size = size;
		this.index = index;
	}
}
