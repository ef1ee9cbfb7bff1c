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
 * Bridges the book collection to string-based callers: books, bookmarks, styles and queries arrive
 * and leave serialized through BookConverters, and collection events are turned into broadcasts.
 */
final class LibraryService implements AbstractLibrary.LibraryEventListener {
    private final BookStorage storage;
    private final Context context;
    private BookCollection collection;

    /**
     * The collection is built here, so every method below may assume it is non-null.
     */
    LibraryService(Context context, LocalBookStorage storage) {
        this.context = context;
        this.storage = storage;
        initCollection();
    }

    public boolean hasBooks() {
        return collection.hasSeries();
    }

    public List getBooks() {
        return BookConverters.serializeHighlightingStyles(collection.getAllStyles());
    }

    public boolean isBookAdded(String str, String str2) {
        return collection.isHyperlinkVisited(BookConverters.deserializeCollectionBook(str, collection), str2);
    }

    public List getLabels() {
        return collection.listLabels();
    }

    public Long getLatestOpenTime(long j) {
        return collection.getLatestOpenTime(j);
    }

    public void setPosition(long j, long k) {
        collection.markAsOpened(j, k);
    }

    public void setBookOption(String str, String str2) {
        collection.markHyperlinkAsVisited(BookConverters.deserializeCollectionBook(str, collection), str2);
    }

    public String getBookUidForFile(UriFile file) {
        return collection.getFileMimeType(file);
    }

    public void removeBookLabels(List list) {
        collection.purgeBookLabels(list);
    }

    public void removeBookmarks(List list) {
        collection.purgeBookmarks(list);
    }

    public List listRecentlyAdded(String[] strArr, int i) {
        return BookConverters.serializeBooks(collection.listRecentlyAddedBooks(strArr, i));
    }

    public List listRecentlyOpened(String[] strArr, int i) {
        return BookConverters.serializeBooks(collection.listRecentlyOpenedBooks(strArr, i));
    }

    public void setBookFlag(String str, boolean z) {
        collection.removeBook(BookConverters.deserializeCollectionBook(str, collection), z);
    }

    public void removeBook(String str) {
        collection.removeFromRecentlyOpened(BookConverters.deserializeCollectionBook(str, collection));
    }

    public void setScanMode(UriFile file, String str) {
        collection.scanFile(file, ProviderLibrary.ScanMode.valueOf(str));
    }

    /**
     * Replaces the collection and subscribes this service to it; the previous collection keeps
     * this service as a listener, so calling this again can deliver each event twice.
     */
    public void initCollection() {
        collection = new BookCollection(context, storage);
        collection.addListener(this);
    }

