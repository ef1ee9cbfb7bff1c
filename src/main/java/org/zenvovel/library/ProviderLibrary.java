/*
 * Runs the library on the client side. Each public method encodes its arguments as strings and
 * sends them as selection arguments to a content URI named after a LibraryQuery,
 * LibraryUpdateQuery or LibraryDeleteQuery constant, then decodes the returned cursor with
 * BookConverters or LabelCodec. The private query helpers share one pattern: get a cursor with
 * retries, let checkCursor turn an error column into a TypedException, read column 0, and close
 * the cursor on every path. The singleton from getInstance also registers a receiver that turns
 * the library's broadcasts back into book and status events for registered listeners. The
 * package-private constructor targets a given authority and registers no receiver.
 */
package org.zenvovel.library;

import position.ReadingPosition;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;


import app.AppInfo;
import app.BroadcastAction;

import app.cursor.TypedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookEvent;
import org.zenvovel.book.BookConverters;
import org.zenvovel.book.BookmarkQuery;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.BooksQuery;
import org.zenvovel.book.HighlightingStyle;
import org.zenvovel.book.SeriesQuery;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookException;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.format.BookNotOpenableException;

import provider.LibraryDeleteQuery;
import provider.LibraryQuery;
import provider.LibraryUpdateQuery;

public class ProviderLibrary extends AbstractLibrary {
    /**
     * Guards the single creation of the singleton inside getInstance.
     */
    private static final Object lock = new Object();

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed object.
     */
    private static volatile ProviderLibrary instance;

    public final Context context;
    /**
     * The package name plus ".library" for the singleton, or the caller's value for the
     * package-private constructor.
     */
    private final String authority;

