/*
 * Static helpers turn books, book and bookmark queries, bookmarks and highlighting styles into
 * strings and back, all through one shared DefaultSerializer. The single-value methods map null
 * input to null output. The list readers expect a non-null list and drop any element the
 * serializer decodes to null, so their output can be shorter than their input. The list writers
 * produce one string per element with no null check. Book lists share one read context, while the
 * single-book reader makes a new one for each call.
 */
package org.zenvovel.book;

import java.util.ArrayList;
import java.util.List;

import codec.DefaultReadContext;

public abstract class BookConverters {
	/**
	 * The one serializer every method below uses; none of them creates another.
	 */
	private static final Serializer serializer = new DefaultSerializer();

	public static Book deserializeBook(String bookString) {
		return bookString != null ? (Book)serializer.deserialize(bookString, new DefaultReadContext()) : null;
	}

	/**
	 * The caller supplies the read context, so related reads can share one instead of getting a
	 * fresh one each time.
	 */
	public static Book deserializeCollectionBook(String bookString, Serializer.ReadContext context) {
		return bookString != null ? serializer.deserialize(bookString, context) : null;
	}


	public static List<Book> deserializeBooks(List<String> bookStrings) {
		final List<Book> books = new ArrayList<>(bookStrings.size());
		// One read context serves the whole list, while deserializeBook makes a fresh one per call.
		final Serializer.ReadContext context = new DefaultReadContext();
		for (String bookString : bookStrings) {
			// The cast assumes each string decodes to a Book; null results are skipped rather than
			// added.
			final Book book = (Book)serializer.deserialize(bookString, context);
			if (book != null) {
				books.add(book);
			}
		}
		return books;
	}

	public static BooksQuery deserializeBooksQuery(String queryString) {
		return queryString != null ? serializer.deserializeQuery(queryString) : null;
	}

	public static Bookmark deserializeBookmark(String bookmarkString) {
		return bookmarkString != null ? serializer.deserializeBookmark(bookmarkString) : null;
	}

	public static List<Bookmark> deserializeBookmarks(List<String> bookmarkStrings) {
		final List<Bookmark> bookmarks = new ArrayList<>(bookmarkStrings.size());
		for (String bookmarkString : bookmarkStrings) {
			// Each bookmark string is decoded on its own, with no shared context.
			final Bookmark bookmark = serializer.deserializeBookmark(bookmarkString);
			if (bookmark != null) {
				bookmarks.add(bookmark);
			}
		}
		return bookmarks;
	}

	public static BookmarkQuery deserializeBookmarkQuery(String queryString, Serializer.ReadContext context) {
		// The only bookmark reader that takes a context; it is passed through unchanged.
		return queryString != null ? serializer.deserializeBookmarkQuery(queryString, context) : null;
	}

	public static HighlightingStyle deserializeHighlightingStyle(String styleString) {
		return styleString != null ? serializer.deserializeStyle(styleString) : null;
	}

	public static List<HighlightingStyle> deserializeHighlightingStyles(List<String> styleStrings) {
		final List<HighlightingStyle> styles = new ArrayList<HighlightingStyle>(styleStrings.size());
		for (String styleString : styleStrings) {
			final HighlightingStyle style = serializer.deserializeStyle(styleString);
			if (style != null) {
				styles.add(style);
			}
		}
		return styles;
	}

	public static String serializeBook(AbstractBook book) {
		return book != null ? serializer.serializeBook(book) : null;
	}

	public static String serializeBooksQuery(BooksQuery query) {
		return query != null ? serializer.serializeQuery(query) : null;
	}

	public static String serializeBookmark(Bookmark bookmark) {
		return bookmark != null ? serializer.serializeBookmark(bookmark) : null;
	}

	public static String serializeBookmarkQuery(BookmarkQuery query) {
		return query != null ? serializer.serializeBookmarkQuery(query) : null;
	}

	public static String serializeHighlightingStyle(HighlightingStyle style) {
		return style != null ? serializer.serializeStyle(style) : null;
	}

	public static List<String> serializeBooks(List<? extends AbstractBook> books) {
		final List<String> bookStrings = new ArrayList<>(books.size());
		for (AbstractBook book : books) {
			// Unlike serializeBook, elements are not checked for null before reaching the
			// serializer.
			bookStrings.add(serializer.serializeBook(book));
		}
		return bookStrings;
	}

	public static List<String> serializeBookmarks(List<Bookmark> bookmarks) {
		final List<String> bookmarkStrings = new ArrayList<>(bookmarks.size());
		for (Bookmark bookmark : bookmarks) {
			bookmarkStrings.add(serializer.serializeBookmark(bookmark));
		}
		return bookmarkStrings;
	}

	public static List<String> serializeHighlightingStyles(List<HighlightingStyle> styles) {
		final List<String> styleStrings = new ArrayList<String>(styles.size());
		for (HighlightingStyle style : styles) {
			styleStrings.add(serializer.serializeStyle(style));
		}
		return styleStrings;
	}}