    /**
     * Any failure, including an unknown resolution name rejected by valueOf, is printed and
     * reported as false instead of thrown.
     */
    public boolean resolveConflict(String str, UriFile file, String str2) {
        try {
            collection.applyLinkActionForBook(BookConverters.deserializeCollectionBook(str, collection), file, AbstractLibrary.ConflictResolution.valueOf(str2));
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * The returned string describes the book as the collection returned it, not as it was passed
     * in.
     */
    public String saveBook(String str) {
        return BookConverters.serializeBook(collection.saveAndReturnBook(BookConverters.deserializeCollectionBook(str, collection)));
    }

    /**
     * The same bookmark object is serialized after the update, so any changes the collection made
     * to it are included in the result.
     */
    public String saveBookmark(String str) {
        Bookmark bookmark = BookConverters.deserializeBookmark(str);
        collection.updateBookmark(bookmark);
        return BookConverters.serializeBookmark(bookmark);
    }

    public void setBookStatus(String str) {
        collection.setBookmarkStyle(BookConverters.deserializeHighlightingStyle(str));
    }

    public List listBooksByIndex(int i) {
        return collection.getStylesByIndex(i);
    }

    public List listSeries() {
        return collection.listSeries();
    }

    public void setHyperlinkOption(String str, String str2, String str3) {
        collection.setOptionForBook(BookConverters.deserializeCollectionBook(str, collection), str2, str3);
    }

    public void setDefaultStyle(int i) {
        collection.setDefaultStyle(i);
    }

    /**
     * Returns false when the name matches no LibraryStatus or when setting the status throws;
     * nothing is logged.
     */
    public boolean setStatus(String str) {
        try {
            collection.setStatus(AbstractLibrary.LibraryStatus.valueOf(str));
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Gives the status constant's name, the same form that setStatus accepts.
     */
    public String getSearchQuery() {
        return collection.getStatus().toString();
    }

    public void addBook(String str) {
        collection.openBook(BookConverters.deserializeCollectionBook(str, collection));
    }

    public void storePosition(long j, ReadingPosition readingPosition) {
        collection.scheduleSync(j, readingPosition);
    }

    /**
     * Each pair becomes one string with a NUL character between its parts, the form
     * LabelCodec.decodeLabel splits again.
     */
    public List listBooksForQuery(String[] strArr) {
        List booksByLabels = collection.listAuthors(strArr);
        ArrayList arrayList = new ArrayList(booksByLabels.size());
        Iterator it = booksByLabels.iterator();
        while (it.hasNext()) {
            arrayList.add(LabelCodec.encodeLabel((LabelPair) it.next()));
        }
        return arrayList;
    }

    /**
     * Each tag list is joined with NUL characters, matching LabelCodec.decodeTags on the reading
     * side.
     */
    public List listBookTags(String[] strArr) {
        List booksByAuthors = collection.listTags(strArr);
        ArrayList arrayList = new ArrayList(booksByAuthors.size());
        Iterator it = booksByAuthors.iterator();
        while (it.hasNext()) {
            arrayList.add(LabelCodec.encodeTags((BookTagList) it.next()));
        }
        return arrayList;
    }

    public List listBooksByLabel(String str) {
        return BookConverters.serializeBookmarks(collection.listBookmarks(BookConverters.deserializeBookmarkQuery(str, collection)));
    }

    public List listTitles(String str) {
        return collection.getBookTitles(BookConverters.deserializeBooksQuery(str));
    }

    /**
     * The "type" extra holds the status name; receivers turn it back with LibraryStatus.valueOf,
     * so the two must use the same names.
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

    public List listBookmarks(String str) {
        return BookConverters.serializeBooks(collection.getBooksByQuery(BookConverters.deserializeBooksQuery(str)));
    }

    public int getBookmarksCount() {
        return collection.getBookmarkCount();
    }

    /**
     * Sends the event type name together with the serialized book, the two extras
     * ProviderLibrary's receiver reads.
     */
    @Override
    public void onBookEvent(BookEvent bookEvent) {
        Intent intent = new Intent(BroadcastAction.LIBRARY_BOOK.getAction(context));
        intent.putExtra("type", bookEvent.type.toString());
        intent.putExtra("book", BookConverters.serializeBook(bookEvent.getBook()));
        context.sendBroadcast(intent);
    }

    public boolean canRemoveBook(String str, boolean z) {
        return collection.canRemoveBook(BookConverters.deserializeCollectionBook(str, collection), z);
    }

    public void rescan() {
        collection.refreshLibrary();
    }

    public void removeBookLabel(String str) {
        collection.removeLabel(str);
    }

    public void removeBookmark(String str) {
        collection.deleteBookmark(BookConverters.deserializeBookmark(str));
    }

    public List listBooksRange(int i, int j) {
        return collection.listDeletedBookLabelUuids(i, j);
    }

    public List listAuthors() {
        return collection.listDeletedBookmarkUids();
    }

    public List listLabels() {
        return collection.listFirstTitleLetters();
    }

    public String getBookUid(UriFile file) {
        return BookConverters.serializeBook(collection.getOrCreateBook(file));
    }

    public String getBookFileByUid(String str) {
        return BookConverters.serializeBook(collection.getBookByHash(str));
    }

    public String getBookTitleById(long j) {
        return BookConverters.serializeBook(collection.getBookById(j));
    }

    public String getBookByUri(Uri uri) throws BookFormatException, BookNotOpenableException {
        return BookConverters.serializeBook(collection.getBookByUri(uri));
    }

    public String getOptionForBook(String str, String str2) {
        return collection.getOptionForBook(BookConverters.deserializeCollectionBook(str, collection), str2);
    }

    public int getHighlightingStyleId() {
        return collection.getDefaultStyleId();
    }

    public String getCoverPath(String str) {
        return BookPaths.getPath(context, BookConverters.deserializeCollectionBook(str, collection));
    }

    public String getStyleName(int i) {
        return BookConverters.serializeHighlightingStyle(collection.getStyleById(i));
    }

    public String getFirstTitleLetter(int i) {
        return BookConverters.serializeBook(collection.getBookAt(i));
    }

    public ReadingPosition getStoredPosition(long j) {
        return collection.getBookPosition(j);
    }

    /**
     * Only the filter of the decoded query is used; its other settings play no part.
     */
    public boolean isBookInCollection(String str) {
        return collection.hasBooksFor(BookConverters.deserializeBooksQuery(str).getFilter());
    }
}
