/*
 * Robolectric tests that open books on a 360×640 dp screen and check what the reading view shows.
 * They cover the first page, turning forward and back, resuming where a book was left, the error
 * and refusal dialogs, and page numbering. Each test starts from TestState.reset, writes its book
 * into the app's files directory and looks it up in ProviderLibrary by file URI. Page turns go
 * through run, which draws the screen during the animation and then polls the cursor until the
 * turn has landed.
 */
package org.zenvovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.zenvovel.app.ReadingScreen.drawWhileTurning;
import static org.zenvovel.app.ReadingScreen.pageText;
import static org.zenvovel.app.ReadingScreen.settle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.list.PageDirection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.zenvovel.TestState;
import org.zenvovel.app.widget.TextWidgetExt;
import org.zenvovel.book.Book;
import org.zenvovel.library.ProviderLibrary;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReadingScreenTest {
    /**
     * Application context used to write book files, query the library and open the reading screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test builds its books and positions on the state the reset
     * leaves.
     */
    @Before
    public void start() throws Exception {
        TestState.reset(context);
    }

    /**
     * Writes content as UTF-8 to a file of that name in getFilesDir, or copies the bundled
     * /books/tales.fb2 resource when content is null, then returns the library's Book for that
     * file URI. A file of the same name is truncated and rewritten.
     */
    private Book addBook(String name, String content) throws IOException {
        final File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (content != null) {
                out.write(content.getBytes("utf-8"));
            } else {
                try (InputStream in = getClass().getResourceAsStream("/books/tales.fb2")) {
                    out.write(in.readAllBytes());
                }
            }
        }
        return ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file));
    }

    // Runs the page-turning action as the menu does, while the screen is drawn, and waits (30 s at
    // most) until the reading view's worker thread has turned the page.
    private static void run(FBReaderTextActivity activity, String action) throws InterruptedException {
        // Kept so the loop below can see the turn by comparing cursors with equals. If the action
        // cannot move, the loop runs all 1500 rounds of 20 ms (about 30 s) and returns without
        // failing; the caller's asserts then catch it.
        final Object before = activity.getReadingView().mainView.getCursor();
        activity.actions.run(action);
        drawWhileTurning(activity);
        for (int i = 0; i < 1500 && before.equals(activity.getReadingView().mainView.getCursor()); ++i) {
            Thread.sleep(20);
            settle();
        }
    }

    /**
     * Shorthand that fills in the test's context.
     */
    private ActivityController<FBReaderTextActivity> open(Book book) throws InterruptedException {
        return ReadingScreen.open(context, book);
    }

    @Test
    public void theFirstPageShowsTheBooksFirstWords() throws Exception {
        // A null content means the bundled tales.fb2.
        final FBReaderTextActivity activity = open(addBook("tales.fb2", null)).get();
        assertTrue(pageText(activity).startsWith("Chapter One\nThe cold wind came1."));
    }

    @Test
    public void nextPageThenPreviousPageComesBack() throws Exception {
        final FBReaderTextActivity activity = open(addBook("tales.fb2", null)).get();
        final String first = pageText(activity);
        run(activity, "nextPage");
        final String second = pageText(activity);
        assertNotEquals(first, second);
        run(activity, "previousPage");
        assertEquals(first, pageText(activity));
    }

    @Test
    public void aReopenedBookShowsThePageItWasLeftAt() throws Exception {
        final Book book = addBook("tales.fb2", null);
        // The controller is kept so the screen can later be torn down through the full lifecycle.
        final ActivityController<FBReaderTextActivity> first = open(book);
        run(first.get(), "nextPage");
        final String left = pageText(first.get());
        assertTrue(left.startsWith("Chapter Two"));
        // Leaving the screen by pause, stop and destroy is the path after which reopening must
        // land on the page left.
        first.pause().stop().destroy();
        settle();

        // A fresh Book is fetched by id instead of reusing the earlier object, so the position
        // must come from the library.
        final FBReaderTextActivity again = open(ProviderLibrary.getInstance(context).getBookById(book.getId())).get();
        assertEquals(left, pageText(again));
    }

    @Test
    public void aBrokenBookShowsTheErrorAndThenTheLibrary() throws Exception {
        // The paragraph is never closed, so parsing fails; an error dialog is expected, and
        // dismissing it starts the library screen.
        final FBReaderTextActivity activity = open(addBook("broken.fb2", "<FictionBook><body><p>never closed")).get();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        settle();
        // getNextStartedActivity hands back the next intent the activity started.
        final Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("org.zenvovel.plugin.library.LibraryActivity", next.getComponent().getClassName());
    }

    @Test
    public void anLcpBookIsRefusedWithItsTitle() throws Exception {
        // An EPUB-named zip holding only a META-INF/license.lcpl entry with the text {}.
        final File file = new File(context.getFilesDir(), "locked.epub");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/license.lcpl"));
            zip.write("{}".getBytes("utf-8"));
        }
        // Built directly with id 9, the title and the file URI, not taken from the library; the
        // refusal message must carry that title.
        final Book book = new Book(9, "Locked Tale", null, null, null, null, java.util.List.of(Uri.fromFile(file)), null, null, null, null);
        open(book);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final android.widget.TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Locked Tale"));
    }

    @Test
    public void anotherBookOpensAtItsOwnStart() throws Exception {
        // The first book is moved one page on and closed, so the check below shows that its saved
        // position does not carry over to another book.
        final ActivityController<FBReaderTextActivity> first = open(addBook("tales.fb2", null));
        run(first.get(), "nextPage");
        first.pause().stop().destroy();
        settle();

        final Book other = addBook("other.fb2", "<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
                + "<book-title>Other</book-title></title-info></description><body><section><p>Another start.</p></section></body></FictionBook>");
        assertEquals("Another start.", pageText(open(other).get()));
    }

    @Test
    public void pagesAreNumberedOneMoreAtEachTurnAndGoToPageShowsTheNumber() throws Exception {
        // Pages of unequal length: short and long paragraphs, and three chapters.
        final StringBuilder body = new StringBuilder("<section>");
        // Makes 45 paragraphs. Those with p divisible by 15 (0, 15, 30) start a titled section,
        // and only p > 0 closes the one before, since body already opens with <section>. Those
        // with p divisible by 3 get 70 words and the rest get 2. For example, p = 15 yields
        // </section><section><title><p>Part 15</p></title><p>word15x0 … word15x69.
        for (int p = 0; p < 45; ++p) {
            body.append(p % 15 == 0 ? (p > 0 ? "</section><section>" : "") + "<title><p>Part " + p + "</p></title>" : "").append("<p>");
            for (int w = 0; w < (p % 3 == 0 ? 70 : 2); ++w) {
                body.append("word").append(p).append('x').append(w).append(' ');
            }
            body.append("</p>");
        }
        final FBReaderTextActivity activity = open(addBook("pages.fb2", "<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
                + "<book-title>Pages</book-title></title-info></description><body>" + body + "</section></body></FictionBook>")).get();
        final TextWidgetExt view = activity.getReadingView();
        // Total page count, read once before turning, so every turn can be checked against it.
        final int count = view.createPagePosition().pageCount;
        assertTrue(count > 3);
        int number = 1;
        assertEquals(number, view.createPagePosition().currentPage);
        // Turns until the view cannot move on; each turn must raise currentPage by exactly one, so
        // after the last turn the number equals pageCount.
        while (view.mainView.isMovable(PageDirection.next)) {
            run(activity, "nextPage");
            assertEquals(++number, view.createPagePosition().currentPage);
        }
        assertEquals(count, number);
        // Jumps to every page from 1 to count in turn, checking that the reported page matches.
        for (int page = 1; page <= count; ++page) {
            // What the "Go to page" dialog does with the number entered.
            view.setScrollPosition(page);
            assertEquals(page, view.createPagePosition().currentPage);
        }
    }
}
