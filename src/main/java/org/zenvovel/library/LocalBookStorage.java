/*
 * Keeps the library in a private SQLite database: one books row per book, with its uris, hashes,
 * authors, tags, series and labels in side tables keyed by book_id, plus bookmarks, highlighting
 * styles, reading positions, per-book options, visited links, timestamps, settings and scan marks.
 * Reads go through query, strings and firstLong, which bind every argument as text; writes use
 * execSQL, insert and update directly on the same connection. The tables exist only once
 * createTables has run. writeBook rewrites a book's side tables in one transaction, and removed
 * labels and bookmarks leave their uuids in deleted_labels and deleted_bookmarks until the purge
 * methods drop them. canScan and releaseFile bracket each file scan with a row in scans.
 */
package org.zenvovel.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import list.ReadingProgress;
import org.zenvovel.book.AbstractBook;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookStorage;
import org.zenvovel.book.BookTagList;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.BookmarkQuery;
import org.zenvovel.book.BooksQuery;
import org.zenvovel.book.HighlightingStyle;
import org.zenvovel.book.Label;
import org.zenvovel.book.LabelPair;
import org.zenvovel.book.SeriesEntry;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.FormatDetector;
import position.BookPosition;
import position.ReadingPosition;

/**
 * The library's SQLite database, books.db in the app's database folder.
 */
final class LocalBookStorage extends BookStorage {
	/**
	 * The one connection every method here reads and writes; opened in the constructor and never
	 * replaced.
	 */
	private final SQLiteDatabase db;

	LocalBookStorage(Context context) {
		super(context);
		// Only opens or creates the file; the tables themselves come from createTables.
		db = this.context.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
	}

