package org.zenvovel.book;

/**
 * One page of a bookmark listing: index is the page number and size the page length. visible
 * picks the user's bookmarks, or else the reading positions kept as hidden bookmarks. next()
 * keeps every other field.
 */
public final class BookmarkQuery {
	public final AbstractBook book;
	public final boolean visible;
	public final int size;
	public final int index;

	public BookmarkQuery(int size) {
		this(null, size);
	}

	public BookmarkQuery next() {
		return new BookmarkQuery(book, visible, size, index + 1);
	}

	public BookmarkQuery(AbstractBook book, int size) {
		this(book, true, size);
	}

	public BookmarkQuery(AbstractBook book, boolean visible, int size) {
		this(book, visible, size, 0);
	}

	BookmarkQuery(AbstractBook book, boolean visible, int size, int index) {
		this.book = book;
		this.visible = visible;
		this.size = size;
		this.index = index;
	}
}
