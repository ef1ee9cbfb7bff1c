/*
 * Exposes the library service through ContentProvider calls: the operation is named by the uri's
 * last path segment, and its arguments come as the selection arguments. query() parses those
 * strings, calls the service and wraps the result in a one-column cursor, a row-less cursor for
 * null, or a list cursor, turning any throwable into an error cursor. update() and delete() run
 * commands and report through the row count. The service is built lazily on the first call rather
 * than in onCreate.
 */
package org.zenvovel.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

import app.cursor.ListCursor;
import app.cursor.ResultCursor;
import org.zenvovel.filesystem.UriFile;
import position.ReadingPosition;
import provider.LibraryDeleteQuery;
import provider.LibraryQuery;
import provider.LibraryUpdateQuery;

/**
 * The library's server side, at "package.library": each call names its query in the uri's last
 * segment and passes its arguments as the selection arguments. Results come back in column 0, or
 * as an error row that ProviderLibrary turns into an exception.
 */
public class LibraryProvider extends ContentProvider {
	/**
	 * volatile for the double-checked creation below, so that a thread never sees a half-built
	 * service.
	 */
	private volatile LibraryService service;

	@Override
	public boolean onCreate() {
		// Nothing is built here; the service waits for the first call.
		return true;
	}

	private LibraryService service() {
		if (service == null) {
			// The second null check under the lock keeps two threads from each creating a service.
			synchronized (this) {
				if (service == null) {
					service = new LibraryService(getContext(), new LocalBookStorage(getContext()));
				}
			}
		}
		return service;
	}

	private UriFile file(String uri) {
		return UriFile.createFileByUri(getContext(), Uri.parse(uri));
	}

	private static Cursor value(Object value) {
		if (value == null) {
			// Null comes back as a "value" column with no rows rather than a row holding null.
			return new MatrixCursor(new String[]{"value"});
		}
		return new ResultCursor(new String[]{"value"}, new Object[]{value});
	}

	private static Cursor flag(boolean value) {
		// Booleans travel as 1 or 0.
		return value(value ? 1 : 0);
	}

	// All the arguments but the last, which is an int.
	private static String[] head(String[] args) {
		return Arrays.copyOf(args, args.length - 1);
	}

