package org.zenvovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AlertDialog;

import app.list.PageDirection;
import app.main.StringRes;
import app.selection.PageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.TestState;
import org.zenvovel.library.ProviderLibrary;

/**
 * The reading screen's options menu and the actions it runs, on an opened test book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReaderActionsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        TestState.reset(context);
    }

    // Opens tales.fb2 through the library intent, as ReadingScreenTest does.
    private FBReaderTextActivity open() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/books/tales.fb2")) {
            return open(in.readAllBytes());
        }
    }

    // A book of many full pages: sixty paragraphs of sixty words.
    private FBReaderTextActivity openLongBook() throws Exception {
        final StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description>"
                + "<title-info><book-title>Long</book-title></title-info></description><body><section>");
        for (int p = 0; p < 60; ++p) {
            text.append("<p>");
            for (int w = 0; w < 60; ++w) {
                text.append("word").append(p).append('x').append(w).append(' ');
            }
            text.append("</p>");
        }
        return open(text.append("</section></body></FictionBook>").toString().getBytes("utf-8"));
    }

    private FBReaderTextActivity open(byte[] content) throws Exception {
        final File file = new File(context.getFilesDir(), "book.fb2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return ReadingScreen.open(context, ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file))).get();
    }

    // The options menu, built and prepared as the system does (the screen has no action bar
    // that would build it on invalidateOptionsMenu).
    private static Menu menu(FBReaderTextActivity activity) {
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
        final Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private MenuItem item(Menu menu, int titleRes) {
        final String title = context.getString(titleRes);
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
            if (item.hasSubMenu()) {
                final MenuItem child = item(item.getSubMenu(), titleRes);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    // Selects the item, and draws the screen while the page-turn animation plays.
    private static void select(FBReaderTextActivity activity, MenuItem item) {
        assertTrue(activity.onOptionsItemSelected(item));
        final android.view.View screen = activity.getWindow().getDecorView();
        final android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; ++i) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        ReadingScreen.settle();
    }

    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                final EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int wordsOnPage(FBReaderTextActivity activity) {
        return ReadingScreen.pageText(activity).trim().split("\\s+").length;
    }

    @Test
    public void theMenuShowsTheRegisteredItemsOnly() throws Exception {
        final Menu menu = menu(open());
        for (int shown : new int[] { StringRes.menuIncreaseFont, StringRes.menuToc, StringRes.menuGotoPageNumber,
                StringRes.menuScreenOrientation, StringRes.menuScreenOrientationLandscape }) {
            assertTrue(context.getString(shown), item(menu, shown).isVisible());
        }
        for (int hidden : new int[] { StringRes.menuNight, StringRes.menuDay, StringRes.menuWhatsNew }) {
            final MenuItem item = item(menu, hidden);
            assertTrue(context.getString(hidden), item == null || !item.isVisible());
        }
        assertEquals(null, item(menu, StringRes.menuCancel));
    }

    @Test
    public void increaseFontAddsTwoAndFitsFewerWords() throws Exception {
        final FBReaderTextActivity activity = openLongBook();
        final int size = activity.getReadingView().getBaseStyle().fontSizeOption.getValue();
        final int words = wordsOnPage(activity);
        select(activity, item(menu(activity), StringRes.menuIncreaseFont));
        assertEquals(size + 2, activity.getReadingView().getBaseStyle().fontSizeOption.getValue());
        assertTrue(words + " -> " + wordsOnPage(activity), wordsOnPage(activity) < words);
    }

    @Test
    public void anOrientationItemSetsTheOrientationAndIsChecked() throws Exception {
        final FBReaderTextActivity activity = open();
        select(activity, item(menu(activity), StringRes.menuScreenOrientationLandscape));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        final Menu menu = menu(activity);
        assertTrue(item(menu, StringRes.menuScreenOrientationLandscape).isChecked());
        assertFalse(item(menu, StringRes.menuScreenOrientationPortrait).isChecked());
    }

    @Test
    public void goToPageMovesToTheEnteredPage() throws Exception {
        final FBReaderTextActivity activity = openLongBook();
        final PageView page = activity.getReadingView().mainView;
        assertTrue(page.getAnimator(true).pageCount >= 3);
        // Page numbers are estimated from the first page's length; page 3 begins at twice it.
        final int third = 2 * page.getPageLength(PageDirection.current);
        select(activity, item(menu(activity), StringRes.menuGotoPageNumber));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final EditText input = editText(dialog.getWindow().getDecorView());
        assertEquals("1", input.getText().toString());
        input.setText("3");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ReadingScreen.settle();
        // The view opens at the start of the paragraph that holds that offset.
        assertTrue(page.getStartOffset(PageDirection.current) <= third);
        assertTrue(third < page.getPageLength(PageDirection.current));
    }

    @Test
    public void exitFinishesTheActivityInTheMainView() throws Exception {
        final FBReaderTextActivity activity = open();
        assertTrue(activity.getReadingView().isMainView());
        activity.actions.run("exit");
        assertTrue(activity.isFinishing());
    }
}
