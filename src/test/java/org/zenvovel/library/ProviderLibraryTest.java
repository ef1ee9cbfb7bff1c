/*
 * Exercises ProviderLibrary end to end under Robolectric: small FictionBook files are written
 * under the app's Books directory, registered through getBookByUri, and then found again by id,
 * file, hash, query, series, author and tag. Each test starts from TestState.reset and a library
 * from getInstance, and counts such as two books assume nothing is left from an earlier test.
 * Further tests cover stored reading positions, bookmark paging and deletion, matching moved or
 * copied files by hash, label removal, event delivery to listeners, and failures that come back as
 * exceptions.
 */
package org.zenvovel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.cursor.TypedException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.book.AbstractBook;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookEvent;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.BookmarkQuery;
import org.zenvovel.book.BooksQuery;
import org.zenvovel.book.Label;
import org.zenvovel.book.LabelPair;
import org.zenvovel.book.SeriesQuery;
import org.zenvovel.book.SeriesTitle;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookNotOpenableException;
import position.ReadingPosition;

@RunWith(RobolectricTestRunner.class)
public class ProviderLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ProviderLibrary library;

    @Before
    public void startLibrary() throws Exception {
        // Reset runs before getInstance, so the library each test gets sees the state the reset
        // leaves.
        org.zenvovel.TestState.reset(context);
        library = ProviderLibrary.getInstance(context);
    }

    /**
     * Builds a minimal FictionBook 2 document with one author, a title, the language en and one
     * paragraph; a non-null series adds a sequence element with number 2, while null leaves the
     * book outside any series.
     */
    private static String fb2(String title, String first, String last, String series) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>"
                + "<genre>sf</genre><author><first-name>" + first + "</first-name><last-name>" + last + "</last-name></author>"
                + "<book-title>" + title + "</book-title><lang>en</lang>"
                + (series != null ? "<sequence name=\"" + series + "\" number=\"2\"/>" : "")
                + "</title-info></description><body><section><p>" + title + "</p></section></body></FictionBook>";
    }

    /**
     * Writes the text as UTF-8 into Books under the app's files directory, creating the directory
     * first and overwriting any file of that name.
     */
    private File write(String name, String content) throws IOException {
        final File file = new File(new File(context.getFilesDir(), "Books"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("utf-8"));
        }
        return file;
    }

    /**
     * Registers a file by its file URI; the same call also returns an already known book, which
     * the hash test depends on.
     */
    private Book add(File file) {
        return library.getBookByUri(Uri.fromFile(file));
    }

    /**
     * Adds an author-only book and then a book in the Stripes series, returning the second; the
     * title-sorted checks expect Anna's Diary first.
     */
    private Book addTwo() throws IOException {
        add(write("first.fb2", fb2("Anna's Diary", "Anna", "Smith", null)));
        return add(write("second.fb2", fb2("Zebra Days", "Bob", "Jones", "Stripes")));
    }

    @Test
    public void addedBooksAreFoundByIdFileAndHash() throws IOException {
        final Book second = addTwo();
        assertEquals("Zebra Days", second.getTitle());
        // The author pairs the full name with the lowercase last name, and the author list further
        // down comes out jones before smith, matching that key.
        assertEquals(Collections.singletonList(new LabelPair("Bob Jones", "jones")), second.authors());
        assertEquals("Stripes", second.seriesInfo().title.getTitle());
        assertEquals(2, library.getBooksCount());

        assertEquals("Zebra Days", library.getBookById(second.getId()).getTitle());
        final UriFile file = UriFile.createFileByUri(context, Uri.fromFile(new File(new File(context.getFilesDir(), "Books"), "first.fb2")));
        assertEquals("Anna's Diary", library.getBookByFile(file).getTitle());
        // The book's first stored hash finds it again by hash alone.
        assertEquals(second.getId(), library.getBookByHash(second.hashes().get(0)).getId());
        assertEquals("application/x-fictionbook+xml", library.getMimeType(file));
    }

    @Test
    public void listsBooksForQueries() throws IOException {
        final Book second = addTwo();
        // An author condition with a page size of 10 matches only the second book.
        final List<Book> byAuthor = library.listBooksForQuery(BooksQuery.create(new SeriesQuery.AuthorCondition(new LabelPair("Bob Jones", "jones")), 10));
        assertEquals(Collections.singletonList(second.getId()), ids(byAuthor));
        // Searching for lowercase diary finds Anna's Diary, so the text match ignores case.
        assertEquals(1, library.listBooksForQuery(BooksQuery.create(new SeriesQuery.TextCondition("diary"), 10)).size());
        assertEquals(1, library.listBooksForQuery(BooksQuery.create(new SeriesQuery.SeriesCondition(new SeriesTitle("Stripes")), 10)).size());
        assertEquals(Arrays.asList("Anna's Diary", "Zebra Days"), library.listTitles(BooksQuery.create(SeriesQuery.ANY, 10)));
        // With a page size of 1, next() moves to the second page, whose one title is Zebra Days.
        assertEquals(Collections.singletonList("Zebra Days"), library.listTitles(BooksQuery.create(SeriesQuery.ANY, 1).next()));
        // The first letters of the titles, one per letter and in order.
        assertEquals(Arrays.asList("A", "Z"), library.listFirstTitleLetters());
        assertEquals(Collections.singletonList("Stripes"), library.listSeries());
        assertTrue(library.hasSeries());
        assertTrue(library.hasBooksForQuery(new SeriesQuery.TitleLetterCondition("Z")));
        // A book file named by a plain path, without a scheme, is not taken for a local one.
        final Book plain = new Book(9, "Plain", null, null, null, null, Collections.singletonList(Uri.parse("/sdcard/Books/plain.fb2")), null, null, null, null);
        assertFalse(new SeriesQuery.LocalFileCondition().matches(plain));
        // Author, tag and recently added lists take the URI schemes to include; both test files
        // use file.
        final String[] schemes = {"file"};
        // Bob Jones comes first although he was added second, so the list is not in order of
        // addition.
        assertEquals(Arrays.asList(new LabelPair("Bob Jones", "jones"), new LabelPair("Anna Smith", "smith")), library.listAuthors(schemes));
        // Both books carry the genre sf, and a single tag is listed for the two.
        assertEquals(1, library.listTags(schemes).size());
        // With a limit of 1 only the most recently added book is returned.
        assertEquals(second.getId(), library.listRecentlyAdded(schemes, 1).get(0).getId());

        // Adding to the recent list puts the book at index 0 with an open time; after removal
        // index 0 is empty and returns null.
        library.addToRecent(second);
        assertEquals(second.getId(), library.getRecentBook(0).getId());
        assertNotNull(library.getLatestOpenTime(second));
        library.removeFromRecent(second);
        assertNull(library.getRecentBook(0));
    }

    /**
     * Collects book ids in list order so a whole result can be compared in one assertEquals.
     */
    private static List<Long> ids(List<Book> books) {
        final Long[] ids = new Long[books.size()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = books.get(i).getId();
        }
        return Arrays.asList(ids);
    }

    @Test
    public void storesAndReadsThePosition() throws IOException {
        final Book book = addTwo();
        // A newly added book has no stored position, which comes back as null.
        assertNull(library.getStoredPosition(book.getId()));
        // Paragraph 12, element 3, character 4 and timestamp 1000, each checked field by field
        // below.
        library.storePosition(book.getId(), new ReadingPosition(12, 3, 4, 1000L));
        final ReadingPosition position = library.getStoredPosition(book.getId());
        assertEquals(12, position.position.getParagraphIndex());
        assertEquals(3, position.position.getElementIndex());
        assertEquals(4, position.position.getCharIndex());
        assertEquals(Long.valueOf(1000L), position.timestamp);
    }

    /**
     * Builds an unsaved bookmark for the book with a new random UUID string and the given text;
     * the visible flag decides which queries list it and whether it is counted.
     */
    private Bookmark bookmark(Book book, String text, boolean visible) {
        return new Bookmark(-1, java.util.UUID.randomUUID().toString(), null, book.getId(), book.getTitle(), text, null,
                System.currentTimeMillis(), null, null, null, 1, 0, 0, 1, 5, 0, visible, 1);
    }

    @Test
    public void savesListsPagesAndDeletesBookmarks() throws IOException {
        final Book book = addTwo();
        final Bookmark first = bookmark(book, "one", true);
        library.saveBookmark(first);
        // Saving assigns a positive serial to the bookmark object itself.
        assertTrue(first.getSerial() > 0);
        library.saveBookmark(bookmark(book, "two", true));
        library.saveBookmark(bookmark(book, "three", true));
        library.saveBookmark(bookmark(book, "position", false));
        // Four saved, three counted: the invisible one is left out of the count.
        assertEquals(3, library.getBookmarksCount());

        // Pages of two visible bookmarks: the first page holds one and two in the order saved, and
        // next() gives three.
        final BookmarkQuery page = new BookmarkQuery(book, 2);
        assertEquals(Arrays.asList("one", "two"), texts(library.listBookmarks(page)));
        assertEquals(Collections.singletonList("three"), texts(library.listBookmarks(page.next())));
        // Only a query with visible false lists the hidden bookmark.
        assertEquals(Collections.singletonList("position"), texts(library.listBookmarks(new BookmarkQuery(book, false, 10))));

        // After removal the first visible page starts at two, and the removed bookmark's uuid
        // stays listed as deleted until purgeBookmarks clears it.
        library.removeBookmark(first);
        assertEquals(Collections.singletonList("two"), texts(library.listBookmarks(new BookmarkQuery(book, 1))));
        assertEquals(Collections.singletonList(first.uuid), library.listDeletedBookmarkUids());
        library.purgeBookmarks(Collections.singletonList(first.uuid));
        assertTrue(library.listDeletedBookmarkUids().isEmpty());
    }

    /**
     * Collects bookmark texts in list order, so a whole page can be compared at once.
     */
    private static List<String> texts(List<Bookmark> bookmarks) {
        final String[] texts = new String[bookmarks.size()];
        for (int i = 0; i < texts.length; ++i) {
            texts[i] = bookmarks.get(i).getText();
        }
        return Arrays.asList(texts);
    }

    @Test
    public void aMovedOrCopiedFileIsMatchedByItsHash() throws IOException {
        // Renaming keeps the content, so the renamed file must resolve to the same book through
        // its hash.
        final File original = write("moved.fb2", fb2("Moving On", "Cy", "Walker", null));
        final Book book = add(original);
        final File moved = new File(original.getParentFile(), "renamed.fb2");
        assertTrue(original.renameTo(moved));

        final Book found = add(moved);
        assertEquals(book.getId(), found.getId());
        // The new location is added to the book's URIs.
        assertTrue(found.uris().contains(Uri.fromFile(moved)));
        // A second file with identical content also matches the existing book, so the count stays
        // at one.
        final Book copy = add(write("copy.fb2", fb2("Moving On", "Cy", "Walker", null)));
        assertEquals(book.getId(), copy.getId());
        assertEquals(1, library.getBooksCount());
    }

    @Test
    public void removingALabelSavesTheBookAndKeepsTheUuid() throws IOException {
        final Book book = addTwo();
        // A label added in memory is stored only by saveBook, whose returned book carries the
        // label with its uuid.
        book.addNewLabel("favorite");
        final Book saved = library.saveBook(book);
        final Label label = saved.labels().get(0);
        assertEquals(Collections.singletonList("favorite"), library.listLabels());
        assertEquals(1, library.listBooksForQuery(BooksQuery.create(new SeriesQuery.LabelCondition("favorite"), 10)).size());

        // Removal by uuid updates the stored book and lists the uuid among deleted label uuids.
        library.removeBookLabel(label.uuid);
        assertFalse(library.getBookById(book.getId()).hasLabel("favorite"));
        assertEquals(Collections.singletonList(label.uuid), library.listDeletedBookLabelUuids(0, 10));
    }

    @Test
    public void bookEventsReachListeners() throws IOException {
        final List<BookEvent.BookEventType> events = new java.util.ArrayList<>();
        // The listener records only event types and ignores status changes.
        library.addListener(new AbstractLibrary.LibraryEventListener() {
            @Override
            public void onBookEvent(BookEvent event) {
                events.add(event.type);
            }

            @Override
            public void onStatusChanged(AbstractLibrary.LibraryStatus status) {
            }
        });
        final Book book = addTwo();
        book.setTitle("Renamed");
        library.saveBook(book);
        // Events are checked only after the main looper has run its queued work; expected are two
        // Added for the new books and one Updated for the save.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(BookEvent.BookEventType.Added, BookEvent.BookEventType.Added, BookEvent.BookEventType.Updated), events);
    }

    @Test
    public void anErrorRowBecomesItsException() {
        final Uri uri = Uri.parse("content://elsewhere/notes");
        // A content URI serving two arbitrary bytes, which cannot be opened as a book.
        Shadows.shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2}));
        try {
            library.getBookByUri(uri);
            fail();
        } catch (Exception e) {
            // The failure surfaces as BookNotOpenableException rather than as a returned book.
            assertTrue(e instanceof BookNotOpenableException);
        }
        try {
            // A library built with nowhere as its second argument fails its first query with a
            // TypedException whose type is Exception.
            new ProviderLibrary(context, "nowhere").getBooksCount();
            fail();
        } catch (TypedException e) {
            assertEquals("Exception", e.type);
        }
    }
}
