package org.zenvovel.book;

import android.content.Context;
import android.net.Uri;

import java.util.Collection;
import java.util.List;

import org.zenvovel.filesystem.UriFile;
import position.ReadingPosition;

/**
 * Abstract persistence backend for books, bookmarks, labels, tags and styles.
 */
public abstract class BookStorage {
    protected BookStorage(Context context) {
        // Holds only the application context, so a storage object never pins a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
    }

    public final Context context;

    protected abstract  BookId loadBook(final long bookId);
    protected abstract  List<AbstractBook> loadBooksByIds(String[] bookIds);
    protected abstract  List<AbstractBook> loadRecentBooks(int n);
    protected abstract  List<AbstractBook> loadBooksInRange(String[] lastBookIds, int index, int size);
    protected abstract  BookId findBook(String bookFile);
    protected abstract  void updateBook(BookId book);
    protected abstract  void setBookState(long bookId, int state);
    protected abstract  boolean hasFile(UriFile file);
    protected abstract  void removeFile(UriFile file);
    protected abstract  List<AbstractBook> loadAllBooks();
    protected abstract  void deleteBooks(List<? extends AbstractBook> fromSender);
    protected abstract  void clear();


    protected abstract  List<Bookmark> loadAllBookmarks();
    protected abstract  List<Bookmark> loadAllBookmarks(String[] strArray) ;

    protected abstract  List<Bookmark> loadBookmarks(BookmarkQuery preferences);
    protected abstract  long saveBookmark(Bookmark bookmark);
    protected abstract  void deleteBookmark(Bookmark bookmark);
    protected abstract  void deleteBookmark(long bookmarkId);
    protected abstract  void deleteBookmarks(List<? extends Bookmark> bookmarks);
    protected abstract  List loadPage(int offset, int limit);

    protected abstract  boolean hasBooks();
    protected abstract  Long getLatestTimestamp(long bookId, int kind);
    protected abstract  BookId findBookByFile(Uri uri);

    protected abstract  long findBookId(String filePath);

    protected abstract  void saveLabel(String bookUuid, String label);
    protected abstract  void addLabel(long bookId, String labelUuid, String labelName);
    protected abstract  List<Label> loadAllLabels();

    /**
     * Arguments go to Bookmark's constructor in order. The 12th to 14th become start char, word
     * and element, and the 15th to 17th end char, word and element. A negative 17th means no end
     * position.
     */
    protected   Bookmark createBookmark(long id, String uuid, String revision, long bookId2, String title,
                                                 String text, String originalText, long creationTime,
                                                 Long modificationTime, Long latestUpdateTime, String label,
                                                 int paragraphIndex, int endParagraphIndex, int elementIndex,
                                                 int charIndex, int endParagraphIndex2, int charIndex2,
                                                 boolean deflate, int styleId) {
        return new Bookmark(id, uuid, revision, bookId2, title, text, originalText, creationTime, modificationTime,
                latestUpdateTime, label, paragraphIndex, endParagraphIndex, elementIndex, charIndex,
                endParagraphIndex2, charIndex2, deflate, styleId);
    }


    protected abstract  List<HighlightingStyle> loadStyles();

    protected abstract  void saveStyle(HighlightingStyle highlightingStyle);

    /**
     * Builds the style exactly as given. Subclasses may override this to supply their own
     * instances when loading.
     */
    protected   HighlightingStyle createStyle(int id, long timestamp, String name, long background, long foreground, boolean deleted) {
        return new HighlightingStyle(id, timestamp, name, background, foreground, deleted);
    }

    protected abstract  Collection<String> loadTags(long bookId);
    protected abstract  void saveTag(long bookId, final String tag);
    protected abstract  List<BookTagList> loadAllTags();

    protected abstract  int getBooksCount();
    protected abstract  int getBookmarksCount();
    protected abstract  BookId saveBook(BookId book);

    protected abstract  void compact();

    /**
     * Stamps the access with the current wall-clock time in milliseconds.
     */
    protected void markAccessNow(long bookId, int kind) {
        updateAccess(bookId, kind, System.currentTimeMillis());
    }

    protected abstract  ReadingPosition loadReadingPosition(long bookId);

    protected abstract  String loadHash(UriFile uriFile);
    protected abstract  String findRevision(String str);
    protected abstract  String loadRevision(long bookId, String tuUuid);
    protected abstract  void updateAccess(long j, int kind, long ts);

    protected abstract  List<AbstractBook> loadBooks(BooksQuery booksQuery);
    protected abstract  void setReadingPosition(long bookId, ReadingPosition readingPosition);
}
