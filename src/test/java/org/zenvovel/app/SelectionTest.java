/*
 * Robolectric tests of what touches do on an opened book: long-press selection and sliding, the
 * selection panel's copy, bookmark, share and translate buttons, and taps on images, links,
 * footnotes and videos. They also cover the left-edge brightness slide and a copy allowance
 * enforced through a shadowed DRM helper. Targets are found with find, which walks the page's hit
 * elements through PageView selection. Touches are then sent at the centre of a hit's bounds
 * through dispatchTouchEvent, with the main looper idled so timeouts fire. The translation tests
 * first point the translator settings at the server TranslationServer.start returns.
 */
package org.zenvovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zenvovel.app.ReadingScreen.settle;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.util.concurrent.TimeUnit;

import app.list.Direction;
import app.res.InfoViewIds;
import app.selection.HitElement;
import app.selection.PageView;
import entry.ImageEntry;
import entry.MapEntry;
import entry.TitleEntry;
import app.settings.NavigationSettings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.zenvovel.app.image.ImageViewActivity;
import org.zenvovel.prefs.PreferencesActivity;
import org.zenvovel.text.lcp.DRMInfo;
import translation.TranslationPlugin;
import translation.TranslationServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.TestState;
import org.zenvovel.book.Book;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.BookmarkQuery;
import org.zenvovel.library.ProviderLibrary;

