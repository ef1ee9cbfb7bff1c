/*
 * Drives the book editing screens under Robolectric against a ProviderLibrary: before each test
 * one FictionBook file by Anna Smith titled Anna's Diary is written and registered, and each
 * screen is started with an intent that carries that book. Edits are made through preferences,
 * list rows and dialogs, the main looper is run so queued work finishes, and results are read back
 * from the library by id rather than from the activity. Tests cover title, language, authors,
 * tags, encoding, reloading info from the file, and screens started without a book.
 */
package org.zenvovel.library.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.intent.IntentAction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.R;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.BookTagList;
import org.zenvovel.book.LabelPair;
import org.zenvovel.library.ProviderLibrary;

@RunWith(RobolectricTestRunner.class)
public class EditBookInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ProviderLibrary library;
    private Book book;

    @Before
    public void addBook() throws Exception {
        // Reset runs before getInstance, so each test starts from the state the reset leaves.
        org.zenvovel.TestState.reset(context);
        library = ProviderLibrary.getInstance(context);
        final File file = new File(new File(context.getFilesDir(), "Books"), "book.fb2");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>"
                    + "<genre>sf</genre><author><first-name>Anna</first-name><last-name>Smith</last-name></author>"
                    + "<book-title>Anna's Diary</book-title><lang>en</lang>"
                    + "</title-info></description><body><section><p>Text</p></section></body></FictionBook>").getBytes("utf-8"));
        }
        // The registered book; its id is what stored() reads back, and each screen's intent
        // carries it.
        book = library.getBookByUri(Uri.fromFile(file));
        assertNotNull(book);
    }

    /**
     * Attaches the book to the intent through BookIntents, the way the screens here receive it.
     */
    private Intent intent(Intent intent) {
        BookIntents.putBook(intent, book);
        return intent;
    }

    /**
     * setup() takes the activity through creation and resume, so its list and preferences exist
     * when the test uses them.
     */
    private <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, intent(new Intent(context, screen))).setup().get();
    }

    /**
     * Reads the book again from the library, so assertions see what was saved rather than the
     * test's own copy.
     */
    private Book stored() {
        return library.getBookById(book.getId());
    }

    /** Types text into the latest name dialog and presses OK, or presses its positive button. */
    private static void confirmLatestDialog(String text) {
        // Null skips typing, as needed for the confirmation after clickRemove; idling the main
        // looper lets the click's work finish before the test reads state.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((TextView) dialog.findViewById(R.id.tag_edit)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickRow(Activity activity, int position) {
        final ListView list = activity.findViewById(android.R.id.list);
        // Clicks the row as if tapped, passing the position as the id as well.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void clickRemove(Activity activity, int position) {
        final ListView list = activity.findViewById(android.R.id.list);
        // Gets the row view from the adapter and clicks the remove control inside it.
        list.getAdapter().getView(position, null, list).findViewById(R.id.tag_remove).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> names(List<BookTagList> tags) {
        final List<String> names = new ArrayList<>();
        for (BookTagList t : tags) {
            names.add(t.fullName);
        }
        return names;
    }

    @Test
    public void editingTheTitleSavesTheBook() {
        final Intent bookInfo = intent(IntentAction.BOOK_INFO.createIntent(context));
        // BOOK_INFO resolves to this activity through the package manager, so the intent filter is
        // part of what is tested.
        assertEquals(EditBookInfoActivity.class.getName(),
                context.getPackageManager().resolveActivity(bookInfo, 0).activityInfo.name);
        final EditBookInfoActivity activity =
                Robolectric.buildActivity(EditBookInfoActivity.class, bookInfo).setup().get();
        // Preference keys carry the editBookInfo: prefix; the title row shows the current title as
        // its summary.
        final EditTextPreference title = activity.preferenceScreen.findPreference("editBookInfo:title");
        assertEquals("Anna's Diary", title.getSummary());
        // Setting the text is enough to store it: once the looper runs, the library and the
        // summary both show the new title, while authors still read Anna Smith.
        title.setText("Bob's Diary");
        ShadowLooper.idleMainLooper();
        assertEquals("Bob's Diary", stored().getTitle());
        assertEquals("Bob's Diary", title.getSummary());
        assertEquals("Anna Smith", activity.preferenceScreen.findPreference("editBookInfo:authors").getSummary());
    }

    @Test
    public void tagsAreReplacedOnSaveOnly() {
        final List<String> before = names(stored().tags());
        // Close leaves the stored tags alone.
        EditTagsDialogActivity activity = start(EditTagsDialogActivity.class);
        // The row whose index equals the tag count is the one after the existing tags, which opens
        // a dialog for a new tag.
        clickRow(activity, before.size());
        confirmLatestDialog("poetry");
        // Close finishes without saving, so the added poetry tag never reaches the library.
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(before, names(stored().tags()));

        // Adding one and removing the first, then Save, gives the new list.
        activity = start(EditTagsDialogActivity.class);
        clickRow(activity, before.size());
        confirmLatestDialog("poetry");
        // Removing the first tag asks for confirmation, answered by the positive button without
        // typing.
        clickRemove(activity, 0);
        confirmLatestDialog(null);
        activity.findViewById(R.id.save_button).performClick();
        assertTrue(activity.isFinishing());
        // Expected: the original tags without the first, then poetry appended at the end.
        final List<String> expected = new ArrayList<>(before.subList(1, before.size()));
        expected.add("poetry");
        assertEquals(expected, names(stored().tags()));
    }

    @Test
    public void authorsAreRenamedAddedAndSaved() {
        final EditAuthorsDialogActivity activity = start(EditAuthorsDialogActivity.class);
        // Row 0 renames the only author and row 1, just past the authors, adds a new one; each
        // pair's key is the lowercase last name, brown and green.
        clickRow(activity, 0);
        confirmLatestDialog("Anna Brown");
        clickRow(activity, 1);
        confirmLatestDialog("Carl Green");
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(Arrays.asList(new LabelPair("Anna Brown", "brown"), new LabelPair("Carl Green", "green")),
                stored().authors());
    }

    @Test
    public void reloadingTheInfoRestoresTheFilesTitle() {
        // The stored title now differs from the file's, so a reload has something to restore.
        book.setTitle("Changed");
        library.saveBook(book);
        assertEquals("Changed", stored().getTitle());
        final EditBookInfoActivity activity = start(EditBookInfoActivity.class);
        // The reload menu item rereads the book file; both the stored book and the activity's copy
        // return to the title in the file.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.reload_book_info));
        ShadowLooper.idleMainLooper();
        assertEquals("Anna's Diary", stored().getTitle());
        assertEquals("Anna's Diary", activity.book.getTitle());
    }

    @Test
    public void choosingALanguageSavesIt() {
        final EditBookInfoActivity activity = start(EditBookInfoActivity.class);
        final ListPreference language = activity.preferenceScreen.findPreference("editBookInfo:language");
        // The language comes from the file's lang element, en.
        assertEquals("en", language.getValue());
        language.performClick();
        ShadowLooper.idleMainLooper();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the row for de by its index among the values and clicks it in the dialog; the
        // summary then shows the entry at that same index.
        final int position = language.findIndexOfValue("de");
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        assertEquals("de", stored().getLanguage());
        assertEquals(language.getEntries()[position], language.getSummary());
    }

    @Test
    public void encodingRowIsDisabledForFb2() throws Exception {
        final EditBookInfoActivity activity = start(EditBookInfoActivity.class);
        final ListPreference encoding = activity.preferenceScreen.findPreference("editBookInfo:encoding");
        // The fb2 plugin offers no encodings, so there is nothing to choose.
        assertFalse(encoding.isEnabled());
        // With no encodings the list has no values and the summary is empty.
        assertEquals(0, encoding.getEntryValues().length);
        assertEquals("", encoding.getSummary());

        // A book whose file no plugin can open has no encodings to offer either.
        new FileOutputStream(new File(new File(context.getFilesDir(), "Books"), "book.fb2")).close();
        assertFalse(((EncodingPreference) start(EditBookInfoActivity.class).preferenceScreen.getPreference(4)).isEnabled());
    }

    @Test
    public void renamingATagSavesIt() {
        final List<String> expected = new ArrayList<>(names(stored().tags()));
        final EditTagsDialogActivity activity = start(EditTagsDialogActivity.class);
        // Row 0 is the first existing tag; confirming poetry replaces that name in place, and Save
        // keeps it in that position.
        clickRow(activity, 0);
        confirmLatestDialog("poetry");
        activity.findViewById(R.id.save_button).performClick();
        expected.set(0, "poetry");
        assertEquals(expected, names(stored().tags()));
    }

    @Test
    public void blankTagIsNotAdded() {
        final int count = stored().tags().size();
        final EditTagsDialogActivity activity = start(EditTagsDialogActivity.class);
        clickRow(activity, count);
        // Only spaces are entered: the adapter still holds the tags plus the single add row, and
        // Save stays disabled.
        confirmLatestDialog("   ");
        assertEquals(count + 1, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void screensWithoutABookFinish() {
        // Each screen is started with a bare intent, without a book, and must finish at once; the
        // screen name labels a failing assertion.
        for (Class<? extends Activity> screen : Arrays.asList(
                EditBookInfoActivity.class, EditTagsDialogActivity.class, EditAuthorsDialogActivity.class)) {
            final Activity activity = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
