/*
 * Abstract persistence layer that Book and the rest of the library call for books, bookmarks,
 * highlighting styles, tags, labels, options, visited links and access timestamps. Subclasses
 * implement every abstract operation. The concrete methods here only build Bookmark and
 * HighlightingStyle objects or stamp the current time before delegating to updateAccess.
 */
package org.zenvovel.book;

import android.content.Context;
import android.net.Uri;

import java.util.Collection;
import java.util.List;

import org.zenvovel.filesystem.UriFile;
import position.ReadingPosition;

public abstract class BookStorage {
    protected BookStorage(Context context) {
        // Keeping the application context instead of the one passed in means the storage holds no
        // reference to a short-lived Activity or Service.
        this.context = context.getApplicationContext();
    }

    public final Context context;

    protected abstract  Book loadBook(final long bookId);
    protected abstract  List<AbstractBook> loadRecentBooks(String[] schemes, int mode, int limit);
    protected abstract  void updateBook(Book book);
    protected abstract  void removeTimestamp(long bookId, int kind);



    protected abstract  List<Bookmark> loadBookmarks(BookmarkQuery query);
    protected abstract  long saveBookmark(Bookmark bookmark);
    protected abstract  void deleteBookmark(Bookmark bookmark);
    protected abstract  List listDeletedBookLabelUuids(int offset, int limit);

    protected abstract  Long getLatestTimestamp(long bookId, int kind);
    protected abstract  Book findBookByFile(Uri uri);



    /**
     * Arguments go to Bookmark's constructor in order. The 12th to 14th become start element, word
     * and char, and the 15th to 17th end element, word and char. A negative 17th means no end
     * position.
     */
    protected   Bookmark createBookmark(long id, String uuid, String revision, long bookId, String title,
                                                 String text, String originalText, long creationTime,
                                                 Long modificationTime, Long accessTime, String label,
                                                 int startElement, int startWord, int startChar,
                                                 int endElement, int endWord, int endChar,
                                                 boolean visible, int styleId) {
        // No check is done here; Bookmark's constructor throws for a uuid or revision that is
        // non-null and not 36 characters long.
        return new Bookmark(id, uuid, revision, bookId, title, text, originalText, creationTime, modificationTime,
                accessTime, label, startElement, startWord, startChar,
                endElement, endWord, endChar, visible, styleId);
    }


    protected abstract  List<HighlightingStyle> loadStyles();

    protected abstract  void saveStyle(HighlightingStyle highlightingStyle);

    protected   HighlightingStyle createStyle(int id, long timestamp, String name, long background, long foreground, boolean deleted) {
        // Arguments pass straight to HighlightingStyle in the same order.
        return new HighlightingStyle(id, timestamp, name, background, foreground, deleted);
    }

    /**
     * Book.loadTags calls loadTags at most once per Book object and only for a book with an id
     * other than -1. saveTag is called once for each tag newly added to such a book.
     */
    protected abstract  Collection<String> loadTags(long bookId);
    protected abstract  void saveTag(long bookId, final String tag);

    protected abstract  int getBooksCount();
    protected abstract  int getBookmarksCount();
    /**
     * Book.save treats a null result as a failed insert and otherwise copies the returned book's
     * id. updateBook is called only for books with an id and a nonzero changedInfo().
     */
    protected abstract  Book saveBook(Book book);


    protected void markAccessNow(long bookId, int kind) {
        // Uses System.currentTimeMillis(), the same clock Bookmark uses for its creation,
        // modification and access times.
        updateAccess(bookId, kind, System.currentTimeMillis());
    }

    protected abstract  ReadingPosition loadReadingPosition(long bookId);

    protected abstract  void updateAccess(long bookId, int kind, long ts);

    protected abstract  List<AbstractBook> loadBooks(BooksQuery booksQuery);
    protected abstract  void setReadingPosition(long bookId, ReadingPosition readingPosition);

    // What the library asks of its storage besides the above.
    protected abstract  void createTables();
    protected abstract  boolean hasSeries();
    protected abstract  void refresh();
    protected abstract  boolean canScan(UriFile file);
    protected abstract  void releaseFile(UriFile file);
    protected abstract  String detectMimeType(UriFile file);
    protected abstract  Book findBookByHash(String hash);
    protected abstract  void deleteBook(long bookId);
    protected abstract  String getSetting(String name);
    protected abstract  void setOption(String name, String value);
    protected abstract  String getOptionForBook(long bookId, String key);
    protected abstract  void setOptionForBook(long bookId, String key, String value);
    protected abstract  boolean hasVisitedLink(long bookId, String link);
    protected abstract  void addVisitedLink(long bookId, String link);
    protected abstract  long getLabelBookId(String labelUuid);
    protected abstract  List<String> listLabels();
    protected abstract  List<String> listSeries();
    protected abstract  List<String> listFirstTitleLetters();
    protected abstract  List<String> listDeletedBookmarkUids();
    protected abstract  List<LabelPair> listAuthors(String[] schemes);
    protected abstract  List<BookTagList> listTags(String[] schemes);
    protected abstract  void purgeBookLabels(List<String> deletedLabelUuids);
    protected abstract  void purgeBookmarks(List<String> deletedBookmarkUids);
    protected abstract  List<String> getStylesAt(int index);
}