/**
 * Long press selection, the selection panel's actions, the actions on tapped elements and the
 * hints, on an opened test book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SelectionTest {
    /**
     * Application context shared by book setup, the clipboard, the library and the settings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Runs before every test; the shadow's static count is reset separately in its own test.
        TestState.reset(context);
    }

    /**
     * Copies the bundled /books/<name> resource into getFilesDir under the same name and returns
     * the library's Book for that file.
     */
    private Book addBook(String name) throws Exception {
        final File file = new File(context.getFilesDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/books/" + name); FileOutputStream out = new FileOutputStream(file)) {
            out.write(in.readAllBytes());
        }
        return ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file));
    }

    private FBReaderTextActivity open(String name) throws Exception {
        return ReadingScreen.open(context, addBook(name)).get();
    }

    // The first element of the page the filter accepts.
    static HitElement find(FBReaderTextActivity activity, HitElement.Filter filter) {
        // Clearing the selection first makes the search start at the start of the page. Each hit
        // found is then selected, so the next findNextElement call goes on after it. The loop ends
        // at the first hit the filter accepts, or with null once the page has no more elements.
        // The final select(null) leaves no selection behind for the gesture that follows.
        final PageView page = activity.getReadingView().mainView;
        HitElement hit;
        page.select(null);
        do {
            hit = page.findNextElement(Direction.leftToRight, h -> true);
            page.select(hit);
        } while (hit != null && !filter.matches(hit));
        page.select(null);
        return hit;
    }

    static HitElement word(FBReaderTextActivity activity, String word) {
        // Matches elements whose TitleEntry title equals the word exactly, so "cold" finds the
        // word alone and not one with punctuation attached.
        return find(activity, h -> h.element instanceof TitleEntry && word.equals(((TitleEntry) h.element).title));
    }

    /**
     * All pieces of one gesture share the same down time, so the view treats them as one stroke.
     * The event is recycled once dispatched.
     */
    private static void touch(View view, long down, int action, HitElement hit) {
        final MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, hit.bounds.centerX(), hit.bounds.centerY(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // Presses the element until the long press fires, slides to the last one given, and lifts the finger.
    static void longPress(FBReaderTextActivity activity, HitElement hit, HitElement... to) {
        // The press idles past the long-press timeout by 100 ms so the long press fires before any
        // move. Each later element becomes hit, so the lift lands on the last one; with no extra
        // elements it lands where the press began.
        final View view = activity.getReadingView();
        final long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, hit);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        for (HitElement next : to) {
            touch(view, down, MotionEvent.ACTION_MOVE, hit = next);
        }
        touch(view, down, MotionEvent.ACTION_UP, hit);
        settle();
    }

    static void tap(FBReaderTextActivity activity, HitElement hit) {
        final View view = activity.getReadingView();
        final long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, hit);
        // 50 ms between down and up keeps the gesture a tap, not a long press.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        touch(view, down, MotionEvent.ACTION_UP, hit);
        settle();
    }

    /**
     * Fails if the button is not shown, such as when the selection panel did not open.
     */
    static void click(FBReaderTextActivity activity, int id) {
        final View button = activity.findViewById(id);
        assertTrue(button.isShown());
        button.performClick();
        settle();
    }

    @Test
    public void aLongPressedWordIsCopied() throws Exception {
        final FBReaderTextActivity activity = open("tales.fb2");
        longPress(activity, word(activity, "cold"));
        assertEquals("cold", activity.getReadingView().getSelection().getText());
        click(activity, InfoViewIds.copy);
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cold", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aSelectionIsExtendedBySliding() throws Exception {
        final FBReaderTextActivity activity = open("tales.fb2");
        // The slide runs from the title's "One" into the first paragraph, so the selected text
        // crosses the line break: "One\nThe cold".
        longPress(activity, word(activity, "One"), word(activity, "cold"));
        assertEquals("One\nThe cold", activity.getReadingView().getSelection().getText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSelectionIsBookmarked() throws Exception {
        final FBReaderTextActivity activity = open("tales.fb2");
        longPress(activity, word(activity, "wind"));
        // ReadingScreen.tap waits until the panel's bookmark button is laid out and shown before
        // tapping.
        ReadingScreen.tap(activity, activity.findViewById(InfoViewIds.bookmark));
        // Looks up at most 10 bookmarks of the opened book; exactly one, with the selected word,
        // must exist.
        final List<Bookmark> bookmarks = ProviderLibrary.getInstance(context).listBookmarks(new BookmarkQuery(activity.getReadingView().getBook(), 10));
        assertEquals(1, bookmarks.size());
        assertEquals("wind", bookmarks.get(0).getText());
    }

    @Test
    public void aSelectionIsShared() throws Exception {
        final FBReaderTextActivity activity = open("tales.fb2");
        longPress(activity, word(activity, "wind"));
        click(activity, InfoViewIds.share);
        // The started intent is a chooser wrapping the SEND intent in EXTRA_INTENT.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("wind", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Points the Google translator at the local stand-in and translates into German.
    private static TranslationPlugin.Settings translator(TranslationPlugin.TranslateMode mode) throws Exception {
        // Configures the first translator in the list: its server, target language "de" and the
        // given mode. It returns the settings so the caller can change them again later.
        final TranslationPlugin.Settings settings = TranslationPlugin.getInstance(RuntimeEnvironment.getApplication()).getTranslators().get(0).settings;
        settings.serverOption.setValue(TranslationServer.start());
        settings.targetLanguageOption.setValue("de");
        settings.modeOption.setValue(mode);
        return settings;
    }

    // Waits for the translator's notice with that text.
    private static boolean notice(FBReaderTextActivity activity, String text) throws InterruptedException {
        // The list is reused across polls; findViewsWithText adds any view showing the text, and
        // the method returns whatever waitFor reports.
        final java.util.ArrayList<View> found = new java.util.ArrayList<>();
        return TestState.waitFor(() -> {
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    @Test
    public void aSelectedWordIsTranslated() throws Exception {
        translator(TranslationPlugin.TranslateMode.onError);
        final FBReaderTextActivity activity = open("tales.fb2");
        longPress(activity, word(activity, "cold"));
        click(activity, InfoViewIds.translate);
        assertTrue(notice(activity, "kalt"));
    }

    @Test
    public void aTranslationErrorIsShownOrHandedOn() throws Exception {
        // A tapped word goes to the dictionary action. In ask mode a failed translation shows a
        // notice; after switching to onError the same tap hands the word to an outside app
        // instead.
        NavigationSettings.getInstance(context).wordTappingAction.setValue(NavigationSettings.WordTappingMode.openDictionary);
        translator(TranslationPlugin.TranslateMode.ask);
        final FBReaderTextActivity activity = open("tales.fb2");
        final HitElement came = word(activity, "came");
        // The long press picks the word; a tap on it translates it.
        longPress(activity, came);
        tap(activity, came);
        assertTrue(notice(activity, "No translation for \"came\""));

        translator(TranslationPlugin.TranslateMode.onError);
        tap(activity, came);
        // Polls until an activity start has been recorded, then checks the target package and the
        // word passed as EXTRA_TEXT.
        final Intent handOff = TestState.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("com.google.android.apps.translate", handOff.getComponent().getPackageName());
        assertEquals("came", handOff.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theTranslatorAndTargetLanguageChosenInThePreferencesAreUsedByTheNextTranslation() throws Exception {
        // The second translator; its name is also the prefix of its preference keys.
        final TranslationPlugin.Translator deepl = TranslationPlugin.getInstance(context).getTranslators().get(1);
        deepl.settings.serverOption.setValue(TranslationServer.start());
        // The translator and language are changed through the preference screen's widgets. The
        // next translation must therefore read them from the settings, not from values the test
        // set directly.
        final PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        final androidx.preference.PreferenceFragmentCompat fragment =
                (androidx.preference.PreferenceFragmentCompat) preferences.getSupportFragmentManager().getFragments().get(0);
        ((androidx.preference.ListPreference) fragment.findPreference("TranslationPlugin.translator")).setValue(deepl.name);
        ((androidx.preference.EditTextPreference) fragment.findPreference(deepl.name + ".targetLanguageOption")).setText("fr");
        final FBReaderTextActivity activity = open("tales.fb2");
        longPress(activity, word(activity, "cold"));
        click(activity, InfoViewIds.translate);
        assertTrue(notice(activity, "froid"));
    }

    @Test
    public void aTappedImageOpensInTheViewer() throws Exception {
        final FBReaderTextActivity activity = open("tales.fb2");
        // The image is first long-pressed so that the following tap acts on it.
        final HitElement image = find(activity, h -> h.element instanceof ImageEntry);
        longPress(activity, image);
        tap(activity, image);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer gets the image described as JSON under this extra.
        assertNotNull(intent.getStringExtra("fbreader.imageview.json"));
    }

    @Test
    public void anInternalLinkJumps() throws Exception {
        final FBReaderTextActivity activity = open("harbour.epub");
        // Taps the first element on the page that carries a link; in this book it leads to the
        // chapter starting "The Storm".
        tap(activity, find(activity, h -> h.link != null));
        assertTrue(ReadingScreen.pageText(activity).startsWith("The Storm"));
    }

    @Test
    public void aFootnoteTapShowsTheNoteInsteadOfJumping() throws Exception {
        final FBReaderTextActivity activity = open("tales.fb2");
        final String page = ReadingScreen.pageText(activity);
        tap(activity, find(activity, h -> h.link != null));
        // A footnote link shows its text in a snackbar, and the page text must stay the same.
        final TextView toast = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("1 A note on wind.", toast.getText().toString());
        assertEquals(page, ReadingScreen.pageText(activity));
    }

    /** A DRM licence that lets three more characters be copied. */
    @Implements(className = "org.zenvovel.text.lcp.DRMInfoUtil", isInAndroidSdk = false)
    public static class ShadowCopyLimit {
        /**
         * Static, so it keeps its value across tests; the test using this shadow sets it back to 3
         * first.
         */
        static int left = 3;

        @Implementation
        protected static DRMInfo info(Book book, Runnable handleError) {
            // Returns a licence built with the current left count in its fifth argument; the other
            // arguments stay fixed.
            return new DRMInfo(book, true, "LCP", 0, left, 0, 0, null, false);
        }

        @Implementation
        protected static void notifyCharsCopied(Book book, int len) {
            // Each copy lowers the allowance by the number of characters copied.
            left -= len;
        }
    }

    @Test
    @Config(shadows = ShadowCopyLimit.class)
    public void copyingStopsAtTheDrmLimit() throws Exception {
        // Restores the allowance that an earlier run of this shadow may have used up.
        ShadowCopyLimit.left = 3;
        final FBReaderTextActivity activity = open("tales.fb2");
        longPress(activity, word(activity, "cold"));
        click(activity, InfoViewIds.copy);
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "cold" has 4 characters but only 3 may be copied, so "col" reaches the clipboard and the
        // allowance drops from 3 to 0.
        assertEquals("col", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, ShadowCopyLimit.left);
    }

    @Test
    public void aSlideOnTheLeftEdgeShowsTheBrightness() throws Exception {
        final FBReaderTextActivity activity = open("tales.fb2");
        final View view = activity.getReadingView();
        final long down = SystemClock.uptimeMillis();
        // An upward slide at x = 10, near the left edge: down at y 600, moves to 500 and 300, then
        // up at 300, with 30 ms idled after each event.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            final MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], 10, step[1], 0);
            view.dispatchTouchEvent(event);
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        }
        final TextView hint = activity.findViewById(InfoViewIds.infoView);
        // The hint shows the brightness as a whole percentage, such as "42%".
        assertTrue(hint.getText().toString().matches("\\d+%"));

        // Without extra dimming a level set is read back as it was set.
        app.config.ReaderOptions.getInstance(context).extraDimming.setBoolean(false);
        // With extra dimming off, a level set to 50 reads back as 50.
        activity.getReadingView().setBrightness(50, false);
        assertEquals(50, activity.getReadingView().getScreenBrightness());
    }

    @Test
    public void aVideoOpensThroughTheLoopbackServer() throws Exception {
        // harbour.epub with a video in its first chapter.
        final File file = new File(context.getFilesDir(), "video.epub");
        // Rewrites harbour.epub entry by entry. Any entry ending in ch1.xhtml is replaced by a
        // page with a video whose source is clip.webm, and the rest are copied unchanged. Entries
        // are recreated from their names only.
        try (ZipInputStream in = new ZipInputStream(getClass().getResourceAsStream("/books/harbour.epub"));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().endsWith("ch1.xhtml") ? ("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Watch"
                        + " <video><source src=\"clip.webm\" type=\"video/webm\"/></video></p></body></html>").getBytes("utf-8") : in.readAllBytes());
            }
            // The clip's bytes are the text "frames", so the check below can tell whether the
            // served file is this one.
            out.putNextEntry(new ZipEntry("OEBPS/clip.webm"));
            out.write("frames".getBytes("utf-8"));
        }
        final FBReaderTextActivity activity = ReadingScreen.open(context, ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file))).get();
        // The video shows up on the page as a MapEntry element, and tapping it must start a
        // viewer.
        tap(activity, find(activity, h -> h.element instanceof MapEntry));
        final Intent view = TestState.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("video/webm", view.getType());
        assertEquals("127.0.0.1", view.getData().getHost());
        try (InputStream in = new java.net.URL(view.getData().toString()).openStream()) {
            assertEquals("frames", new String(in.readAllBytes(), "utf-8"));
        }
    }
}
