/*
 * Serves the library from inside the provider process. Each method turns string or primitive
 * arguments into book-model objects, delegates to a BookCollection and serializes the result back
 * into strings or lists. The constructor builds the collection through initCollection, which also
 * registers this object as its listener, so every other method depends on that call having run.
 * Status changes and book events from the collection go out as broadcasts carrying a "type" extra,
 * plus a serialized "book" for book events; ProviderLibrary's receiver decodes those broadcasts
 * back into events. Enum arguments travel as strings and are resolved with valueOf.
 */
package org.zenvovel.library;

import position.ReadingPosition;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.BroadcastAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zenvovel.book.BookCollection;
import org.zenvovel.book.BookConverters;
import org.zenvovel.book.BookEvent;
import org.zenvovel.book.BookPaths;
import org.zenvovel.book.BookStorage;
import org.zenvovel.book.BookTagList;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.LabelPair;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.format.BookNotOpenableException;

/**
 * Acts as a listener on its own collection and forwards the callbacks as broadcasts.
 */
final class LibraryService implements AbstractLibrary.LibraryEventListener {
    private final BookStorage storage;
    private final Context context;
    /**
     * Replaced by each initCollection call and null until the first one runs.
     */
    private BookCollection collection;

    LibraryService(Context context, LocalBookStorage storage) {
        this.context = context;
        this.storage = storage;
        // Must run here, because every public method dereferences collection.
        initCollection();
    }

    public boolean hasSeries() {
        return collection.hasSeries();
    }

    public List listHighlightingStyles() {
        return BookConverters.serializeHighlightingStyles(collection.getAllStyles());
    }

    /**
     * Book arguments across this class are serialized strings, rebuilt against the current
     * collection before it is queried.
     */
    public boolean isHyperlinkVisited(String book, String link) {
        return collection.isHyperlinkVisited(BookConverters.deserializeCollectionBook(book, collection), link);
    }

    public List listLabels() {
        return collection.listLabels();
    }

    public Long getLatestOpenTime(long bookId) {
        return collection.getLatestOpenTime(bookId);
    }

    public void markAsOpened(long bookId, long timestamp) {
        collection.markAsOpened(bookId, timestamp);
    }

    public void markHyperlinkAsVisited(String book, String link) {
        collection.markHyperlinkAsVisited(BookConverters.deserializeCollectionBook(book, collection), link);
    }

    public String getMimeType(UriFile file) {
        return collection.getFileMimeType(file);
    }

    public void purgeBookLabels(List uuids) {
        collection.purgeBookLabels(uuids);
    }

    public void purgeBookmarks(List uids) {
        collection.purgeBookmarks(uids);
    }

    /**
     * Schemes and limit pass through unchanged, and the books come back serialized.
     */
    public List listRecentlyAdded(String[] schemes, int limit) {
        return BookConverters.serializeBooks(collection.listRecentlyAddedBooks(schemes, limit));
    }

    public List listRecentlyOpened(String[] schemes, int limit) {
        return BookConverters.serializeBooks(collection.listRecentlyOpenedBooks(schemes, limit));
    }

    public void removeBook(String book, boolean deleteFromDisk) {
        collection.removeBook(BookConverters.deserializeCollectionBook(book, collection), deleteFromDisk);
    }

    public void removeFromRecent(String book) {
        collection.removeFromRecentlyOpened(BookConverters.deserializeCollectionBook(book, collection));
    }

    /**
     * mode must be the exact name of a ScanMode constant, such as "useBookArchiveHeuristic"; any
     * other string makes valueOf throw IllegalArgumentException to the caller.
     */
    public void rescan(UriFile file, String mode) {
        collection.scanFile(file, ProviderLibrary.ScanMode.valueOf(mode));
    }

    /**
     * Builds a fresh collection over the same context and storage and registers this service on
     * it, so later events from it are broadcast.
     */
    public void initCollection() {
        collection = new BookCollection(context, storage);
        collection.addListener(this);
    }

