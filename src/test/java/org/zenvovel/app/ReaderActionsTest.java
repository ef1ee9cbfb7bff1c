/*
 * Robolectric tests that open a book in the reading activity and drive it through its options
 * menu, toolbar, keys and named actions, then check the page text, dialogs, started activities and
 * results that follow. Each test first clears the app's singletons and caches, and open writes the
 * book bytes to a file and keeps the activity's controller in a field, so later steps can pause
 * the same activity, resume it or hand it new intents. Screens reached from the reader are built
 * by hand from the intent it recorded, and their result or next intent is fed back to the reader,
 * which is then drawn until its page settles.
 */
package org.zenvovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import app.list.PageDirection;
import app.main.StringRes;
import app.selection.PageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.geometerplus.zlibrary.ui.android.error.BugReportActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.zenvovel.TestState;
import org.zenvovel.app.bookmark.BookmarksActivity;
import org.zenvovel.common.UpdateChecker;
import org.zenvovel.app.toc.TableOfContentsActivity;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.prefs.PreferencesActivity;
import position.TextPosition;
import updates.UpdateService;

/**
 * The reading screen's options menu and the actions it runs, on an opened test book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReaderActionsTest {
    /**
     * The Robolectric application, new for each test; it supplies the files directory for the
     * book, the strings that menu items are matched by, and the library.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each call of open(byte[]) and null before it; the bookmarks, search and contents
     * tests deliver intents through it to the same reader they opened.
     */
    private ActivityController<FBReaderTextActivity> controller;

    @Before
    public void start() throws Exception {
        // Must run before any book is opened: without it, the library, settings and styles left by
        // an earlier test would shape this test's reader.
        TestState.reset(context);
    }

    // Opens tales.fb2 through the library intent, as ReadingScreenTest does.
    private FBReaderTextActivity open() throws Exception {
        // The stream is closed by the try block once all its bytes have been read and handed on.
        try (InputStream in = getClass().getResourceAsStream("/books/tales.fb2")) {
            return open(in.readAllBytes());
        }
    }

    // A book of many full pages: sixty paragraphs of sixty words.
    private FBReaderTextActivity openLongBook() throws Exception {
        // An empty sectionBreak makes the check in the loop false, so the book gets one untitled
        // section.
        return openLongBook("");
    }

    // The same, each 20 paragraphs a titled chapter when sectionBreak is a title.
    private FBReaderTextActivity openLongBook(String sectionBreak) throws Exception {
        // With "Chapter " the loop titles paragraphs 0, 20 and 40 as "Chapter 0", "Chapter 1" and
        // "Chapter 2", closing the previous section before the last two, so the book has three
        // sections.
        final StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description>"
                + "<title-info><book-title>Long</book-title></title-info></description><body><section>");
        for (int p = 0; p < 60; ++p) {
            if (p % 20 == 0 && !sectionBreak.isEmpty()) {
                text.append(p > 0 ? "</section><section>" : "").append("<title><p>").append(sectionBreak).append(p / 20).append("</p></title>");
            }
            text.append("<p>");
            // Each word is "word", the paragraph, "x" and its index, e.g. paragraph 10 word 7
            // gives "word10x7"; every word is unique, so a page's text shows where in the book it
            // is.
            for (int w = 0; w < 60; ++w) {
                text.append("word").append(p).append('x').append(w).append(' ');
            }
            text.append("</p>");
        }
        // The last section is closed here, after the loop.
        return open(text.append("</section></body></FictionBook>").toString().getBytes("utf-8"));
    }

    private FBReaderTextActivity open(byte[] content) throws Exception {
        // The same file name on each call, so a second book in one test overwrites the first.
        final File file = new File(context.getFilesDir(), "book.fb2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // The book is looked up through the library by its file URI, and the controller is kept so
        // the tests can reach the same activity later.
        controller = ReadingScreen.open(context, ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file)));
        return controller.get();
    }

    // The options menu, built and prepared as the system does for the Menu key.
    private static Menu menu(FBReaderTextActivity activity) {
        // The item states are read from the options menu the shadow keeps for the activity, then
        // prepared as the system would, so visibility and checks reflect onPrepareOptionsMenu.
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
        final Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Depth-first search by title: a top-level match wins before its submenu is searched, and null
     * is returned when no item has the title, which lets callers tell an absent item from a hidden
     * one.
     */
    private MenuItem item(Menu menu, int titleRes) {
        final String title = context.getString(titleRes);
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem item = menu.getItem(i);
            // String.valueOf turns the item's CharSequence title into a String so it can be
            // compared with the resource string.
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
        // The activity must report the item as handled.
        assertTrue(activity.onOptionsItemSelected(item));
        final android.view.View screen = activity.getWindow().getDecorView();
        final android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Twenty steps of 100 ms give two seconds of looper time, each followed by a draw of the
        // whole window.
        for (int i = 0; i < 20; ++i) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        ReadingScreen.settle();
    }

    /**
     * Returns the first EditText found depth-first in the view tree, or null when there is none.
     */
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
        // Splits on runs of whitespace after trimming; an empty page still counts as 1, since
        // splitting "" gives one empty string.
        return ReadingScreen.pageText(activity).trim().split("\\s+").length;
    }

    @Test
    public void theMenuShowsTheRegisteredItemsOnly() throws Exception {
        // Items that should show must exist, or item() returns null and the test fails; hidden
        // ones may be absent or invisible.
        final Menu menu = menu(open());
        for (int shown : new int[] { StringRes.menuIncreaseFont, StringRes.menuToc, StringRes.menuGotoPageNumber,
                StringRes.menuScreenOrientation, StringRes.menuScreenOrientationLandscape, StringRes.menuNight }) {
            // The item's title is the failure message, so a failure names the item.
            assertTrue(context.getString(shown), item(menu, shown).isVisible());
        }
        for (int hidden : new int[] { StringRes.menuDay, StringRes.menuWhatsNew }) {
            final MenuItem item = item(menu, hidden);
            assertTrue(context.getString(hidden), item == null || !item.isVisible());
        }
        // The cancel item must not be in the menu at all, neither visible nor hidden.
        assertEquals(null, item(menu, StringRes.menuCancel));
    }

    @Test
    public void increaseFontAddsTwoAndFitsFewerWords() throws Exception {
        // The long book fills the page, so a larger font must push words off it.
        final FBReaderTextActivity activity = openLongBook();
        final int size = activity.getReadingView().getBaseStyle().fontSizeOption.getValue();
        final int words = wordsOnPage(activity);
        select(activity, item(menu(activity), StringRes.menuIncreaseFont));
        // Increase font raises the font size option by exactly 2.
        assertEquals(size + 2, activity.getReadingView().getBaseStyle().fontSizeOption.getValue());
        // The message shows the word counts before and after.
        assertTrue(words + " -> " + wordsOnPage(activity), wordsOnPage(activity) < words);
    }

    @Test
    public void anOrientationItemSetsTheOrientationAndIsChecked() throws Exception {
        final FBReaderTextActivity activity = open();
        select(activity, item(menu(activity), StringRes.menuScreenOrientationLandscape));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The menu is built and prepared again, so the check states come from the new orientation.
        final Menu menu = menu(activity);
        assertTrue(item(menu, StringRes.menuScreenOrientationLandscape).isChecked());
        assertFalse(item(menu, StringRes.menuScreenOrientationPortrait).isChecked());
    }

    @Test
    public void goToPageMovesToTheEnteredPage() throws Exception {
        final FBReaderTextActivity activity = openLongBook();
        final PageView page = activity.getReadingView().mainView;
        // At least three pages are needed for page 3 to be a valid entry.
        assertTrue(page.getPagePosition(true).pageCount >= 3);
        select(activity, item(menu(activity), StringRes.menuGotoPageNumber));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final EditText input = editText(dialog.getWindow().getDecorView());
        // The dialog is prefilled with the current page, 1 on a freshly opened book.
        assertEquals("1", input.getText().toString());
        input.setText("3");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ReadingScreen.settle();
        assertEquals(3, page.getPagePosition(true).currentPage);
    }

    @Test
    public void dPadRightTurnsThePageWhereNoLinkIsInTheWay() throws Exception {
        final FBReaderTextActivity activity = openLongBook();
        // Both halves of the key press are sent, as a real key does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        ReadingScreen.drawWhileTurning(activity);
        // One turn from page 1 leads to page 2.
        assertEquals(2, activity.getReadingView().mainView.getPagePosition(true).currentPage);
    }

    @Test
    public void exitFinishesTheActivityInTheMainView() throws Exception {
        final FBReaderTextActivity activity = open();
        assertTrue(activity.getReadingView().isMainView());
        // The action is run by its name, as the menu would run it.
        activity.actions.run("exit");
        assertTrue(activity.isFinishing());
    }

    private static int paragraph(FBReaderTextActivity activity) {
        return activity.getReadingView().mainView.getCursor().getParagraphIndex();
    }

    @Test
    public void theBookmarksScreenReturnsABookmarkAndThePageJumps() throws Exception {
        final FBReaderTextActivity activity = openLongBook();
        // A bookmark is made at paragraph 30, then the reader goes back to paragraph 0, so only
        // the jump can bring it to 30.
        activity.getReadingView().setMainPosition(new TextPosition(30, 0, 0));
        ProviderLibrary.getInstance(context).saveBookmark(activity.getReadingView().createBookmark(80, true));
        activity.getReadingView().setMainPosition(new TextPosition(0, 0, 0));
        assertTrue(activity.actions.run("bookmarks"));
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        // The bookmarks screen is built from the intent the reader started, as the system would
        // start it.
        final BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
        final ListView list = (ListView) ((ViewGroup) bookmarks.findViewById(android.R.id.content)).getChildAt(0);
        // The current position is offered first, for adding.
        assertEquals(2, list.getCount());
        // Position 1 is therefore the bookmark saved above.
        shadowOf(list).performItemClick(1);
        // The intent the bookmarks screen starts reaches the reader as a new intent, with pause
        // and resume around it as the system does for a running activity.
        controller.pause().newIntent(shadowOf(bookmarks).getNextStartedActivity()).resume();
        ReadingScreen.drawWhileTurning(activity);
        assertEquals(30, paragraph(activity));
    }

    @Test
    public void theContentsScreenReturnsAChapterAndThePageJumps() throws Exception {
        final FBReaderTextActivity activity = openLongBook("Chapter ");
        assertTrue(activity.actions.run("toc"));
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The test expects the contents screen to be requested with code 25.
        assertEquals(25, request.requestCode);
        // A copy of the intent is given to the contents screen; the request's own intent is passed
        // back with the result below.
        final TableOfContentsActivity toc = Robolectric.buildActivity(TableOfContentsActivity.class, new Intent(request.intent)).setup().get();
        final ListView list = (ListView) ((ViewGroup) toc.findViewById(android.R.id.content)).getChildAt(0);
        // One entry per section: three for the book built with "Chapter " titles.
        assertEquals(3, list.getCount());
        // Entry 2 is the third section, titled "Chapter 2".
        assertTrue(String.valueOf(list.getItemAtPosition(2)).startsWith("Chapter 2"));
        // Tapping an entry is expected to finish the contents screen with a result.
        shadowOf(list).performItemClick(2);
        assertTrue(toc.isFinishing());
        // The contents screen's result code and intent are handed to the reader, as the system
        // does when it returns.
        shadowOf(activity).receiveResult(request.intent, shadowOf(toc).getResultCode(), shadowOf(toc).getResultIntent());
        ReadingScreen.drawWhileTurning(activity);
        assertTrue(ReadingScreen.pageText(activity).startsWith("Chapter 2"));
    }

    @Test
    public void searchFindsAndStepsThroughTheHits() throws Exception {
        final FBReaderTextActivity activity = openLongBook();
        assertTrue(activity.actions.run("search"));
        // The system's search entry answers with a SEARCH intent: a hit in the paragraphs of word0, word10 ... word50.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "0X7 word"));
        ReadingScreen.drawWhileTurning(activity);
        final View panel = activity.findViewById(org.zenvovel.R.id.text_search_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The test expects a match that ignores case and spans two words: "word0x7 word0x8"
        // contains "0x7 word".
        assertTrue(ReadingScreen.pageText(activity).contains("word0x7"));
        final int first = paragraph(activity);
        // At the first hit there is nothing earlier to go back to.
        assertFalse(panel.findViewById(org.zenvovel.R.id.text_search_backward).isEnabled());
        panel.findViewById(org.zenvovel.R.id.text_search_forward).performClick();
        ReadingScreen.drawWhileTurning(activity);
        // Pages begin at a line: the one that holds the hit.
        assertTrue(ReadingScreen.pageText(activity).contains("word10x7"));
        // "word0x7" is not part of "word10x7", so this shows the first hit's line has left the
        // page.
        assertFalse(ReadingScreen.pageText(activity).contains("word0x7"));
        panel.findViewById(org.zenvovel.R.id.text_search_backward).performClick();
        ReadingScreen.drawWhileTurning(activity);
        // Going back lands on the paragraph of the first hit.
        assertEquals(first, paragraph(activity));
        panel.findViewById(org.zenvovel.R.id.text_search_finish).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void shareSendsTheBooksContentUri() throws Exception {
        final FBReaderTextActivity activity = open();
        // Before Android Q a copy of the book file is served by the app's FileProvider.
        final int sdk = Build.VERSION.SDK_INT;
        // The reader sees API 28 during the share; the finally block restores the real value even
        // if the action or the wait fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Intent sent;
        try {
            assertTrue(activity.actions.run("shareBook"));
            // The intent may be started from another thread, so the main looper is run until it is
            // there.
            sent = TestState.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        final Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The test expects this FileProvider authority.
        assertEquals("org.zenvovel.files", uri.getAuthority());
    }

    @Test
    public void aChangedPreferenceIsAppliedByTheReadingScreen() throws Exception {
        final FBReaderTextActivity activity = openLongBook();
        final int words = wordsOnPage(activity);
        assertTrue(activity.actions.run("preferences"));
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The test expects the preferences screen to be requested with code 21.
        assertEquals(21, request.requestCode);
        final PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, new Intent(request.intent)).setup().get();
        final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) preferences.getSupportFragmentManager().getFragments().get(0);
        // The font size preference is found by this key.
        final SeekBarPreference size = fragment.findPreference("BaseStyle.fontSizeOption");
        // Six steps larger than the current size, enough to fit fewer words.
        size.setValue(size.getValue() + 6);
        preferences.finish();
        // Only the result code is handed back; the reader is expected to pick up the changed
        // option itself.
        shadowOf(activity).receiveResult(request.intent, shadowOf(preferences).getResultCode(), null);
        ReadingScreen.drawWhileTurning(activity);
        assertTrue(words + " -> " + wordsOnPage(activity), wordsOnPage(activity) < words);
    }

    @Test
    public void backFromASettingsGroupShowsTheGroupsAgain() {
        // The preferences screen is opened on its own, without a reader.
        final PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) preferences.getSupportFragmentManager().getFragments().get(0);
        final PreferenceScreen groups = fragment.getPreferenceScreen();
        // Opening the "options" group replaces the fragment's screen.
        groups.findPreference("options").performClick();
        assertNotSame(groups, fragment.getPreferenceScreen());
        // The first back returns to the screen of groups without finishing; the second finishes
        // the activity.
        preferences.getOnBackPressedDispatcher().onBackPressed();
        assertSame(groups, fragment.getPreferenceScreen());
        assertFalse(preferences.isFinishing());
        preferences.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(preferences.isFinishing());
    }

    @Test
    public void theCrashHandlerStartsTheBugReportScreen() throws Exception {
        final FBReaderTextActivity activity = open();
        // Robolectric now checks that each started activity resolves in the manifest.
        shadowOf(activity.getApplication()).checkActivities(true);
        final SecurityManager security = System.getSecurityManager();
        // The handler ends the process after starting the report; here the exit is refused.
        System.setSecurityManager(new SecurityManager() {
            // All other permission checks pass, so restoring the earlier security manager below
            // still works.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The exit becomes an exception that carries its status.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The handler is called directly on the test thread with a new exception.
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken"));
        } catch (SecurityException e) {
            // The test expects the handler to exit with status 10.
            assertEquals("exit 10", e.getMessage());
        } finally {
            System.setSecurityManager(security);
        }
        final Intent report = shadowOf(activity).getNextStartedActivity();
        final BugReportActivity bug = Robolectric.buildActivity(BugReportActivity.class, report).setup().get();
        // The trace is expected in the first child of the content view's first child.
        final TextView trace = (TextView) ((ViewGroup) ((ViewGroup) bug.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(trace.getText().toString().contains("IllegalStateException: broken"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStoreItemOpensTheLinkTheUpdateServiceSends() throws Exception {
        // TestState.reset does not clear this singleton, so it is cleared here before the service
        // address is set.
        final java.lang.reflect.Field instance = UpdateChecker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The address is stored before the book opens, so the checker made on opening uses the
        // local service.
        UpdateChecker.serviceUrlOption(context).setValue(UpdateService.start());
        final FBReaderTextActivity activity = open();
        // The action is enabled only once the service has answered.
        TestState.waitFor(() -> activity.actions.isEnabled("openReadino"));
        assertTrue(activity.actions.run("openReadino"));
        final Intent view = TestState.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("market://details?id=org.zenvovel.premium&from=apk&utm_source=bookapp_android&utm_medium=app&utm_content=menu",
                view.getDataString());
    }

    @Test
    public void thePluginsDialogOpensTheStoreEntryOfTheTappedPlugin() throws Exception {
        final FBReaderTextActivity activity = open();
        assertTrue(activity.actions.run("plugins"));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is premium here (the store refuses every licence): PDF, comic book and DjVu are offered.
        assertEquals(3, dialog.getListView().getCount());
        // Position 2 is the last of the three plugins.
        shadowOf(dialog.getListView()).performItemClick(2);
        assertEquals("market://details?id=org.geometerplus.fbreader.plugin.djvu", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // A tap on the word at the middle of the page.
    private static void tapCentre(FBReaderTextActivity activity) {
        final View view = activity.getReadingView();
        // SelectionTest.find returns a hit matching the test, here one whose bottom is at or below
        // half the height and whose centre is right of half the width.
        SelectionTest.tap(activity, SelectionTest.find(activity,
                h -> h.bounds.bottom >= view.getHeight() / 2 && h.bounds.centerX() >= view.getWidth() / 2));
    }

    @Test
    public void aCentreTapShowsTheActionBarWithTheMenuAndASecondHidesIt() throws Exception {
        final FBReaderTextActivity activity = openLongBook();
        // Four turns move off the first page, as the next assertion checks.
        for (int i = 0; i < 4; ++i) {
            activity.actions.run("nextPage");
            ReadingScreen.drawWhileTurning(activity);
        }
        assertTrue(activity.getReadingView().mainView.isMovable(PageDirection.previous));
        // The action bar is hidden before the first tap.
        assertFalse(activity.getSupportActionBar().isShowing());
        tapCentre(activity);
        assertTrue(activity.getSupportActionBar().isShowing());
        // The toolbar's menu holds the same items as the options menu.
        final Menu bar = ((androidx.appcompat.widget.Toolbar) activity.findViewById(org.zenvovel.R.id.toolbar)).getMenu();
        assertTrue(item(bar, StringRes.menuToc).isVisible());
        assertTrue(item(bar, StringRes.menuGotoPageNumber).isVisible());
        tapCentre(activity);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void backAfterAFootnoteReturnsToThePage() throws Exception {
        // Set before opening, so the settings made fresh by reset take this mode; the tap then
        // leaves the main view.
        app.settings.NavigationSettings.getInstance(context).showFootnoteToast.setValue(app.settings.NavigationSettings.FootnoteToastMode.never);
        final FBReaderTextActivity activity = open();
        final String page = ReadingScreen.pageText(activity);
        // The first hit that carries a link.
        SelectionTest.tap(activity, SelectionTest.find(activity, h -> h.link != null));
        assertFalse(activity.getReadingView().isMainView());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ReadingScreen.settle();
        assertTrue(activity.getReadingView().isMainView());
        assertFalse(activity.isFinishing());
        // The page is the same one that was shown before the link was tapped.
        assertEquals(page, ReadingScreen.pageText(activity));
    }

    // The colour of the page's left margin, drawn as the screen shows it.
    private static int marginColour(FBReaderTextActivity activity) {
        final View view = activity.getReadingView();
        final android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // The pixel one column in from the left edge, halfway down the view.
        return bitmap.getPixel(1, view.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nightPaintsThePageDarkAndDayLight() throws Exception {
        final FBReaderTextActivity activity = open();
        assertEquals(Color.WHITE, marginColour(activity));
        // The toolbar's menu, prepared again after each item's action.
        final Menu bar = ((androidx.appcompat.widget.Toolbar) activity.findViewById(org.zenvovel.R.id.toolbar)).getMenu();
        select(activity, item(bar, StringRes.menuNight));
        assertEquals(Color.BLACK, marginColour(activity));
        // With night mode on, the night item is hidden.
        assertFalse(item(bar, StringRes.menuNight).isVisible());
        select(activity, item(bar, StringRes.menuDay));
        assertEquals(Color.WHITE, marginColour(activity));
    }
}