	private static int last(String[] args) {
		// For args {"a", "b", "20"}, head gives {"a", "b"} and last gives 20.
		return Integer.parseInt(args[args.length - 1]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		try {
			final LibraryService s = service();
			// valueOf throws for a segment that names no query; like a missing or unparsable
			// argument, that ends in the error cursor below.
			switch (LibraryQuery.valueOf(uri.getLastPathSegment())) {
				case status:
					return value(s.getStatus());
				case book_by_id:
					return value(s.getBookById(Long.parseLong(args[0])));
				case book_by_file:
					return value(s.getBookByFile(file(args[0])));
				case book_by_hash:
					return value(s.getBookByHash(args[0]));
				case book_by_uri:
					return value(s.getBookByUri(Uri.parse(args[0])));
				case option_for_book:
					return value(s.getOptionForBook(args[0], args[1]));
				case default_highlighting_style_id:
					return value(s.getDefaultStyleId());
				case highlighting_style_by_id:
					return value(s.getHighlightingStyle(Integer.parseInt(args[0])));
				case book_recently_opened_by_index:
					return value(s.getRecentBook(Integer.parseInt(args[0])));
				case stored_position: {
					final ReadingPosition position = s.getStoredPosition(Long.parseLong(args[0]));
					if (position == null) {
						// No stored position gives the same four columns with no rows.
						return new MatrixCursor(new String[]{"p", "e", "c", "ts"});
					}
					// Paragraph, element and character index, then the timestamp.
					return new ResultCursor(new String[]{"p", "e", "c", "ts"}, new Object[]{
							position.position.getParagraphIndex(), position.position.getElementIndex(),
							position.position.getCharIndex(), position.timestamp});
				}
				case has_books_for_query:
					return flag(s.hasBooksForQuery(args[0]));
				case has_series:
					return flag(s.hasSeries());
				case list_highlighting_styles:
					return new ListCursor(s.listHighlightingStyles());
				case is_hyperlink_visited:
					return flag(s.isHyperlinkVisited(args[0], args[1]));
				case list_labels:
					return new ListCursor(s.listLabels());
				case latest_open_timestamp:
					return value(s.getLatestOpenTime(Long.parseLong(args[0])));
				case mime_for_file:
					return value(s.getMimeType(file(args[0])));
				case list_books_recently_added:
					return new ListCursor(s.listRecentlyAdded(head(args), last(args)));
				case list_books_recently_opened:
					return new ListCursor(s.listRecentlyOpened(head(args), last(args)));
				case save_book:
					return value(s.saveBook(args[0]));
				case save_bookmark_and_return:
					return value(s.saveBookmark(args[0]));
				case list_series:
					return new ListCursor(s.listSeries());
				case list_authors:
					// All arguments are passed on as they are.
					return new ListCursor(s.listAuthors(args));
				case list_bookmarks_for_query:
					return new ListCursor(s.listBookmarks(args[0]));
				case bookmarks_count:
					return value(s.getBookmarksCount());
				case list_books_for_query:
					return new ListCursor(s.listBooksForQuery(args[0]));
				case books_count:
					return value(s.getBooksCount());
				case can_remove_book:
					// Boolean.parseBoolean gives true only for "true" in any case; any other
					// string is false.
					return flag(s.canRemoveBook(args[0], Boolean.parseBoolean(args[1])));
				case list_tags:
					return new ListCursor(s.listTags(args));
				case list_titles_for_query:
					return new ListCursor(s.listTitles(args[0]));
				case list_deleted_booklabel_uuids:
					return new ListCursor(s.listDeletedBookLabelUuids(Integer.parseInt(args[0]), Integer.parseInt(args[1])));
				case list_deleted_bookmark_uids:
					return new ListCursor(s.listDeletedBookmarkUids());
				case list_first_title_letters:
					return new ListCursor(s.listFirstTitleLetters());
				default:
					throw new IllegalArgumentException("Unsupported uri: " + uri);
			}
		} catch (Throwable t) {
			// Every failure in a query, argument parsing included, comes back as an error cursor
			// instead of being thrown.
			return ResultCursor.fromThrowable(t);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Unlike query, failures here are not turned into an error result; they are thrown out of
		// update.
		final LibraryService s = service();
		switch (LibraryUpdateQuery.valueOf(uri.getLastPathSegment())) {
			case mark_as_opened:
				s.markAsOpened(Long.parseLong(args[0]), Long.parseLong(args[1]));
				break;
			case mark_hyperlink_as_visited:
				s.markHyperlinkAsVisited(args[0], args[1]);
				break;
			case rescan:
				s.rescan(file(args[0]), args[1]);
				break;
			case resolve_conflict:
				// Only this case and set_status report the service's result, as 1 or 0.
				return s.resolveConflict(args[0], file(args[1]), args[2]) ? 1 : 0;
			case save_highlighting_style:
				s.saveHighlightingStyle(args[0]);
				break;
			case add_book_to_recently_opened:
				s.addToRecent(args[0]);
				break;
			case set_option_for_book:
				s.setOptionForBook(args[0], args[1], args[2]);
				break;
			case set_default_highlighting_style_id:
				s.setDefaultStyleId(Integer.parseInt(args[0]));
				break;
			case set_status:
				return s.setStatus(args[0]) ? 1 : 0;
			case store_position:
				s.storePosition(Long.parseLong(args[0]), new ReadingPosition(Integer.parseInt(args[1]),
						Integer.parseInt(args[2]), Integer.parseInt(args[3]), "null".equals(args[4]) ? null : Long.valueOf(args[4])));
				break;
		}
		// Every other command reports 1 after it runs.
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		final LibraryService s = service();
		switch (LibraryDeleteQuery.valueOf(uri.getLastPathSegment())) {
			case book:
				s.removeBook(args[0], Boolean.parseBoolean(args[1]));
				break;
			case book_from_recently_opened:
				s.removeFromRecent(args[0]);
				break;
			case booklabel_by_uuid:
				s.removeBookLabel(args[0]);
				break;
			case bookmark:
				s.removeBookmark(args[0]);
				break;
			case purge_booklabels:
				// Every argument is a uid to purge.
				s.purgeBookLabels(Arrays.asList(args));
				break;
			case purge_bookmarks:
				s.purgeBookmarks(Arrays.asList(args));
				break;
		}
		// Each command reports 1.
		return 1;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is added through insert; every change goes through update or delete.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any uri.
		return null;
	}
}