	@Override
	protected void createTables() {
		// One transaction for all tables and default styles: an exception skips
		// setTransactionSuccessful, so endTransaction rolls everything back. IF NOT EXISTS makes a
		// repeated call harmless.
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS books (book_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, encoding TEXT, language TEXT, progress_num INTEGER, progress_den INTEGER, added INTEGER)");
			// uri is UNIQUE, so a uri belongs to at most one book; writeBook's INSERT OR REPLACE
			// relies on this to move a uri between books.
			db.execSQL("CREATE TABLE IF NOT EXISTS book_uris (book_id INTEGER NOT NULL, uri TEXT NOT NULL UNIQUE)");
			db.execSQL("CREATE TABLE IF NOT EXISTS book_hashes (book_id INTEGER NOT NULL, hash TEXT NOT NULL)");
			db.execSQL("CREATE TABLE IF NOT EXISTS book_authors (book_id INTEGER NOT NULL, idx INTEGER, name TEXT, sort_key TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS book_tags (book_id INTEGER NOT NULL, tag TEXT NOT NULL)");
			db.execSQL("CREATE TABLE IF NOT EXISTS book_series (book_id INTEGER NOT NULL, name TEXT NOT NULL, idx TEXT)");
			// A label uuid is unique across all books, which is why writeBook and getLabelBookId
			// can look labels up by uuid alone.
			db.execSQL("CREATE TABLE IF NOT EXISTS book_labels (book_id INTEGER NOT NULL, uuid TEXT NOT NULL UNIQUE, name TEXT NOT NULL)");
			db.execSQL("CREATE TABLE IF NOT EXISTS deleted_labels (uuid TEXT PRIMARY KEY)");
			db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE, revision TEXT, book_id INTEGER NOT NULL, title TEXT, text TEXT, original_text TEXT, creation INTEGER, modification INTEGER, access INTEGER, label TEXT, start_element INTEGER, start_word INTEGER, start_char INTEGER, end_element INTEGER, end_word INTEGER, end_char INTEGER, visible INTEGER, style_id INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS deleted_bookmarks (uuid TEXT PRIMARY KEY)");
			db.execSQL("CREATE TABLE IF NOT EXISTS styles (style_id INTEGER PRIMARY KEY, name TEXT, bg INTEGER, fg INTEGER, timestamp INTEGER, deleted INTEGER)");
			// One position per book, replaced whole by setReadingPosition; p, e and c hold
			// paragraph, element and char index.
			db.execSQL("CREATE TABLE IF NOT EXISTS positions (book_id INTEGER PRIMARY KEY, p INTEGER, e INTEGER, c INTEGER, ts INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS book_options (book_id INTEGER NOT NULL, key TEXT NOT NULL, value TEXT, PRIMARY KEY (book_id, key))");
			db.execSQL("CREATE TABLE IF NOT EXISTS visited_links (book_id INTEGER NOT NULL, link TEXT NOT NULL, PRIMARY KEY (book_id, link))");
			db.execSQL("CREATE TABLE IF NOT EXISTS timestamps (book_id INTEGER NOT NULL, kind INTEGER NOT NULL, ts INTEGER, PRIMARY KEY (book_id, kind))");
			db.execSQL("CREATE TABLE IF NOT EXISTS settings (name TEXT PRIMARY KEY, value TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS scans (uri TEXT PRIMARY KEY)");
			// Three highlighting styles to start with: yellow, green and pink marker.
			final long[] colors = {0xffff00, 0x66ff66, 0xff99cc};
			// The styles get ids 1, 2 and 3 with fg -1; INSERT OR IGNORE leaves rows already
			// there, so later runs keep any edited style.
			for (int i = 0; i < colors.length; ++i) {
				db.execSQL("INSERT OR IGNORE INTO styles (style_id, name, bg, fg, timestamp, deleted) VALUES (?, '', ?, -1, 0, 0)",
						new Object[]{i + 1, colors[i]});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Every argument is bound as String.valueOf(arg), so numbers go in as text and a null argument
	 * would become the text "null", not SQL NULL.
	 */
	private Cursor query(String sql, Object... args) {
		final String[] strings = new String[args.length];
		for (int i = 0; i < args.length; ++i) {
			strings[i] = String.valueOf(args[i]);
		}
		return db.rawQuery(sql, strings);
	}

	/**
	 * Collects column 0 of every row as a string, in row order; the cursor is closed by
	 * try-with-resources, and no rows give an empty list.
	 */
	private List<String> strings(String sql, Object... args) {
		final List<String> list = new ArrayList<String>();
		try (Cursor cursor = query(sql, args)) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		}
		return list;
	}

	/**
	 * Column 0 of the first row, or defaultValue when there is no row or that value is NULL;
	 * callers pass -1 as "not found" for ids and 0 for counts.
	 */
	private long firstLong(long defaultValue, String sql, Object... args) {
		try (Cursor cursor = query(sql, args)) {
			return cursor.moveToNext() && !cursor.isNull(0) ? cursor.getLong(0) : defaultValue;
		}
	}

	// SQL test that a book has a uri with one of the schemes: "uri LIKE ? OR uri LIKE ? ...".
	private static String schemeTest(String[] schemes) {
		// Starting from "WHERE 0" lets each scheme append the same " OR uri LIKE ?"; with no
		// schemes the test is false and matches no book. Example: {"file", "content"} yields "...
		// WHERE 0 OR uri LIKE ? OR uri LIKE ?)".
		final StringBuilder builder = new StringBuilder("book_id IN (SELECT book_id FROM book_uris WHERE 0");
		for (int i = 0; i < schemes.length; ++i) {
			builder.append(" OR uri LIKE ?");
		}
		return builder.append(")").toString();
	}

	private static Object[] schemePatterns(String[] schemes) {
		final Object[] patterns = new Object[schemes.length];
		for (int i = 0; i < schemes.length; ++i) {
			// Patterns follow the placeholder order of schemeTest; "file" becomes "file:%",
			// matching any uri that starts with "file:".
			patterns[i] = schemes[i] + ":%";
		}
		return patterns;
	}

	@Override
	protected Book loadBook(long bookId) {
		final String title;
		final String encoding;
		final String language;
		ReadingProgress progress = null;
		// No books row means no book: null is returned before any side table is read.
		try (Cursor cursor = query("SELECT title, encoding, language, progress_num, progress_den FROM books WHERE book_id = ?", bookId)) {
			if (!cursor.moveToNext()) {
				return null;
			}
			title = cursor.getString(0);
			encoding = cursor.getString(1);
			language = cursor.getString(2);
			// Progress exists only when progress_num is not NULL; writeBook writes both columns
			// NULL together.
			if (!cursor.isNull(3)) {
				progress = new ReadingProgress(cursor.getLong(3), cursor.getLong(4));
			}
		}
		final List<LabelPair> authors = new ArrayList<LabelPair>();
		// Authors come back in the idx order writeBook gave them; the other side tables use rowid,
		// i.e. insertion order.
		try (Cursor cursor = query("SELECT name, sort_key FROM book_authors WHERE book_id = ? ORDER BY idx", bookId)) {
			while (cursor.moveToNext()) {
				authors.add(new LabelPair(cursor.getString(0), cursor.getString(1)));
			}
		}
		final List<Uri> uris = new ArrayList<Uri>();
		for (String uri : strings("SELECT uri FROM book_uris WHERE book_id = ? ORDER BY rowid", bookId)) {
			uris.add(Uri.parse(uri));
		}
		final List tags = new ArrayList();
		for (String tag : strings("SELECT tag FROM book_tags WHERE book_id = ? ORDER BY rowid", bookId)) {
			// Tags are stored as one "/"-joined path; "Fiction/Fantasy" splits back into
			// ["Fiction", "Fantasy"].
			tags.add(BookTagList.fromPath(tag.split("/")));
		}
		final List labels = new ArrayList();
		try (Cursor cursor = query("SELECT uuid, name FROM book_labels WHERE book_id = ? ORDER BY rowid", bookId)) {
			while (cursor.moveToNext()) {
				labels.add(new Label(cursor.getString(0), cursor.getString(1)));
			}
		}
		final List<SeriesEntry> series = new ArrayList<SeriesEntry>();
		try (Cursor cursor = query("SELECT name, idx FROM book_series WHERE book_id = ? ORDER BY rowid", bookId)) {
			while (cursor.moveToNext()) {
				series.add(SeriesEntry.create(cursor.getString(0), cursor.getString(1)));
			}
		}
		return new Book(bookId, title, encoding, language, authors,
				strings("SELECT hash FROM book_hashes WHERE book_id = ? ORDER BY rowid", bookId),
				uris, tags, labels, series, progress);
	}

	/**
	 * Ids arrive as strings from strings(); an id whose book no longer loads is skipped, so the
	 * result may be shorter than ids.
	 */
	private List<AbstractBook> loadBooks(List<String> ids) {
		final List<AbstractBook> books = new ArrayList<AbstractBook>(ids.size());
		for (String id : ids) {
			final Book book = loadBook(Long.parseLong(id));
			if (book != null) {
				books.add(book);
			}
		}
		return books;
	}

	/**
	 * mode 0 lists the books last added, mode 1 those last opened; only books with a uri of one of
	 * the schemes count.
	 */
	@Override
	protected List<AbstractBook> loadRecentBooks(String[] schemes, int mode, int limit) {
		// Patterns come first and the limit last, matching the placeholder order: schemeTest's
		// LIKE tests precede LIMIT ?. Example: {"file"}, 10 gives ["file:%", 10].
		final List<Object> args = new ArrayList<Object>(Arrays.asList(schemePatterns(schemes)));
		args.add(limit);
		// Only mode 1 reads the open times of kind 1; any other mode falls through to the added
		// order, newest first, ties broken by the higher id.
		if (mode == 1) {
			return loadBooks(strings("SELECT book_id FROM timestamps WHERE kind = 1 AND " + schemeTest(schemes)
					+ " ORDER BY ts DESC LIMIT ?", args.toArray()));
		}
		return loadBooks(strings("SELECT book_id FROM books WHERE " + schemeTest(schemes)
				+ " ORDER BY added DESC, book_id DESC LIMIT ?", args.toArray()));
	}

	@Override
	protected List<AbstractBook> loadBooks(BooksQuery query) {
		final List<AbstractBook> books = new ArrayList<AbstractBook>();
		// Matches to pass over before collecting; page 2 with limit 20 skips the first 40 matches.
		final int skip = query.page * query.limit;
		int matched = 0;
		// Every book is loaded and filtered in memory, in case-insensitive title order with
		// book_id breaking ties.
		for (AbstractBook book : loadBooks(strings("SELECT book_id FROM books ORDER BY title COLLATE NOCASE, book_id"))) {
			// The && short-circuit counts only matching books, and the postfix ++ compares the old
			// count: with skip 40, matches 0 to 39 are passed over and match 40 is the first
			// added.
			if (query.filter.matches(book) && matched++ >= skip) {
				books.add(book);
				if (books.size() == query.limit) {
					break;
				}
			}
		}
		return books;
	}

	@Override
	protected Book findBookByFile(Uri uri) {
		// -1 never names a row, since AUTOINCREMENT ids start at 1.
		final long id = firstLong(-1, "SELECT book_id FROM book_uris WHERE uri = ?", uri);
		return id != -1 ? loadBook(id) : null;
	}

	@Override
	protected Book findBookByHash(String hash) {
		// Several books may share a hash; the lowest book_id wins.
		final long id = firstLong(-1, "SELECT book_id FROM book_hashes WHERE hash = ? ORDER BY book_id", hash);
		return id != -1 ? loadBook(id) : null;
	}

	@Override
	protected Book saveBook(Book book) {
		// A row holding only the added time is inserted first to get an id; writeBook then fills
		// in the rest, and the reload returns the book with that id.
		final ContentValues values = new ContentValues();
		values.put("added", System.currentTimeMillis());
		final long id = db.insert("books", null, values);
		if (id == -1) {
			return null;
		}
		writeBook(id, book);
		return loadBook(id);
	}

	@Override
	protected void updateBook(Book book) {
		// Overwrites the stored book under the id the book carries.
		writeBook(book.getId(), book);
	}

	private void writeBook(long id, AbstractBook book) {
		// The whole rewrite runs in one transaction, so a failure leaves the book's previous rows
		// in place.
		db.beginTransaction();
		try {
			final ContentValues values = new ContentValues();
			values.put("title", book.getTitle());
			values.put("encoding", book.getEncoding());
			values.put("language", book.getLanguage());
			final ReadingProgress progress = book.getProgress();
			values.put("progress_num", progress != null ? progress.numerator : null);
			values.put("progress_den", progress != null ? progress.denominator : null);
			// added is not in these values, so an update keeps the original insertion time.
			db.update("books", values, "book_id = ?", new String[]{String.valueOf(id)});
			// These side tables are cleared and rebuilt from the book; book_labels is left out
			// because removed labels have to be recorded as deleted.
			for (String table : new String[]{"book_uris", "book_hashes", "book_authors", "book_tags", "book_series"}) {
				db.delete(table, "book_id = ?", new String[]{String.valueOf(id)});
			}
			for (Uri uri : book.uris()) {
				// Since uri is UNIQUE, REPLACE removes the row of any other book holding this uri,
				// so the uri passes to this book.
				db.execSQL("INSERT OR REPLACE INTO book_uris (book_id, uri) VALUES (?, ?)", new Object[]{id, uri.toString()});
			}
			for (String hash : book.hashes()) {
				db.execSQL("INSERT INTO book_hashes (book_id, hash) VALUES (?, ?)", new Object[]{id, hash});
			}
			// idx counts from 0 in list order, which loadBook's ORDER BY idx restores.
			int index = 0;
			for (LabelPair author : book.authors()) {
				db.execSQL("INSERT INTO book_authors (book_id, idx, name, sort_key) VALUES (?, ?, ?, ?)",
						new Object[]{id, index++, author.name, author.sortKey});
			}
			for (BookTagList tag : book.tags()) {
				db.execSQL("INSERT INTO book_tags (book_id, tag) VALUES (?, ?)", new Object[]{id, tag.join("/")});
			}
			for (SeriesEntry entry : book.series()) {
				db.execSQL("INSERT INTO book_series (book_id, name, idx) VALUES (?, ?, ?)",
						new Object[]{id, entry.title.getTitle(), entry.index != null ? entry.index.toPlainString() : null});
			}
			// A label that left the book is kept as deleted, for the lists of deleted labels.
			final Set<String> kept = new LinkedHashSet<String>();
			for (Label label : book.labels()) {
				kept.add(label.uuid);
				// OR IGNORE leaves a label row already there untouched, including one whose uuid
				// is on another book.
				db.execSQL("INSERT OR IGNORE INTO book_labels (book_id, uuid, name) VALUES (?, ?, ?)", new Object[]{id, label.uuid, label.name});
			}
			// Runs after the inserts, so any uuid on this book but not in the book's current
			// labels is removed and its uuid recorded.
			for (String uuid : strings("SELECT uuid FROM book_labels WHERE book_id = ?", id)) {
				if (!kept.contains(uuid)) {
					db.execSQL("DELETE FROM book_labels WHERE uuid = ?", new Object[]{uuid});
					db.execSQL("INSERT OR IGNORE INTO deleted_labels (uuid) VALUES (?)", new Object[]{uuid});
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	protected void deleteBook(long bookId) {
		db.beginTransaction();
		try {
			// Every table keyed by book_id goes in one transaction; the bookmarks and labels
			// removed here are not added to deleted_bookmarks or deleted_labels.
			for (String table : new String[]{"books", "book_uris", "book_hashes", "book_authors", "book_tags", "book_series",
					"book_labels", "bookmarks", "positions", "book_options", "visited_links", "timestamps"}) {
				db.delete(table, "book_id = ?", new String[]{String.valueOf(bookId)});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	protected Collection<String> loadTags(long bookId) {
		// Returns the raw "/"-joined strings, unsplit and in no set order.
		return strings("SELECT tag FROM book_tags WHERE book_id = ?", bookId);
	}

	@Override
	protected void saveTag(long bookId, String tag) {
		// book_tags has no uniqueness, so saving the same tag twice stores two rows.
		db.execSQL("INSERT INTO book_tags (book_id, tag) VALUES (?, ?)", new Object[]{bookId, tag});
	}

	/**
	 * kind 1 is the time the book was last opened.
	 */
	@Override
	protected void updateAccess(long bookId, int kind, long ts) {
		// (book_id, kind) is the primary key, so REPLACE keeps one timestamp per book and kind,
		// the latest one written.
		db.execSQL("INSERT OR REPLACE INTO timestamps (book_id, kind, ts) VALUES (?, ?, ?)", new Object[]{bookId, kind, ts});
	}

	@Override
	protected Long getLatestTimestamp(long bookId, int kind) {
		// -1 stands for both no row and a NULL ts; either way the caller gets null.
		final long ts = firstLong(-1, "SELECT ts FROM timestamps WHERE book_id = ? AND kind = ?", bookId, kind);
		return ts != -1 ? ts : null;
	}

	// Drops the book's timestamp of that kind: with 1, the book leaves the recently opened list.
	@Override
	protected void removeTimestamp(long bookId, int kind) {
		db.execSQL("DELETE FROM timestamps WHERE book_id = ? AND kind = ?", new Object[]{bookId, kind});
	}

	@Override
	protected ReadingPosition loadReadingPosition(long bookId) {
		try (Cursor cursor = query("SELECT p, e, c, ts FROM positions WHERE book_id = ?", bookId)) {
			// No stored position gives null.
			return cursor.moveToNext()
					? new ReadingPosition(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getLong(3))
					: null;
		}
	}

	@Override
	protected void setReadingPosition(long bookId, ReadingPosition position) {
		// The position's own timestamp is kept when set; otherwise the current time is stored.
		db.execSQL("INSERT OR REPLACE INTO positions (book_id, p, e, c, ts) VALUES (?, ?, ?, ?, ?)", new Object[]{
				bookId, position.position.getParagraphIndex(), position.position.getElementIndex(),
				position.position.getCharIndex(), position.timestamp != null ? position.timestamp : System.currentTimeMillis()});
	}

	/**
	 * Column indexes follow BOOKMARK_COLUMNS; modification and access may be NULL and map to null,
	 * and visible is true for any non-zero value.
	 */
	private Bookmark readBookmark(Cursor cursor) {
		return createBookmark(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
				cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getLong(7),
				cursor.isNull(8) ? null : cursor.getLong(8), cursor.isNull(9) ? null : cursor.getLong(9),
				cursor.getString(10), cursor.getInt(11), cursor.getInt(12), cursor.getInt(13),
				cursor.getInt(14), cursor.getInt(15), cursor.getInt(16), cursor.getInt(17) != 0, cursor.getInt(18));
	}

	/**
	 * Shared by the SELECT in loadBookmarks and the indexes in readBookmark, so reordering it
	 * needs the same change in both.
	 */
	private static final String BOOKMARK_COLUMNS = "bookmark_id, uuid, revision, book_id, title, text, original_text, creation, "
			+ "modification, access, label, start_element, start_word, start_char, end_element, end_word, end_char, visible, style_id";

	/**
	 * The query's visible flag picks the user's bookmarks or the hidden position marks; a query
	 * without a book lists those of every book. Pages run from the oldest bookmark.
	 */
	@Override
	protected List<Bookmark> loadBookmarks(BookmarkQuery query) {
		final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		// Placeholders run visible, then the optional book_id, then LIMIT and OFFSET; the two
		// argument arrays below follow that order.
		final String sql = "SELECT " + BOOKMARK_COLUMNS + " FROM bookmarks WHERE visible = ?"
				+ (query.book != null ? " AND book_id = ?" : "") + " ORDER BY bookmark_id LIMIT ? OFFSET ?";
		// Offset is index * size: index 2 with size 20 returns rows 41 to 60 by bookmark_id.
		final Object[] args = query.book != null
				? new Object[]{query.visible ? 1 : 0, query.book.getId(), query.size, query.index * query.size}
				: new Object[]{query.visible ? 1 : 0, query.size, query.index * query.size};
		try (Cursor cursor = query(sql, args)) {
			while (cursor.moveToNext()) {
				bookmarks.add(readBookmark(cursor));
			}
		}
		return bookmarks;
	}

	/**
	 * Inserts a new bookmark, or updates the stored one with the same uuid; returns its id.
	 */
	@Override
	protected long saveBookmark(Bookmark bookmark) {
		final BookPosition end = bookmark.getEndPosition();
		final ContentValues values = new ContentValues();
		values.put("uuid", bookmark.uuid);
		values.put("revision", bookmark.getRevision());
		values.put("book_id", bookmark.bookId);
		values.put("title", bookmark.title);
		values.put("text", bookmark.getText());
		values.put("original_text", bookmark.getOriginalText());
		values.put("creation", bookmark.creationTime);
		values.put("modification", bookmark.getTimestamp(Bookmark.TimestampKind.Modification));
		values.put("access", bookmark.getTimestamp(Bookmark.TimestampKind.Access));
		values.put("label", bookmark.label);
		values.put("start_element", bookmark.getStartElement());
		values.put("start_word", bookmark.getStartWord());
		values.put("start_char", bookmark.getStartChar());
		// Without an end position, end_element takes the end index and the word and char fall back
		// to 0 and -1.
		values.put("end_element", end != null ? end.getStartElement() : bookmark.getEndIndex());
		values.put("end_word", end != null ? end.getStartWord() : 0);
		values.put("end_char", end != null ? end.getStartChar() : -1);
		values.put("visible", bookmark.visible ? 1 : 0);
		values.put("style_id", bookmark.getStyleId());
		// Matching is by uuid, not by the bookmark's serial: a stored uuid is updated and keeps
		// its id, otherwise insert returns the new rowid, or -1 if it fails.
		final long id = firstLong(-1, "SELECT bookmark_id FROM bookmarks WHERE uuid = ?", bookmark.uuid);
		if (id != -1) {
			db.update("bookmarks", values, "bookmark_id = ?", new String[]{String.valueOf(id)});
			return id;
		}
		return db.insert("bookmarks", null, values);
	}

	// The uuid is kept as deleted, for the list of deleted bookmarks.
	@Override
	protected void deleteBookmark(Bookmark bookmark) {
		// The row goes by its serial, bookmark_id, while the record of the deletion uses the uuid.
		db.execSQL("DELETE FROM bookmarks WHERE bookmark_id = ?", new Object[]{bookmark.getSerial()});
		db.execSQL("INSERT OR IGNORE INTO deleted_bookmarks (uuid) VALUES (?)", new Object[]{bookmark.uuid});
	}

	// A page of the uuids of deleted labels.
	@Override
	protected List listDeletedBookLabelUuids(int offset, int limit) {
		// Arguments go limit first, then offset, in the placeholder order.
		return strings("SELECT uuid FROM deleted_labels ORDER BY rowid LIMIT ? OFFSET ?", limit, offset);
	}

	@Override
	protected List<String> listDeletedBookmarkUids() {
		return strings("SELECT uuid FROM deleted_bookmarks ORDER BY rowid");
	}

	@Override
	protected void purgeBookLabels(List<String> deletedLabelUuids) {
		// Drops the deletion records once they have been consumed; uuids not present are ignored.
		for (String uuid : deletedLabelUuids) {
			db.execSQL("DELETE FROM deleted_labels WHERE uuid = ?", new Object[]{uuid});
		}
	}

	@Override
	protected void purgeBookmarks(List<String> deletedBookmarkUids) {
		for (String uuid : deletedBookmarkUids) {
			db.execSQL("DELETE FROM deleted_bookmarks WHERE uuid = ?", new Object[]{uuid});
		}
	}

	@Override
	protected List<HighlightingStyle> loadStyles() {
		final List<HighlightingStyle> styles = new ArrayList<HighlightingStyle>();
		// Column order matches createStyle's parameters: id, timestamp, name, bg, fg, deleted.
		try (Cursor cursor = query("SELECT style_id, timestamp, name, bg, fg, deleted FROM styles ORDER BY style_id")) {
			while (cursor.moveToNext()) {
				styles.add(createStyle(cursor.getInt(0), cursor.getLong(1), cursor.getString(2),
						cursor.getLong(3), cursor.getLong(4), cursor.getInt(5) != 0));
			}
		}
		return styles;
	}

	@Override
	protected void saveStyle(HighlightingStyle style) {
		// REPLACE rewrites the whole row for styleIndex and stamps it with the current time; a
		// null name is stored as "".
		db.execSQL("INSERT OR REPLACE INTO styles (style_id, name, bg, fg, timestamp, deleted) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[]{style.styleIndex, style.getName() != null ? style.getName() : "", style.background,
						style.foreground, System.currentTimeMillis(), style.deleted ? 1 : 0});
	}

	// The ids of the styles from index on.
	@Override
	protected List<String> getStylesAt(int index) {
		// OFFSET needs a LIMIT in SQLite, and LIMIT -1 means no limit; with styles 1, 2, 3 and
		// index 1 the result is ["2", "3"].
		return strings("SELECT style_id FROM styles ORDER BY style_id LIMIT -1 OFFSET ?", index);
	}

	@Override
	protected int getBooksCount() {
		return (int) firstLong(0, "SELECT COUNT(*) FROM books");
	}

	@Override
	protected int getBookmarksCount() {
		// Counts only visible bookmarks, leaving out hidden position marks.
		return (int) firstLong(0, "SELECT COUNT(*) FROM bookmarks WHERE visible = 1");
	}

	// Whether any book belongs to a series.
	@Override
	protected boolean hasSeries() {
		return firstLong(0, "SELECT COUNT(*) FROM book_series") > 0;
	}

	@Override
	protected void refresh() {
		// Clearing every scan mark lets files that canScan had refused be scanned again.
		db.execSQL("DELETE FROM scans");
	}

	/**
	 * A file whose last scan never ended (its parse crashed the app) is not scanned again; any
	 * other file is marked as being scanned until releaseFile.
	 */
	@Override
	protected boolean canScan(UriFile file) {
		// The uri is bound through String.valueOf, i.e. its toString, the same text the insert
		// below stores.
		if (firstLong(0, "SELECT COUNT(*) FROM scans WHERE uri = ?", file.uri) > 0) {
			return false;
		}
		// The mark stays until releaseFile or refresh, so if the parse never returns, the next
		// call refuses this file.
		db.execSQL("INSERT OR IGNORE INTO scans (uri) VALUES (?)", new Object[]{file.uri.toString()});
		return true;
	}

	@Override
	protected void releaseFile(UriFile file) {
		db.execSQL("DELETE FROM scans WHERE uri = ?", new Object[]{file.uri.toString()});
	}

	@Override
	protected String detectMimeType(UriFile file) {
		return FormatDetector.getInstance(context).detectMime(file);
	}

	@Override
	protected String getSetting(String name) {
		// name is the primary key, so at most one value exists; none gives null.
		final List<String> values = strings("SELECT value FROM settings WHERE name = ?", name);
		return values.isEmpty() ? null : values.get(0);
	}

	@Override
	protected void setOption(String name, String value) {
		// Writes the settings table that getSetting reads, replacing any earlier value for the
		// name.
		db.execSQL("INSERT OR REPLACE INTO settings (name, value) VALUES (?, ?)", new Object[]{name, value});
	}

	@Override
	protected String getOptionForBook(long bookId, String key) {
		final List<String> values = strings("SELECT value FROM book_options WHERE book_id = ? AND key = ?", bookId, key);
		// (book_id, key) is the primary key, so at most one value; none gives null.
		return values.isEmpty() ? null : values.get(0);
	}

	@Override
	protected void setOptionForBook(long bookId, String key, String value) {
		db.execSQL("INSERT OR REPLACE INTO book_options (book_id, key, value) VALUES (?, ?, ?)", new Object[]{bookId, key, value});
	}

	@Override
	protected boolean hasVisitedLink(long bookId, String link) {
		// The count is 0 or 1, since (book_id, link) is the primary key.
		return firstLong(0, "SELECT COUNT(*) FROM visited_links WHERE book_id = ? AND link = ?", bookId, link) > 0;
	}

	@Override
	protected void addVisitedLink(long bookId, String link) {
		// OR IGNORE makes adding a link twice a no-op.
		db.execSQL("INSERT OR IGNORE INTO visited_links (book_id, link) VALUES (?, ?)", new Object[]{bookId, link});
	}

	@Override
	protected long getLabelBookId(String labelUuid) {
		// -1 when no book carries the label.
		return firstLong(-1, "SELECT book_id FROM book_labels WHERE uuid = ?", labelUuid);
	}

	// The names of the labels books carry.
	@Override
	protected List<String> listLabels() {
		// Distinct names across all books, sorted case-sensitively.
		return strings("SELECT DISTINCT name FROM book_labels ORDER BY name");
	}

	// The series titles.
	@Override
	protected List<String> listSeries() {
		// Sorted case-insensitively, though DISTINCT is case-sensitive, so "Dune" and "dune" both
		// appear.
		return strings("SELECT DISTINCT name FROM book_series ORDER BY name COLLATE NOCASE");
	}

	// The first letters of the book titles.
	@Override
	protected List<String> listFirstTitleLetters() {
		final Set<String> letters = new LinkedHashSet<String>();
		// Loads every book; the LinkedHashSet keeps the first-seen order, which is title order,
		// and drops repeated letters, while empty letters are skipped.
		for (AbstractBook book : loadBooks(strings("SELECT book_id FROM books ORDER BY title COLLATE NOCASE"))) {
			final String letter = book.firstTitleLetter();
			if (!letter.isEmpty()) {
				letters.add(letter);
			}
		}
		return new ArrayList<String>(letters);
	}

	// The authors of the books with a uri of one of the schemes.
	@Override
	protected List<LabelPair> listAuthors(String[] schemes) {
		final List<LabelPair> authors = new ArrayList<LabelPair>();
		// DISTINCT applies to the (name, sort_key) pair, so one name with two sort keys gives two
		// entries; sorted by sort key, then name.
		try (Cursor cursor = query("SELECT DISTINCT name, sort_key FROM book_authors WHERE " + schemeTest(schemes)
				+ " ORDER BY sort_key, name", schemePatterns(schemes))) {
			while (cursor.moveToNext()) {
				authors.add(new LabelPair(cursor.getString(0), cursor.getString(1)));
			}
		}
		return authors;
	}

	// The tags of the books with a uri of one of the schemes.
	@Override
	protected List<BookTagList> listTags(String[] schemes) {
		final List<BookTagList> tags = new ArrayList<BookTagList>();
		// Each distinct stored path is split back into its parts, as in loadBook.
		for (String tag : strings("SELECT DISTINCT tag FROM book_tags WHERE " + schemeTest(schemes) + " ORDER BY tag",
				schemePatterns(schemes))) {
			tags.add(BookTagList.fromPath(tag.split("/")));
		}
		return tags;
	}
}