    private ProviderLibrary(Context ctx) {
        // The application context is kept instead of the caller's, so the singleton never holds an
        // Activity.
        context = ctx.getApplicationContext();
        AppInfo appInfo = AppInfo.get(context);
        authority = appInfo.getPackageName() + ".library";
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With no listeners there is nobody to notify, so the broadcast is not decoded at
                // all.
                if (!hasListeners()) {
                    return;
                }
                // A missing or unknown "type" makes valueOf throw, and the empty catch below drops
                // that one broadcast.
                try {
                    String stringExtra = intent.getStringExtra("type");
                    // Only the book and build actions are registered, so any action other than the
                    // book action is treated as a status change.
                    if (BroadcastAction.LIBRARY_BOOK.getAction(context).equals(intent.getAction())) {
                        fireBookEvent(new LibraryBookEvent(BookEvent.BookEventType.valueOf(stringExtra), intent.getStringExtra("book")));
                    } else {
                        fireStatusChanged(LibraryStatus.valueOf(stringExtra));
                    }
                } catch (Exception noop) {}
            }
        };
        // The receiver is not exported, so only broadcasts from this app arrive; one receiver
        // object serves both actions.
        registerReceiver(context, receiver, BroadcastAction.LIBRARY_BOOK.getAction(ctx));
        registerReceiver(context, receiver, BroadcastAction.LIBRARY_BUILD.getAction(ctx));
    }

    private static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        // API 26 and higher use the overload that takes receiver flags; older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 26) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static ProviderLibrary getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ProviderLibrary(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads column 0 of the first row. moveToFirst is not checked, so an empty result makes getInt
     * throw; the catch closes the cursor and rethrows. getBooksCount and getDefaultStyleId reach
     * their callers this way.
     */
    private int queryInt(LibraryQuery libraryQuery, String... args) {
        Cursor cursor = queryCursor(libraryQuery, args);
        try {
            checkCursor(cursor);
            cursor.moveToFirst();
            int value = cursor.getInt(0);
            // The success path closes the cursor itself. The catch block closes it on failure and
            // attaches any close error to the original as a suppressed exception.
            cursor.close();
            return value;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
    }

    /**
     * Works like queryInt but reads a long, and is used only for the latest open timestamp.
     */
    private long queryLong(LibraryQuery libraryQuery, String... args) {
        Cursor cursor = queryCursor(libraryQuery, args);
        try {
            checkCursor(cursor);
            cursor.moveToFirst();
            long value = cursor.getLong(0);
            cursor.close();
            return value;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
    }

    /**
     * Reads the first row by column name: "p", "e" and "c" for paragraph, element and character
     * index, and "ts" for the timestamp. For example, a row p=3, e=0, c=12, ts=1000 gives a
     * position at paragraph 3, char 12. With no row it returns null.
     */
    private ReadingPosition queryStoredPosition(LibraryQuery libraryQuery, String... args) {
        Cursor cursor = queryCursor(libraryQuery, args);
        try {
            checkCursor(cursor);
            if (cursor.moveToFirst()) {
                ReadingPosition readingPosition = new ReadingPosition(cursor.getInt(cursor.getColumnIndex("p")), cursor.getInt(cursor.getColumnIndex("e")), cursor.getInt(cursor.getColumnIndex("c")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("ts"))));
                cursor.close();
                return readingPosition;
            }
            cursor.close();
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
    }

    // tries the query up to five times while the resolver returns no cursor
    private Cursor queryCursor(LibraryQuery libraryQuery, String... args) {
        for (int i = 0; i < 5; i++) {
            // The path names the query, the projection is empty, there is no selection clause, and
            // args are the only parameters sent.
            Cursor query = context.getContentResolver().query(buildUri(libraryQuery.name()), new String[0], null, args, null);
            if (query != null) {
                return query;
            }
        }
        // After five null results the caller gets null, which checkCursor turns into a
        // TypedException "NULL cursor".
        return null;
    }

    private List queryLabels(LibraryQuery libraryQuery, String... args) {
        Cursor cursor = queryCursor(libraryQuery, args);
        try {
            checkCursor(cursor);
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(LabelCodec.decodeLabel(cursor.getString(0)));
            }
            cursor.close();
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
    }

    /**
     * Returns null for any failure, whether a provider error, a null cursor or a string that
     * cannot be deserialized, so callers cannot tell "not found" from "failed".
     */
    private Book queryBook(LibraryQuery libraryQuery, String... args) {
        try {
            return BookConverters.deserializeBook(queryString(libraryQuery, args));
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns column 0 of the first row, which may itself be a null value.
     */
    private String queryString(LibraryQuery libraryQuery, String... args) {
        Cursor cursor = queryCursor(libraryQuery, args);
        try {
            checkCursor(cursor);
            // the provider answers null with no row
            String string = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            return string;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
    }

    /**
     * Adds one string per row in cursor order, so an empty cursor gives an empty list.
     */
    private List queryStrings(LibraryQuery libraryQuery, String... args) {
        Cursor cursor = queryCursor(libraryQuery, args);
        try {
            checkCursor(cursor);
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            cursor.close();
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
    }

    /**
     * Only an exact value of 1 counts as true; for example 0 or 2 both give false.
     */
    private boolean queryExists(LibraryQuery libraryQuery, String... args) {
        return queryInt(libraryQuery, args) == 1;
    }

    private HighlightingStyle queryHighlightingStyle(LibraryQuery libraryQuery, String... args) {
        return BookConverters.deserializeHighlightingStyle(queryString(libraryQuery, args));
    }

    /**
     * Each row is split on NUL, dropping trailing empty pieces; a row made only of separators
     * gives BookTagList.EMPTY.
     */
    private List queryBookTags(LibraryQuery libraryQuery, String... args) {
        Cursor cursor = queryCursor(libraryQuery, args);
        try {
            checkCursor(cursor);
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(LabelCodec.decodeTags(cursor.getString(0)));
            }
            cursor.close();
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
    }

    /**
     * The provider signals errors by returning a cursor with an "error" column. checkCursor moves
     * the cursor only when it is about to throw, so the moveToNext loops that follow it still
     * start at the first row. The thrown TypedException carries the error string as its type, and
     * its message has the form "type (message\nstacktrace)".
     */
    private void checkCursor(Cursor cursor) {
        if (cursor == null) {
            throw new TypedException(null, "NULL cursor");
        }
        int columnIndex = cursor.getColumnIndex("error");
        if (columnIndex == -1) {
            return;
        }
        cursor.moveToFirst();
        String string = cursor.getString(columnIndex);
        throw new TypedException(string, string + " (" + cursor.getString(cursor.getColumnIndex("message")) + "\n" + cursor.getString(cursor.getColumnIndex("stacktrace")) + ")");
    }

    /**
     * Both delete and update send an empty selection, so the URI path and args carry the whole
     * request. The return value is the row count the provider reports.
     */
    private int deleteRows(LibraryDeleteQuery libraryDeleteQuery, String... args) {
        return context.getContentResolver().delete(buildUri(libraryDeleteQuery.name()), "", args);
    }

    private int updateRows(LibraryUpdateQuery libraryUpdateQuery, String... args) {
        return context.getContentResolver().update(buildUri(libraryUpdateQuery.name()), new ContentValues(), "", args);
    }

    private Uri buildUri(String queryName) {
        return Uri.parse("content://" + authority + "/" + queryName);
    }

    /**
     * Throws if the provider gives no status string or one that is not a LibraryStatus name.
     */
    public AbstractLibrary.LibraryStatus getStatus() {
        return AbstractLibrary.LibraryStatus.valueOf(queryString(LibraryQuery.status, new String[0]));
    }

    public Book getBookById(long id) {
        return queryBook(LibraryQuery.book_by_id, String.valueOf(id));
    }

    /**
     * The file is identified by its URI string.
     */
    public Book getBookByFile(UriFile file) {
        return queryBook(LibraryQuery.book_by_file, file.uri.toString());
    }

    public Book getBookByHash(String hash) {
        return queryBook(LibraryQuery.book_by_hash, hash);
    }

    /**
     * Handles errors itself instead of using checkCursor, because two book error types have to
     * reach the caller as exceptions.
     */
    public Book getBookByUri(Uri uri) {
        try {
            Cursor cursor = queryCursor(LibraryQuery.book_by_uri, String.valueOf(uri));
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("error");
                // The error value is compared with exception simple names; for example
                // "BookFormatException" becomes a BookFormatException carrying the row's
                // "message".
                if (columnIndex >= 0) {
                    if (BookFormatException.class.getSimpleName().equals(cursor.getString(columnIndex))) {
                        throw new BookFormatException(cursor.getString(cursor.getColumnIndex("message")));
                    } else if (BookNotOpenableException.class.getSimpleName().equals(cursor.getString(columnIndex))) {
                        throw new BookNotOpenableException(cursor.getString(cursor.getColumnIndex("message")));
                    }
                } else {
                    // With no error column, column 0 of the first row holds the serialized book.
                    Book book = BookConverters.deserializeBook(cursor.getString(0));
                    cursor.close();
                    return book;
                }
                // Reached when the error column names some other error; that case gives null.
                cursor.close();
                return null;
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (BookException e) {
            // Exceptions caught as BookException are rethrown unchanged through sneakyThrow, even
            // though this method declares no checked exceptions.
            throw sneakyThrow(e);
        } catch (Throwable th) {
            // Any other failure, including a null cursor or an empty result, gives null.
            return null;
        }
    }

    public String getOptionForBook(Book book, String key) {
        return queryString(LibraryQuery.option_for_book, BookConverters.serializeBook(book), key);
    }

    public int getDefaultStyleId() {
        return queryInt(LibraryQuery.default_highlighting_style_id, new String[0]);
    }

    public HighlightingStyle getHighlightingStyle(int id) {
        return queryHighlightingStyle(LibraryQuery.highlighting_style_by_id, String.valueOf(id));
    }

    /**
     * index selects a position in the recently opened list; a missing entry comes back as null
     * from queryBook.
     */
    public Book getRecentBook(int index) {
        return queryBook(LibraryQuery.book_recently_opened_by_index, String.valueOf(index));
    }

    public ReadingPosition getStoredPosition(long bookId) {
        return queryStoredPosition(LibraryQuery.stored_position, String.valueOf(bookId));
    }

    /**
     * The series query is wrapped with BooksQuery.create(seriesQuery, 1) and sent in serialized
     * form.
     */
    public boolean hasBooksForQuery(SeriesQuery seriesQuery) {
        return queryExists(LibraryQuery.has_books_for_query, BookConverters.serializeBooksQuery(BooksQuery.create(seriesQuery, 1)));
    }

    public boolean hasSeries() {
        return queryExists(LibraryQuery.has_series, new String[0]);
    }

    public List listHighlightingStyles() {
        return BookConverters.deserializeHighlightingStyles(queryStrings(LibraryQuery.list_highlighting_styles, new String[0]));
    }

    public boolean isHyperlinkVisited(Book book, String link) {
        return queryExists(LibraryQuery.is_hyperlink_visited, BookConverters.serializeBook(book), link);
    }

    public List listLabels() {
        return queryStrings(LibraryQuery.list_labels, new String[0]);
    }

    /**
     * Any failure, including a book with no stored open time, gives null rather than an exception.
     */
    public Long getLatestOpenTime(Book book) {
        try {
            return queryLong(LibraryQuery.latest_open_timestamp, String.valueOf(book.getId()));
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Sends the book id and the timestamp as decimal strings.
     */
    public void markAsOpened(Book book, long timestamp) {
        updateRows(LibraryUpdateQuery.mark_as_opened, String.valueOf(book.getId()), String.valueOf(timestamp));
    }

    public void markHyperlinkAsVisited(Book book, String link) {
        updateRows(LibraryUpdateQuery.mark_hyperlink_as_visited, BookConverters.serializeBook(book), link);
    }

    public String getMimeType(UriFile file) {
        return queryString(LibraryQuery.mime_for_file, file.uri.toString());
    }

    /**
     * The list items are copied into a String[], so a non-String element throws
     * ArrayStoreException; an empty list sends no args.
     */
    public void purgeBookLabels(List uuids) {
        deleteRows(LibraryDeleteQuery.purge_booklabels, (String[]) uuids.toArray(new String[uuids.size()]));
    }

    public void purgeBookmarks(List uids) {
        deleteRows(LibraryDeleteQuery.purge_bookmarks, (String[]) uids.toArray(new String[uids.size()]));
    }

    /**
     * The limit is appended after the schemes as the last argument; for example schemes {"file",
     * "content"} with limit 10 send ["file", "content", "10"].
     */
    public List<Book> listRecentlyAdded(String[] schemes, int limit) {
        ArrayList arrayList = new ArrayList(Arrays.asList(schemes));
        arrayList.add(String.valueOf(limit));
        return BookConverters.deserializeBooks(queryStrings(LibraryQuery.list_books_recently_added, (String[]) arrayList.toArray(new String[arrayList.size()])));
    }

    public List<Book> listRecentlyOpened(String[] schemes, int limit) {
        ArrayList arrayList = new ArrayList(Arrays.asList(schemes));
        arrayList.add(String.valueOf(limit));
        return BookConverters.deserializeBooks(queryStrings(LibraryQuery.list_books_recently_opened, (String[]) arrayList.toArray(new String[arrayList.size()])));
    }

    /**
     * deleteFromDisk travels as "true" or "false".
     */
    public void removeBook(Book book, boolean deleteFromDisk) {
        deleteRows(LibraryDeleteQuery.book, BookConverters.serializeBook(book), String.valueOf(deleteFromDisk));
    }

    public void removeFromRecent(Book book) {
        deleteRows(LibraryDeleteQuery.book_from_recently_opened, BookConverters.serializeBook(book));
    }

    /**
     * The scan mode travels as a string, the form that LibraryService.rescan reads back with
     * ScanMode.valueOf.
     */
    public void rescan(UriFile file, ScanMode scanMode) {
        updateRows(LibraryUpdateQuery.rescan, file.uri.toString(), String.valueOf(scanMode));
    }

    public void resolveConflict(Book book, UriFile file, ConflictResolution conflictResolution) {
        updateRows(LibraryUpdateQuery.resolve_conflict, BookConverters.serializeBook(book), file.uri.toString(), conflictResolution.name());
    }

    /**
     * Two nulls are the same book through the identity check, and exactly one null is never the
     * same book.
     */
    public boolean isSameBook(Book book, Book book2) {
        if (book == book2) {
            return true;
        }
        if (book == null || book2 == null) {
            return false;
        }
        long id = book.getId();
        long id2 = book2.getId();
        // When either id is -1, the books match if they share any hash. For example, ids -1 and 7
        // with a common hash match, while ids 5 and 7 never match.
        if (id == -1 || id2 == -1) {
            for (String hash : book.hashes()) {
                for (String otherHash : book2.hashes()) {
                    if (hash.equals(otherHash)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return id == id2;
    }

    /**
     * Returns the book as the provider stores it, or null if the save or deserialization fails.
     */
    public Book saveBook(Book book) {
        return queryBook(LibraryQuery.save_book, BookConverters.serializeBook(book));
    }

    /**
     * The provider returns the saved bookmark, and copySerialFrom copies from it into the caller's
     * object. A failed query throws from queryString before anything is copied.
     */
    public void saveBookmark(Bookmark bookmark) {
        bookmark.copySerialFrom(BookConverters.deserializeBookmark(queryString(LibraryQuery.save_bookmark_and_return, BookConverters.serializeBookmark(bookmark))));
    }

    public void saveHighlightingStyle(HighlightingStyle highlightingStyle) {
        updateRows(LibraryUpdateQuery.save_highlighting_style, BookConverters.serializeHighlightingStyle(highlightingStyle));
    }

    public void addToRecent(Book book) {
        updateRows(LibraryUpdateQuery.add_book_to_recently_opened, BookConverters.serializeBook(book));
    }

    public List listSeries() {
        return queryStrings(LibraryQuery.list_series, new String[0]);
    }

    public void setBookOption(Book book, String key, String value) {
        updateRows(LibraryUpdateQuery.set_option_for_book, BookConverters.serializeBook(book), key, value);
    }

    /**
     * The schemes array is passed directly as the selection arguments.
     */
    public List listAuthors(String[] schemes) {
        return queryLabels(LibraryQuery.list_authors, schemes);
    }

    public void setDefaultStyleId(int id) {
        updateRows(LibraryUpdateQuery.set_default_highlighting_style_id, String.valueOf(id));
    }

    public void setStatus(LibraryStatus libraryStatus) {
        // Sent as String.valueOf of the status, the same form LibraryService.getStatus returns.
        updateRows(LibraryUpdateQuery.set_status, String.valueOf(libraryStatus));
    }

    public List listBookmarks(BookmarkQuery bookmarkQuery) {
        return BookConverters.deserializeBookmarks(queryStrings(LibraryQuery.list_bookmarks_for_query, BookConverters.serializeBookmarkQuery(bookmarkQuery)));
    }

    public int getBookmarksCount() {
        return queryInt(LibraryQuery.bookmarks_count, new String[0]);
    }

    /**
     * A null position is ignored. Otherwise the book id, paragraph, element and character indexes
     * and the timestamp are sent in that order.
     */
    public void storePosition(long bookId, ReadingPosition readingPosition) {
        if (readingPosition != null) {
            updateRows(LibraryUpdateQuery.store_position, String.valueOf(bookId), String.valueOf(readingPosition.position.getParagraphIndex()), String.valueOf(readingPosition.position.getElementIndex()), String.valueOf(readingPosition.position.getCharIndex()), String.valueOf(readingPosition.timestamp));
        }
    }

    public List<Book> listBooksForQuery(BooksQuery booksQuery) {
        return BookConverters.deserializeBooks(queryStrings(LibraryQuery.list_books_for_query, BookConverters.serializeBooksQuery(booksQuery)));
    }

    /**
     * LibraryLauncher calls this to decide whether a transfer is offered; a provider error throws
     * from queryInt.
     */
    public int getBooksCount() {
        return queryInt(LibraryQuery.books_count, new String[0]);
    }

    public boolean canRemoveBook(Book book, boolean deleteFromDisk) {
        return queryExists(LibraryQuery.can_remove_book, BookConverters.serializeBook(book), String.valueOf(deleteFromDisk));
    }

    public List listTags(String[] schemes) {
        return queryBookTags(LibraryQuery.list_tags, schemes);
    }

    public List listTitles(BooksQuery booksQuery) {
        return queryStrings(LibraryQuery.list_titles_for_query, BookConverters.serializeBooksQuery(booksQuery));
    }

    public void removeBookLabel(String uuid) {
        deleteRows(LibraryDeleteQuery.booklabel_by_uuid, uuid);
    }

    public void removeBookmark(Bookmark bookmark) {
        deleteRows(LibraryDeleteQuery.bookmark, BookConverters.serializeBookmark(bookmark));
    }

    /**
     * offset and limit page through the list and are sent as decimal strings.
     */
    public List listDeletedBookLabelUuids(int offset, int limit) {
        return queryStrings(LibraryQuery.list_deleted_booklabel_uuids, String.valueOf(offset), String.valueOf(limit));
    }

    public List listDeletedBookmarkUids() {
        return queryStrings(LibraryQuery.list_deleted_bookmark_uids, new String[0]);
    }

    public List listFirstTitleLetters() {
        return queryStrings(LibraryQuery.list_first_title_letters, new String[0]);
    }

    /**
     * The constant names travel as strings and are parsed back with valueOf, so renaming a
     * constant changes what callers must send.
     */
    public enum ScanMode {
        scan,
        useBookArchiveHeuristic,
        skip
    }

    /**
     * Creates an instance that is not the singleton and has no broadcast receiver, so its
     * listeners get no events; LibraryLauncher uses it to reach a fixed authority.
     */
    ProviderLibrary(Context ctx, String authority) {
        context = ctx.getApplicationContext();
        this.authority = authority;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased T has no effect at run time, so the original exception is thrown
        // as is. The RuntimeException return type only lets callers write "throw sneakyThrow(e)",
        // and the method never returns.
        throw (T) thrown;
    }
}