    /**
     * Reports false, with a printed stack trace, for any failure, including a resolution string
     * that is no ConflictResolution name.
     */
    public boolean resolveConflict(String book, UriFile file, String resolution) {
        try {
            collection.applyLinkActionForBook(BookConverters.deserializeCollectionBook(book, collection), file, AbstractLibrary.ConflictResolution.valueOf(resolution));
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public String saveBook(String book) {
        return BookConverters.serializeBook(collection.saveAndReturnBook(BookConverters.deserializeCollectionBook(book, collection)));
    }

    /**
     * Serializes the same object that updateBookmark received, so the reply shows the bookmark's
     * state after the update.
     */
    public String saveBookmark(String serialized) {
        Bookmark bookmark = BookConverters.deserializeBookmark(serialized);
        collection.updateBookmark(bookmark);
        return BookConverters.serializeBookmark(bookmark);
    }

    public void saveHighlightingStyle(String style) {
        collection.setBookmarkStyle(BookConverters.deserializeHighlightingStyle(style));
    }

    public List listStyleIds(int index) {
        return collection.getStylesByIndex(index);
    }

    public List listSeries() {
        return collection.listSeries();
    }

    public void setOptionForBook(String book, String key, String value) {
        collection.setOptionForBook(BookConverters.deserializeCollectionBook(book, collection), key, value);
    }

    public void setDefaultStyleId(int id) {
        collection.setDefaultStyle(id);
    }

    /**
     * Returns false for an unknown status name and also for any exception thrown by
     * collection.setStatus; nothing is logged here.
     */
    public boolean setStatus(String status) {
        try {
            collection.setStatus(AbstractLibrary.LibraryStatus.valueOf(status));
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Sent as toString, the same form onStatusChanged puts in its broadcast.
     */
    public String getStatus() {
        return collection.getStatus().toString();
    }

    public void addToRecent(String book) {
        collection.openBook(BookConverters.deserializeCollectionBook(book, collection));
    }

    /**
     * Hands the position to scheduleSync instead of saving it in this call.
     */
    public void storePosition(long bookId, ReadingPosition readingPosition) {
        collection.scheduleSync(bookId, readingPosition);
    }

    public List listAuthors(String[] schemes) {
        List authors = collection.listAuthors(schemes);
        ArrayList arrayList = new ArrayList(authors.size());
        Iterator it = authors.iterator();
        while (it.hasNext()) {
            arrayList.add(LabelCodec.encodeLabel((LabelPair) it.next()));
        }
        return arrayList;
    }

    /**
     * Each tag list is joined with NUL separators, matching the split in LabelCodec.decodeTags.
     */
    public List listTags(String[] schemes) {
        List tags = collection.listTags(schemes);
        ArrayList arrayList = new ArrayList(tags.size());
        Iterator it = tags.iterator();
        while (it.hasNext()) {
            arrayList.add(LabelCodec.encodeTags((BookTagList) it.next()));
        }
        return arrayList;
    }

    public List listBookmarks(String query) {
        return BookConverters.serializeBookmarks(collection.listBookmarks(BookConverters.deserializeBookmarkQuery(query, collection)));
    }

    public List listTitles(String query) {
        return collection.getBookTitles(BookConverters.deserializeBooksQuery(query));
    }

    /**
     * Announces a library build-status change; the "type" extra holds the status string that the
     * client parses with LibraryStatus.valueOf.
     */
    @Override
    public void onStatusChanged(AbstractLibrary.LibraryStatus libraryStatus) {
        Intent intent = new Intent(BroadcastAction.LIBRARY_BUILD.getAction(context));
        intent.putExtra("type", libraryStatus.toString());
        context.sendBroadcast(intent);
    }

    public int getBooksCount() {
        return collection.getBookCount();
    }

    public List listBooksForQuery(String query) {
        return BookConverters.serializeBooks(collection.getBooksByQuery(BookConverters.deserializeBooksQuery(query)));
    }

    public int getBookmarksCount() {
        return collection.getBookmarkCount();
    }

    /**
     * Broadcasts the event type and the serialized book so a client can rebuild the event without
     * querying again.
     */
    @Override
    public void onBookEvent(BookEvent bookEvent) {
        Intent intent = new Intent(BroadcastAction.LIBRARY_BOOK.getAction(context));
        intent.putExtra("type", bookEvent.type.toString());
        intent.putExtra("book", BookConverters.serializeBook(bookEvent.getBook()));
        context.sendBroadcast(intent);
    }

    public boolean canRemoveBook(String book, boolean deleteFromDisk) {
        return collection.canRemoveBook(BookConverters.deserializeCollectionBook(book, collection), deleteFromDisk);
    }

    public void rescan() {
        collection.refreshLibrary();
    }

    public void removeBookLabel(String uuid) {
        collection.removeLabel(uuid);
    }

    public void removeBookmark(String bookmark) {
        collection.deleteBookmark(BookConverters.deserializeBookmark(bookmark));
    }

    public List listDeletedBookLabelUuids(int offset, int limit) {
        return collection.listDeletedBookLabelUuids(offset, limit);
    }

    public List listDeletedBookmarkUids() {
        return collection.listDeletedBookmarkUids();
    }

    public List listFirstTitleLetters() {
        return collection.listFirstTitleLetters();
    }

    /**
     * Uses getOrCreateBook, so looking up a file can add it to the collection.
     */
    public String getBookByFile(UriFile file) {
        return BookConverters.serializeBook(collection.getOrCreateBook(file));
    }

    public String getBookByHash(String hash) {
        return BookConverters.serializeBook(collection.getBookByHash(hash));
    }

    public String getBookById(long id) {
        return BookConverters.serializeBook(collection.getBookById(id));
    }

    /**
     * The two declared book exceptions propagate from the collection unchanged.
     */
    public String getBookByUri(Uri uri) throws BookFormatException, BookNotOpenableException {
        return BookConverters.serializeBook(collection.getBookByUri(uri));
    }

    public String getOptionForBook(String book, String key) {
        return collection.getOptionForBook(BookConverters.deserializeCollectionBook(book, collection), key);
    }

    public int getDefaultStyleId() {
        return collection.getDefaultStyleId();
    }

    public String getBookPath(String book) {
        return BookPaths.getPath(context, BookConverters.deserializeCollectionBook(book, collection));
    }

    public String getHighlightingStyle(int id) {
        return BookConverters.serializeHighlightingStyle(collection.getStyleById(id));
    }

    /**
     * index selects a position in the recently opened list.
     */
    public String getRecentBook(int index) {
        return BookConverters.serializeBook(collection.getBookAt(index));
    }

    public ReadingPosition getStoredPosition(long bookId) {
        return collection.getBookPosition(bookId);
    }

    /**
     * Only the filter of the deserialized query is passed to the collection.
     */
    public boolean hasBooksForQuery(String query) {
        return collection.hasBooksFor(BookConverters.deserializeBooksQuery(query).getFilter());
    }
}
