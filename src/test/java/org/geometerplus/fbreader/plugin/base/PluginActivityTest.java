/*
 * Tests the plugin reader end to end under Robolectric with native drawing. Each test builds a
 * book file: a PDFBox PDF (optionally with a password), a CBZ zip, a hand-written RAR of PNG pages
 * or a short djvu file. It gets the Book from the library and opens it as the library would,
 * through FBReaderTextActivity, which must hand the book on to PluginActivity. Taps and drags are
 * dispatched as MotionEvents, and reader commands run through activity.actions by id. Dialogs are
 * found with ShadowDialog, and the main looper is idled so posted work finishes before each
 * assertion.
 */
package org.geometerplus.fbreader.plugin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.fbreader.plugin.BookCovers;
import app.intent.IntentAction;
import app.res.InfoViewIds;
import settings.AppSettings;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.R;
import org.zenvovel.TestState;
import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.ReadingScreen;
import org.zenvovel.app.bookmark.BookmarksActivity;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.BookmarkQuery;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.library.book.EditBookInfoActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginActivityTest {
    /**
     * Page i holds WORDS[i]. Later tests depend on this order: a search for "anchor" lands on page
     * index 2, and a bookmark taken there reads "Anchor".
     */
    private static final String[] WORDS = { "Harbour", "Lighthouse", "Anchor" };
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every test starts from the state that TestState.reset sets up, so saved positions and
     * options from other tests do not leak in.
     */
    @Before
    public void start() throws Exception {
        TestState.reset(context);
    }

    // Three pages, one word each; page 1 holds a link to page 3 across its middle, the outline names each page.
    private Book pdf(String name, String password) throws Exception {
        // The file is written again on each call, so building "sea.pdf" twice in one test just
        // overwrites it.
        final File file = new File(context.getFilesDir(), name);
        try (PDDocument doc = new PDDocument()) {
            final PDDocumentOutline outline = new PDDocumentOutline();
            for (String word : WORDS) {
                // Letter pages are 612 by 792 points; the tests use those numbers to turn page
                // points into view pixels.
                final PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 48);
                    // PDF coordinates start at the bottom left, so a baseline at y 600 is 192
                    // points below the top. The 48-point word starts 72 points from the left edge.
                    text.newLineAtOffset(72, 600);
                    text.showText(word);
                    text.endText();
                }
                // Each outline entry is titled with its page's word. That is why the table of
                // contents lists the three words and the navigation label reads "1/3  Harbour".
                final PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(page);
                final PDOutlineItem item = new PDOutlineItem();
                item.setTitle(word);
                item.setDestination(destination);
                outline.addLast(item);
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            // The link goes to page index 2, the "Anchor" page.
            final PDPageFitDestination last = new PDPageFitDestination();
            last.setPage(doc.getPage(2));
            final PDActionGoTo goTo = new PDActionGoTo();
            goTo.setDestination(last);
            final PDAnnotationLink link = new PDAnnotationLink();
            // The rectangle is x, y, width and height, so it covers y 300 to 500 across the full
            // width. The page's middle, y 396, lies inside it, so a tap at the centre of the view
            // follows the link.
            link.setRectangle(new PDRectangle(0, 300, 612, 200));
            link.setAction(goTo);
            doc.getPage(0).getAnnotations().add(link);
            // The tests expect this title as the book's title and this subject as its description.
            doc.getDocumentInformation().setTitle("Sea Pages");
            doc.getDocumentInformation().setSubject("Charts of the bay");
            if (password != null) {
                // The PDF gets "owner" as its owner password and the given string as the password
                // needed to open it.
                doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            doc.save(file);
        }
        return ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file));
    }

    /**
     * Fills a bitmap of width by 2·width pixels with blue and returns it as PNG bytes. The width
     * later tells pages apart through their page size.
     */
    private static byte[] png(int width) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final Bitmap bitmap = Bitmap.createBitmap(width, 2 * width, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // Opens the book as the library does; the text reader hands it on to the plugin reader.
    private ActivityController<PluginActivity> open(Book book) throws Exception {
        final Intent intent = IntentAction.VIEW.createIntent(context);
        BookIntents.putBook(intent, book);
        return open(intent);
    }

    /**
     * Sets up the text reader; opening the book is expected to start the plugin reader.
     */
    private ActivityController<PluginActivity> open(Intent intent) throws Exception {
        return handedOn(Robolectric.buildActivity(FBReaderTextActivity.class, intent).setup().get());
    }

    /**
     * Waits for the text reader to start its next activity and checks that it is PluginActivity.
     * It then sets up that activity from the same intent, so the book's extras arrive unchanged.
     */
    private static ActivityController<PluginActivity> handedOn(FBReaderTextActivity reader) throws Exception {
        final Intent next = TestState.waitFor(() -> Shadows.shadowOf(reader).getNextStartedActivity());
        assertEquals(PluginActivity.class.getName(), next.getComponent().getClassName());
        final ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class, next).setup();
        // Lets the first render and any dialogs that were posted run before the caller looks.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    // A finger down at (x, y), moved to (toX, y) and up; a long press first when hold is set.
    private static void touch(PluginView view, float x, float y, float toX, boolean hold) {
        // All events share one down time, with event times at +20, +40 and +50 ms. A hold sends
        // only ACTION_DOWN and ignores toX, then advances the clock one second so the long-press
        // timer fires without a lift.
        final long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * A tap is a touch whose moves stay on the start point.
     */
    private static void tap(PluginView view, float x, float y) {
        touch(view, x, y, x, false);
    }

    /**
     * Searches the view tree depth first and returns the first EditText, or null. The loop
     * condition stops at once for a view that is not a ViewGroup.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            final EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // The colour of the view's top left corner, outside the page
    private static int corner(PluginView view) {
        final Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(0, 0);
    }

    /**
     * Samples every second pixel on both axes, so the count is about a quarter of the pixels that
     * are not white. The checks only need it above 50 to show the page drew.
     */
    private static int inkedPixels(PluginView view) {
        final Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        int count = 0;
        for (int y = 0; y < screen.getHeight(); y += 2) {
            for (int x = 0; x < screen.getWidth(); x += 2) {
                if (screen.getPixel(x, y) != Color.WHITE) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Page numbers from getCurPageNo start at 0. A tap near the top right turns forward, and a
     * drag to the right goes back. To select, the point (100, 180) in page units is mapped into
     * the view with the fit scale. The page is centred, so its left edge sits at (width −
     * 612·scale)/2, and 180 points down is just above the 192-point baseline, inside "Harbour".
     * The tap at the centre then hits the link.
     */
    @Test
    public void aPdfOpensRendersTurnsFollowsItsLinkTocAndSearch() throws Exception {
        final ActivityController<PluginActivity> controller = open(pdf("sea.pdf", null));
        final PluginActivity activity = controller.get();
        final PluginView view = activity.getReadingView();
        assertEquals(3, (int) view.getPageCount());
        assertTrue(inkedPixels(view) > 50);

        tap(view, view.getWidth() * 0.9f, 5);
        assertEquals(1, view.getCurPageNo());
        touch(view, view.getWidth() * 0.2f, 5, view.getWidth() * 0.8f, false);
        assertEquals(0, view.getCurPageNo());
        // A long press on the first word selects it.
        final float scale = Math.min(view.getWidth() / 612f, view.getHeight() / 792f);
        touch(view, (view.getWidth() - 612 * scale) / 2 + 100 * scale, (view.getHeight() - 792 * scale) / 2 + 180 * scale, 0, true);
        assertEquals("Harbour", view.getSelectedText());
        // The selection panel copies it.
        final View copy = activity.findViewById(InfoViewIds.copy);
        assertTrue(copy.isShown());
        copy.performClick();
        assertEquals("Harbour", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(2, view.getCurPageNo());
        // The link-history toolbar shows and goes back to the link's page, then forward again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_search_panel).getVisibility());
        // Each pair is a button id and the page expected after clicking it. waitFor polls because
        // the jump may finish later.
        for (int[] step : new int[][] { { R.id.text_search_backward, 0 }, { R.id.text_search_forward, 2 } }) {
            activity.findViewById(step[0]).performClick();
            TestState.waitFor(() -> view.getCurPageNo() == step[1]);
            assertEquals(step[1], view.getCurPageNo());
        }

        // List position 1 of the table of contents is the second entry, which goes to page index
        // 1.
        activity.actions.run("toc");
        final ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        entries.performItemClick(null, 1, 1);
        assertEquals(1, view.getCurPageNo());

        // The search term is lower case, yet it finds "Anchor", so the search does not depend on
        // case.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "anchor"));
        assertEquals(2, view.getCurPageNo());
    }

    /**
     * Page numbers typed into the dialog count from 1, so "3" opens page index 2.
     */
    @Test
    public void theReadersActionsGoToAPageTurnTheScreenAndAddABookmark() throws Exception {
        final Book sea = pdf("sea.pdf", null);
        final ActivityController<PluginActivity> controller = open(sea);
        final PluginActivity activity = controller.get();
        activity.actions.run("gotoPageNumber");
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getReadingView().getCurPageNo());

        activity.actions.run("screenOrientationLandscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The bookmark offered is taken from the page shown, page index 2, so its text is that
        // page's word.
        activity.actions.run("bookmarks");
        final Intent bookmarks = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(IntentAction.BOOKMARKS.getAction(), bookmarks.getAction());
        assertEquals("Anchor", BookIntents.bookmarkFromIntent(bookmarks).getText().trim());
        // The bookmarks screen offers it first; a tap saves it, and the library lists it.
        final BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class, bookmarks).setup().get();
        // The screen's list is the first child of its content view. Clicking item 0 saves the
        // bookmark, and the library must then list it first.
        final ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        final List<Bookmark> saved = ProviderLibrary.getInstance(context).listBookmarks(new BookmarkQuery(sea, 50));
        assertEquals("Anchor", saved.get(0).getText().trim());
        assertEquals(saved.get(0).getText(), ((Bookmark) list.getAdapter().getItem(0)).getText());

        // Tapped after the reader left page 3, it opens at its page.
        activity.getReadingView().gotoPage(0, false);
        controller.pause();
        list.performItemClick(null, 0, 0);
        // The intent the bookmarks screen starts is sent through the text reader, as open(Intent)
        // does for a book.
        assertEquals(2, open(Shadows.shadowOf(screen).getNextStartedActivity()).get().getReadingView().getCurPageNo());
    }

    /**
     * A text reader already showing an FB2 book gets a new intent for the PDF. It must hand it on,
     * and the title and page count show the plugin opened the PDF and not the FB2.
     */
    @Test
    public void aPdfTappedAfterAnFb2OpensThePdf() throws Exception {
        final File fb2 = new File(context.getFilesDir(), "tales.fb2");
        try (InputStream in = getClass().getResourceAsStream("/books/tales.fb2"); FileOutputStream out = new FileOutputStream(fb2)) {
            out.write(in.readAllBytes());
        }
        final ActivityController<FBReaderTextActivity> reader = ReadingScreen.open(context, ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(fb2)));
        final Intent intent = IntentAction.VIEW.createIntent(context);
        BookIntents.putBook(intent, pdf("sea.pdf", null));
        final PluginActivity activity = handedOn(reader.pause().newIntent(intent).resume().get()).get();
        assertEquals("Sea Pages", activity.getReadingView().getBook().getTitle());
        assertEquals(3, (int) activity.getReadingView().getPageCount());
    }

    /**
     * Pausing, stopping and destroying lets the reader save its position. Reopening the same Book
     * must return to page index 1.
     */
    @Test
    public void aReopenedPdfShowsThePageItWasLeftAt() throws Exception {
        final Book sea = pdf("sea.pdf", null);
        final ActivityController<PluginActivity> controller = open(sea);
        controller.get().getReadingView().gotoPage(1, false);
        controller.pause().stop().destroy();
        assertEquals(1, open(sea).get().getReadingView().getCurPageNo());
        // The library shows the part read.
        assertEquals(2, ProviderLibrary.getInstance(context).getBookById(sea.getId()).getProgress().numerator);
    }

    /**
     * The file holds only these header bytes, enough for the library to take it as the djvu book
     * the assertions expect. The text reader passes it to the plugin's package as a content: URI
     * and finishes.
     */
    @Test
    public void aDjvuBookIsHandedToItsPluginsPackage() throws Exception {
        final File file = new File(context.getFilesDir(), "chart.djvu");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("AT&TFORM".getBytes("ascii"));
        }
        final Intent intent = IntentAction.VIEW.createIntent(context);
        BookIntents.putBook(intent, ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file)));
        final FBReaderTextActivity reader = Robolectric.buildActivity(FBReaderTextActivity.class, intent).setup().get();
        final Intent view = TestState.waitFor(() -> Shadows.shadowOf(reader).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("org.geometerplus.fbreader.plugin.djvu", view.getPackage());
        assertEquals("content", view.getData().getScheme());
        assertTrue(reader.isFinishing());

        // With no app that takes it, the package's store entry opens (in the store app only).
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final ComponentName store = new ComponentName("store.app", "store.app.Details");
        final IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addDataScheme("market");
        details.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        Shadows.shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, details);
        final FBReaderTextActivity again = Robolectric.buildActivity(FBReaderTextActivity.class, intent).setup().get();
        final Intent market = TestState.waitFor(() -> Shadows.shadowOf(again).getNextStartedActivity());
        assertEquals("market://details?id=org.geometerplus.fbreader.plugin.djvu", market.getDataString());
    }

    /**
     * Item 1 of the preferences dialog sets page turning to off. Item 0 of the library dialog
     * starts the library with this book. The brightness action flips its checked state, and night
     * and day change the colour drawn outside the page.
     */
    @Test
    public void theSettingsOpenAndToggleActionsChangeTheReadersOptions() throws Exception {
        final PluginActivity activity = open(pdf("sea.pdf", null)).get();
        activity.actions.run("preferences");
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(AppSettings.PageTurning.off, AppSettings.getInstance(context).pageTurningOption.getValue());

        activity.actions.run("library");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        final Intent library = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(IntentAction.LIBRARY.getAction(), library.getAction());
        assertEquals("Sea Pages", BookIntents.bookFromIntent(library).getTitle());

        final boolean brightness = activity.actions.isChecked("allowBrightnessAdjust");
        activity.actions.run("allowBrightnessAdjust");
        assertEquals(!brightness, activity.actions.isChecked("allowBrightnessAdjust"));

        activity.actions.run("night");
        assertEquals(Color.BLACK, corner(activity.getReadingView()));
        activity.actions.run("day");
        assertEquals(Color.WHITE, corner(activity.getReadingView()));
    }

    /**
     * The page label shows the page out of the total, two spaces, then the current outline title.
     * jump_next moves to the next outline entry. Hiding the panel finishes after the looper's
     * clock moves one second.
     */
    @Test
    public void theNavigationPanelShowsThePageAndJumpsToTheNextOutlineEntry() throws Exception {
        final PluginActivity activity = open(pdf("sea.pdf", null)).get();
        activity.actions.run("toggleBars");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_panel).getVisibility());
        final TextView label = activity.findViewById(R.id.page_label);
        assertEquals("1/3  Harbour", label.getText().toString());
        activity.findViewById(R.id.jump_next).performClick();
        assertEquals(1, activity.getReadingView().getCurPageNo());
        assertEquals("2/3  Lighthouse", label.getText().toString());
        activity.actions.run("toggleBars");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_panel).getVisibility());

        // A one-page book has no other page to slide to.
        final File file = new File(context.getFilesDir(), "single.cbz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("p1.png"));
            zip.write(png(10));
        }
        final PluginActivity single = open(ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file))).get();
        single.actions.run("toggleBars");
        assertEquals("1/1", ((TextView) single.findViewById(R.id.page_label)).getText().toString());
        assertFalse(single.findViewById(R.id.page_slider).isEnabled());
    }

    /**
     * The locked PDF opens with 0 pages and asks for a password. After the wrong one the dialog
     * title changes to "Wrong password", and the right one loads all 3 pages.
     */
    @Test
    public void aPasswordPdfAsksRefusesAWrongOneAndOpensWithTheRightOne() throws Exception {
        final PluginActivity activity = open(pdf("locked.pdf", "secret")).get();
        assertEquals(0, (int) activity.getReadingView().getPageCount());
        for (String password : new String[] { "wrong", "secret" }) {
            final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            final String title = ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
            assertEquals(password.equals("wrong") ? "This document is protected by a password" : "Wrong password", title);
            editText(dialog.getWindow().getDecorView()).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, (int) activity.getReadingView().getPageCount());
    }
    // Pages a/p1, a/p2, a/p10 and b/p1 (natural order), as widths 10, 20, 30 and 40.
    private static final String[] PAGES = { "a/p10.png", "b/p1.png", "a/p1.png", "a/p2.png" };
    /**
     * The entries are written in this mixed order, so only a natural sort of the names gives
     * widths 10, 20, 30 and 40. A plain string sort would put a/p10 before a/p2.
     */
    private static final int[] WIDTHS = { 30, 40, 10, 20 };

    /**
     * Writes each name with its PNG into one zip and registers it with the library.
     */
    private Book cbz() throws Exception {
        final File file = new File(context.getFilesDir(), "strip.cbz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < PAGES.length; ++i) {
                zip.putNextEntry(new ZipEntry(PAGES[i]));
                zip.write(png(WIDTHS[i]));
            }
        }
        return ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file));
    }

    // A RAR 4 archive of stored (uncompressed) entries: marker, main header, a header and the data of each file, end.
    private Book cbr() throws Exception {
        final ByteArrayOutputStream rar = new ByteArrayOutputStream();
        // The marker bytes are written as they are.
        rar.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 });
        block(rar, 0x73, 0, new byte[6]);
        for (int i = 0; i < PAGES.length; ++i) {
            final byte[] data = png(WIDTHS[i]);
            // The names in the archive use backslashes in place of '/'.
            final byte[] name = PAGES[i].replace('/', '\\').getBytes("ascii");
            final CRC32 crc = new CRC32();
            crc.update(data);
            // The 25 fixed bytes are 4 + 4 + 1 + 4 + 4 + 1 + 1 + 2 + 4. They hold the data length
            // twice, the data's CRC32, the name length and the given constants, and the name
            // follows them.
            final java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(25 + name.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            h.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x50210000)
                    .put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
            block(rar, 0x74, 0x8000, h.array());
            rar.write(data);
        }
        // The last block has no bytes after its 7-byte header.
        block(rar, 0x7b, 0x4000, new byte[0]);
        final File file = new File(context.getFilesDir(), "strip.cbr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(rar.toByteArray());
        }
        return ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file));
    }

    /**
     * Writes a 7-byte header and then rest. The header holds a 2-byte CRC, the type, 2 bytes of
     * flags and a 2-byte total size. The CRC32 is taken over everything after the first two bytes,
     * 5 + rest.length bytes, and its low 16 bits are written at offset 0. For the last block the
     * size is 7 and the CRC covers 5 bytes.
     */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest) {
        final java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(7 + rest.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
        final CRC32 crc = new CRC32();
        crc.update(h.array(), 2, 5 + rest.length);
        h.putShort(0, (short) crc.getValue());
        out.write(h.array(), 0, h.capacity());
    }

    /**
     * Both archive formats must give 4 pages whose widths rise 10, 20, 30, 40, which proves
     * natural order. Each must also draw, and turn on a tap near the top right.
     */
    @Test
    public void comicsOpenWithTheirPagesInNaturalOrder() throws Exception {
        for (Book book : new Book[] { cbz(), cbr() }) {
            final PluginView view = open(book).get().getReadingView();
            assertEquals(4, (int) view.getPageCount());
            for (int i = 0; i < 4; ++i) {
                assertEquals(10 * (i + 1), Math.round(view.getDocument().getPageSize(i).width));
            }
            assertTrue(inkedPixels(view) > 50);
            tap(view, view.getWidth() * 0.9f, 5);
            assertEquals(1, view.getCurPageNo());
        }
    }

    /**
     * Every book must yield a cover bitmap; the assertion message names the book that has none.
     * The book info screen must show the PDF's subject as the summary of its last preference.
     */
    @Test
    public void pdfAndComicBooksHaveCoversInTheLibrary() throws Exception {
        for (Book book : new Book[] { pdf("sea.pdf", null), cbz(), cbr() }) {
            assertNotNull(book.getTitle(), BookCovers.findCover(book, context).load().bitmap);
        }
        final Book sea = pdf("sea.pdf", null);
        assertEquals("Sea Pages", sea.getTitle());
        // The book info screen shows the PDF's subject as its description.
        final Intent info = IntentAction.BOOK_INFO.createIntent(context);
        BookIntents.putBook(info, sea);
        final EditBookInfoActivity activity = Robolectric.buildActivity(EditBookInfoActivity.class, info).setup().get();
        final PreferenceScreen screen = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0)).getPreferenceScreen();
        assertEquals("Charts of the bay", screen.getPreference(screen.getPreferenceCount() - 1).getSummary());
    }
}
