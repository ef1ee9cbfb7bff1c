package org.zenvovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import app.intent.IntentAction;
import app.selection.PageDescriber;
import app.selection.PageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.TestState;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.library.ProviderLibrary;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReadingScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        TestState.reset(context);
    }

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

    // The intent the library sends to open a book.
    private ActivityController<FBReaderTextActivity> open(Book book) throws InterruptedException {
        final Intent intent = IntentAction.VIEW.createIntent(context);
        BookIntents.putBook(intent, book);
        final ActivityController<FBReaderTextActivity> controller =
                Robolectric.buildActivity(FBReaderTextActivity.class, intent).setup();
        final PageView page = controller.get().getReadingView().mainView;
        for (int i = 0; i < 200 && page.getTextModel() == null; ++i) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        settle();
        return controller;
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    // Runs the action, and draws the screen while the page-turn animation plays, as the device does.
    private static void run(FBReaderTextActivity activity, String action) {
        activity.actions.run(action);
        final android.view.View screen = activity.getWindow().getDecorView();
        final android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; ++i) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        settle();
    }

    private static String pageText(FBReaderTextActivity activity) {
        final PageView page = activity.getReadingView().mainView;
        final PageDescriber describer = new PageDescriber(page);
        describer.setRange(page.getCursor(), page.getEndCursor());
        return describer.describe();
    }

    @Test
    public void theFirstPageShowsTheBooksFirstWords() throws Exception {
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
        final ActivityController<FBReaderTextActivity> first = open(book);
        run(first.get(), "nextPage");
        final String left = pageText(first.get());
        assertTrue(left.startsWith("Chapter Two"));
        first.pause().stop().destroy();
        settle();

        final FBReaderTextActivity again = open(ProviderLibrary.getInstance(context).getBookById(book.getId())).get();
        assertEquals(left, pageText(again));
    }

    @Test
    public void aBrokenBookShowsTheErrorAndThenTheLibrary() throws Exception {
        final FBReaderTextActivity activity = open(addBook("broken.fb2", "<FictionBook><body><p>never closed")).get();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        settle();
        final Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("org.zenvovel.plugin.library.LibraryActivity", next.getComponent().getClassName());
    }

    @Test
    public void anLcpBookIsRefusedWithItsTitle() throws Exception {
        final File file = new File(context.getFilesDir(), "locked.epub");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/license.lcpl"));
            zip.write("{}".getBytes("utf-8"));
        }
        final Book book = new Book(9, "Locked Tale", null, null, null, null, java.util.List.of(Uri.fromFile(file)), null, null, null, null);
        open(book);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final android.widget.TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Locked Tale"));
    }

    @Test
    public void anotherBookOpensAtItsOwnStart() throws Exception {
        final ActivityController<FBReaderTextActivity> first = open(addBook("tales.fb2", null));
        run(first.get(), "nextPage");
        first.pause().stop().destroy();
        settle();

        final Book other = addBook("other.fb2", "<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
                + "<book-title>Other</book-title></title-info></description><body><section><p>Another start.</p></section></body></FictionBook>");
        assertEquals("Another start.", pageText(open(other).get()));
    }
}
