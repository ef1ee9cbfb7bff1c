package org.zenvovel.book;

import java.util.List;

/**
 * Turns books, bookmarks, styles and queries into strings and back.
 */
public interface Serializer {
	/**
	 * Makes the book object a read book's data goes into.
	 */
	interface ReadContext {
		/**
		 * uriStrings holds the uri strings as read; the rest of the book is filled after this
		 * returns.
		 */
		Book createBook(long id, List uriStrings, String title, String encoding, String language);
	}

	String serializeBook(AbstractBook book);
	Book deserialize(String data, ReadContext context);

	String serializeQuery(BooksQuery query);
	BooksQuery deserializeQuery(String data);

	String serializeBookmark(Bookmark bookmark);
	Bookmark deserializeBookmark(String data);

	String serializeBookmarkQuery(BookmarkQuery query);
	BookmarkQuery deserializeBookmarkQuery(String data, ReadContext context);

	String serializeStyle(HighlightingStyle style);
	HighlightingStyle deserializeStyle(String data);
}
