/*
 * Robolectric tests that drive the library screens: the cover grid (LibraryActivity of this
 * package) and the classic tree (org.zenvovel.library.view.LibraryActivity). Each test starts from
 * state reset by TestState.reset. Most tests then copy test books from the classpath into a Books
 * folder under the app's files directory and register that folder as the books path. Only after
 * that do they start an activity, because the screens list whatever the library finds when they
 * start. The grid is driven through helpers: waitFor polls until the adapter holds a count and
 * lays the grid out, longPress opens a book's popup menu, and pick or hasItem read that popup.
 * Library and config state is shared through the ProviderLibrary, LibraryConfig and ConfigManager
 * singletons, so a test's setup is seen by every activity it starts.
 */
package org.zenvovel.plugin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import list.ReadingProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.zenvovel.R;
import org.zenvovel.TestState;
import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.ReadingScreen;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.library.ProviderLibrary;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LibraryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so that books, labels and settings left by one test cannot change
     * what the next one lists.
     */
    @Before
    public void start() throws Exception {
        TestState.reset(context);
    }

    // The book folder of the settings, with one book in it.
    private void putBookInFolder(String... names) throws Exception {
        // Calling with no names copies tales.fb2 only; several names copy each one. The folder is
        // always files/Books, which stored() and several tests rebuild by hand.
        final File folder = new File(context.getFilesDir(), "Books");
        folder.mkdirs();
        for (String name : names.length == 0 ? new String[] { "tales.fb2" } : names) {
            try (InputStream in = getClass().getResourceAsStream("/books/" + name);
                 FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(in.readAllBytes());
            }
        }
        // The option holds a list of folder URIs joined by newlines; a single file URI makes this
        // folder the only book folder.
        ConfigManager.getInstance(context).getListOption("Files", "booksPath", Collections.emptyList(), "\n")
                .setValue(Collections.singletonList(Uri.fromFile(folder).toString()));
    }

    /**
     * The grid only shows books once its loader has finished, so the test waits on the adapter
     * count before touching any cell.
     */
    @Test
    public void theLauncherListsTheBookFolderAndOpensATappedBook() throws Exception {
        putBookInFolder();

        // The package's launcher intent must name the grid activity; this is what a user gets from
        // the home screen.
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LibraryActivity.class.getName(), launcher.getComponent().getClassName());
        final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, launcher).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.library_grid);
        TestState.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        assertEquals(1, grid.getAdapter().getItemCount());

        // Children exist only after measure and layout, so without these calls getChildAt(0) would
        // return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(0).performClick();
        // A tap on a book does not open it in place; it starts an activity with the VIEW action
        // and the book carried in the intent.
        final Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(view);
        assertEquals("org.zenvovel.action.VIEW", view.getAction());
        assertEquals("Winter Tales", BookIntents.bookFromIntent(view).getTitle());
    }

    /**
     * The tree lists only books already in the library, so the book is added through getBookByUri
     * before the activity starts.
     */
    @Test
    public void theClassicTreeListsTheBookUnderTitles() throws Exception {
        putBookInFolder();
        org.zenvovel.library.ProviderLibrary.getInstance(context).getBookByUri(
                Uri.fromFile(new File(new File(context.getFilesDir(), "Books"), "tales.fb2")));
        // With the view type set to classic, the library intent resolves to the tree activity
        // rather than the grid.
        LibraryConfig.getInstance(context).viewType.setValue(LibraryConfig.LibraryViewType.classic);
        final Intent intent = app.ui.LibraryIntents.libraryIntent(context);
        assertEquals(org.zenvovel.library.view.LibraryActivity.class.getName(), intent.getComponent().getClassName());

        final org.zenvovel.library.view.LibraryActivity activity =
                Robolectric.buildActivity(org.zenvovel.library.view.LibraryActivity.class, intent).setup().get();
        // The tree's ListView is the first child of the content frame; its rows are TreeNode items
        // read by title().
        final android.widget.ListView nodes = (android.widget.ListView)
                ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // If no row carries the by-title string, titles stays -1 and the click below has no row to
        // open.
        int titles = -1;
        for (int i = 0; i < nodes.getAdapter().getCount(); ++i) {
            if (activity.getString(R.string.tree_by_title).equals(title(nodes, i))) {
                titles = i;
            }
        }
        // Clicking a node replaces the list with its children. Those load in the background, so
        // the wait is for the first row to become the book.
        nodes.performItemClick(null, titles, titles);
        TestState.waitFor(() -> "Winter Tales".equals(title(nodes, 0)));
        assertEquals("Winter Tales", title(nodes, 0));
    }

    // The launcher with its grid filled and laid out.
    private LibraryActivity startGrid(int count) throws Exception {
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, launcher).setup().get();
        waitFor(activity, count);
        return activity;
    }

    // Waits until the grid shows count items, and lays it out.
    private static void waitFor(LibraryActivity activity, int count) throws Exception {
        final RecyclerView grid = activity.findViewById(R.id.library_grid);
        TestState.waitFor(() -> grid.getAdapter().getItemCount() == count);
        assertEquals(count, grid.getAdapter().getItemCount());
        layOut(grid);
    }

    /**
     * Assumes the child index equals the adapter position, which holds while the grid is laid out
     * unscrolled by layOut.
     */
    private static void tap(LibraryActivity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.library_grid)).getChildAt(position).performClick();
    }

    // The options menu as the action bar builds it.
    private static Menu menu(android.app.Activity activity) {
        final Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * The 720 by 1280 size is fixed and exact, so every call gives the same child layout
     * regardless of the qualifiers' density.
     */
    private static void layOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
    }

    // Waits until the grid's worker shows the book at the position with the label.
    private static void waitForLabel(LibraryActivity activity, int position, String label) throws Exception {
        assertTrue(TestState.waitFor(() -> ((Book) ReflectionHelpers.<java.util.List<?>>getField(activity, "books").get(position)).hasLabel(label)));
    }

    /**
     * Lays the grid out again first, since an adapter change since the last layout would leave
     * stale or missing children.
     */
    private static String cellTitle(LibraryActivity activity, int position) {
        final RecyclerView grid = activity.findViewById(R.id.library_grid);
        layOut(grid);
        return ((android.widget.TextView) grid.getChildAt(position).findViewById(R.id.library_book_title)).getText().toString();
    }

    /**
     * Idling the main looper lets the long click's posted work run, so the popup window exists
     * when pick or hasItem looks for it.
     */
    private static void longPress(LibraryActivity activity, int position) {
        final RecyclerView grid = activity.findViewById(R.id.library_grid);
        layOut(grid);
        grid.getChildAt(position).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    // Picks the item of the shown popup menu (or its submenu) by its id, or by its title.
    private void pick(int id, String title) {
        final PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); ++i) {
            final MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            if (title == null ? item.getItemId() == id : title.equals(item.getTitle().toString())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu item " + (title == null ? id : title));
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none;
     * the popup wraps its list in other views.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                final ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at the rows of the latest popup's list, not inside submenus, so it tells whether
     * an item is offered at the top level.
     */
    private static boolean hasItem(int id) {
        final ListView list = findList(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); ++i) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks a book up by its file URI in the Books folder. The tests use it both to read a book's
     * saved state and to add a book to the library before an activity starts.
     */
    private Book stored(String name) {
        return ProviderLibrary.getInstance(context).getBookByUri(
                Uri.fromFile(new File(new File(context.getFilesDir(), "Books"), name)));
    }

    /**
     * A new book shows only the add item; once it is a favorite only the remove item shows, so the
     * menu depends on the book's labels.
     */
    @Test
    public void favoriteIsAddedAndRemovedFromTheMenu() throws Exception {
        putBookInFolder();
        final LibraryActivity activity = startGrid(1);
        longPress(activity, 0);
        assertFalse(hasItem(R.id.book_menu_remove_from_favorites));
        pick(R.id.book_menu_add_to_favorites, null);
        assertTrue(stored("tales.fb2").hasLabel("favorite"));

        // Without this wait the second long press could still see the old copy of the book and
        // offer add again.
        waitForLabel(activity, 0, "favorite");
        longPress(activity, 0);
        assertFalse(hasItem(R.id.book_menu_add_to_favorites));
        pick(R.id.book_menu_remove_from_favorites, null);
        assertFalse(stored("tales.fb2").hasLabel("favorite"));
    }

    @Test
    public void openFromTheMenuStartsTheReader() throws Exception {
        putBookInFolder();
        final LibraryActivity activity = startGrid(1);
        longPress(activity, 0);
        pick(R.id.book_menu_open_book, null);
        final Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("org.zenvovel.action.VIEW", view.getAction());
        assertEquals("Winter Tales", BookIntents.bookFromIntent(view).getTitle());
    }

    /**
     * Besides the action and title, the test checks that the intent resolves to the book info
     * editor through the manifest.
     */
    @Test
    public void bookInfoFromTheMenuStartsTheInfoScreen() throws Exception {
        putBookInFolder();
        final LibraryActivity activity = startGrid(1);
        longPress(activity, 0);
        pick(R.id.book_menu_book_info, null);
        final Intent info = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("org.zenvovel.action.BOOK_INFO", info.getAction());
        assertEquals("Winter Tales", BookIntents.bookFromIntent(info).getTitle());
        assertEquals(org.zenvovel.library.book.EditBookInfoActivity.class.getName(),
                context.getPackageManager().resolveActivity(info, 0).activityInfo.name);
    }

    /**
     * Delete asks first. Only the positive button removes the book, and afterwards the library
     * count is 0 and the grid empties.
     */
    @Test
    public void deleteFromTheMenuAsksAndRemovesTheBook() throws Exception {
        putBookInFolder();
        final LibraryActivity activity = startGrid(1);
        longPress(activity, 0);
        pick(R.id.book_menu_delete_book, null);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.library_remove_book_question),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ProviderLibrary.getInstance(context).getBooksCount());
        waitFor(activity, 0);
    }

    /**
     * The order of the two books in the grid is not assumed; the test finds Winter Tales by its
     * cell title.
     */
    @Test
    public void aLabelIsCreatedForOneBookAndAssignedToAnother() throws Exception {
        putBookInFolder("tales.fb2", "harbour.epub");
        final LibraryActivity activity = startGrid(2);
        final int tales = "Winter Tales".equals(cellTitle(activity, 0)) ? 0 : 1;
        longPress(activity, tales);
        // With no custom label in the library yet, assigning one is not offered.
        assertFalse(hasItem(R.id.book_menu_assign_label));
        pick(R.id.book_menu_create_label, null);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEdit(dialog.getWindow().getDecorView())).setText(" work ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(stored("tales.fb2").hasLabel("custom_work"));
        assertFalse(stored("harbour.epub").hasLabel("custom_work"));

        // The grid must hold the labelled copy before the other book's menu is built, so that an
        // existing label is known when the menu is prepared.
        waitForLabel(activity, tales, "custom_work");
        longPress(activity, 1 - tales);
        // Once a label exists, the menu offers assigning it and creating another one in place of
        // the first-label item.
        assertFalse(hasItem(R.id.book_menu_create_label));
        assertTrue(hasItem(R.id.book_menu_create_new_label));
        pick(R.id.book_menu_assign_label, null);
        // The id is ignored when a title is given; the submenu row is shown as work, without the
        // custom_ prefix.
        pick(0, "work");
        assertTrue(stored("harbour.epub").hasLabel("custom_work"));
    }

    /**
     * Depth-first search for the first EditText, used to reach the label name field inside the
     * dialog's decor view.
     */
    private static View findEdit(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                final View edit = findEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    @Test
    public void shareFromTheMenuSendsACopyThroughTheFileProvider() throws Exception {
        putBookInFolder();
        final LibraryActivity activity = startGrid(1);
        // On Android 10+ too (the tests run at 35) a plain-file book is copied and served by the app's FileProvider.
        longPress(activity, 0);
        pick(R.id.book_menu_share_book, null);
        // The send intent is started after the copy is made, so the test polls for it instead of
        // reading it at once.
        final Intent send = TestState.waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivity());
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Winter Tales", send.getStringExtra(Intent.EXTRA_SUBJECT));
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI names the provider authority and the books path of the cached copy. The length
        // check shows the copy in cache/books has the whole file.
        assertEquals("content://org.zenvovel.files/books/tales.fb2", stream.toString());
        assertEquals(new File(new File(context.getFilesDir(), "Books"), "tales.fb2").length(),
                new File(new File(context.getCacheDir(), "books"), "tales.fb2").length());
    }

    /**
     * Two books are recent and the limit is 1, so the recent node must hold only the later one.
     */
    @Test
    public void theRecentTreeHoldsAtMostTheConfiguredNumberOfBooks() throws Exception {
        putBookInFolder("tales.fb2", "harbour.epub");
        final ProviderLibrary library = ProviderLibrary.getInstance(context);
        library.addToRecent(stored("tales.fb2"));
        // The pause keeps the two recent entries apart in time, making harbour.epub the later one.
        Thread.sleep(20);
        library.addToRecent(stored("harbour.epub"));
        LibraryConfig.getInstance(context).maxBooksInRecentlyOpened.setValue(1);
        LibraryConfig.getInstance(context).viewType.setValue(LibraryConfig.LibraryViewType.classic);

        final org.zenvovel.library.view.LibraryActivity activity = Robolectric.buildActivity(
                org.zenvovel.library.view.LibraryActivity.class, app.ui.LibraryIntents.libraryIntent(context)).setup().get();
        final ListView nodes = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int recent = -1;
        for (int i = 0; i < nodes.getAdapter().getCount(); ++i) {
            if (activity.getString(R.string.tree_recent_books).equals(title(nodes, i))) {
                recent = i;
            }
        }
        // If the recent-books row is missing, recent stays -1 and the click has no node to open.
        nodes.performItemClick(null, recent, recent);
        TestState.waitFor(() -> "Harbour Lights".equals(title(nodes, 0)));
        assertEquals("Harbour Lights", title(nodes, 0));
        // With both books recent and the limit at 1, exactly one child is listed: Harbour Lights,
        // the latest.
        assertEquals(1, nodes.getAdapter().getCount());
    }

    /**
     * The grid orders recent books first and the rest by title; the recent section is cut at
     * maxBooksInRecentlyOpened.
     */
    @Test
    public void theGridPutsTheRecentBooksFirstUpToTheConfiguredNumber() throws Exception {
        putBookInFolder("tales.fb2", "harbour.epub");
        // A third book, first by title.
        final File folder = new File(context.getFilesDir(), "Books");
        // Copies tales.fb2 with its title changed, so a third book sorts before both others by
        // title.
        Files.writeString(new File(folder, "autumn.fb2").toPath(),
                Files.readString(new File(folder, "tales.fb2").toPath()).replace("Winter Tales", "Autumn Notes"));
        // Registers the new file with the library before the grid starts.
        stored("autumn.fb2");
        final ProviderLibrary library = ProviderLibrary.getInstance(context);
        library.addToRecent(stored("harbour.epub"));
        Thread.sleep(20);
        // Winter Tales is opened after Harbour Lights, so with a limit of 1 only Winter Tales
        // stays in front.
        library.addToRecent(stored("tales.fb2"));
        LibraryConfig.getInstance(context).maxBooksInRecentlyOpened.setValue(1);
        final LibraryActivity activity = startGrid(3);
        // The latest opened book, then the rest by title; Harbour Lights is past the limit.
        assertEquals("Winter Tales Autumn Notes Harbour Lights",
                cellTitle(activity, 0) + " " + cellTitle(activity, 1) + " " + cellTitle(activity, 2));
    }

    /**
     * The same SEARCH menu id is used for both screens, and each shows only the matches and a
     * found title.
     */
    @Test
    public void theSearchFieldsShowTheFoundBooksInTheGridAndTheTree() throws Exception {
        putBookInFolder("tales.fb2", "harbour.epub");
        final LibraryActivity activity = startGrid(2);
        ((SearchView) menu(activity).findItem(LibraryActivity.SEARCH).getActionView()).setQuery("Harbour ", true);
        waitFor(activity, 1);
        assertEquals("Harbour Lights", cellTitle(activity, 0));
        assertEquals(activity.getString(R.string.library_found), activity.getTitle().toString());
        assertEquals("Harbour", LibraryConfig.getInstance(context).searchQuery.getValue());

        // The tree activity is started with no intent and gets its search box from its own options
        // menu.
        final org.zenvovel.library.view.LibraryActivity classic =
                Robolectric.buildActivity(org.zenvovel.library.view.LibraryActivity.class).setup().get();
        ((SearchView) menu(classic).findItem(LibraryActivity.SEARCH).getActionView()).setQuery("Winter", true);
        final ListView nodes = (ListView) ((ViewGroup) classic.findViewById(android.R.id.content)).getChildAt(0);
        TestState.waitFor(() -> "Winter Tales".equals(title(nodes, 0)));
        assertEquals("Winter Tales", title(nodes, 0));
        assertEquals(1, nodes.getAdapter().getCount());
        assertEquals(classic.getString(R.string.tree_found_books), classic.getTitle().toString());
    }

    /**
     * The tree is built after the grid's change, then must drop the book when the label is removed
     * outside any screen.
     */
    @Test
    public void theClassicTreeFollowsLibraryEvents() throws Exception {
        // A book made favorite in the grid is under the tree's favorites until it is no longer one.
        putBookInFolder("tales.fb2", "harbour.epub");
        final LibraryActivity grid = startGrid(2);
        longPress(grid, "Winter Tales".equals(cellTitle(grid, 0)) ? 0 : 1);
        pick(R.id.book_menu_add_to_favorites, null);
        final org.zenvovel.library.view.LibraryActivity activity =
                Robolectric.buildActivity(org.zenvovel.library.view.LibraryActivity.class).setup().get();
        final ListView nodes = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Only Winter Tales has a label at this point, and the favorites node is the first row.
        assertEquals(activity.getString(R.string.tree_favorites), title(nodes, 0));
        nodes.performItemClick(null, 0, 0);
        assertTrue(TestState.waitFor(() -> "Winter Tales".equals(title(nodes, 0))));
        assertEquals(1, nodes.getAdapter().getCount());
        final Book book = stored("tales.fb2");
        // Removing the label and saving through the library is enough; the open tree updates to an
        // empty list without being restarted.
        book.removeLabel("favorite");
        ProviderLibrary.getInstance(context).saveBook(book);
        assertTrue(TestState.waitFor(() -> nodes.getAdapter().getCount() == 0));
    }

    /**
     * Menu item ids equal the SourceType ordinals, so clickMenuItem selects a source directly.
     */
    @Test
    public void theMenuSwitchesTheGridBetweenSources() throws Exception {
        putBookInFolder("tales.fb2", "harbour.epub");
        final LibraryActivity activity = startGrid(2);
        Shadows.shadowOf(activity).clickMenuItem(SourceType.allAuthors.ordinal());
        waitFor(activity, 2);
        assertEquals(activity.getString(R.string.library_all_authors), activity.getTitle().toString());
        // Ben Stone is found by title; tapping the author lists only that author's book, Harbour
        // Lights.
        final int ben = "Ben Stone".equals(cellTitle(activity, 0)) ? 0 : 1;
        tap(activity, ben);
        waitFor(activity, 1);
        assertEquals("Harbour Lights", cellTitle(activity, 0));
        // Back returns from the author's books to the author list, and Ben Stone is at the same
        // position as before.
        activity.onBackPressed();
        waitFor(activity, 2);
        assertEquals("Ben Stone", cellTitle(activity, ben));

        final Book book = stored("tales.fb2");
        book.addNewLabel("custom_work");
        ProviderLibrary.getInstance(context).saveBook(book);
        // After the label is saved, the last menu item is the label source, titled without the
        // custom_ prefix.
        final Menu menu = menu(activity);
        activity.onOptionsItemSelected(menu.getItem(menu.size() - 1));
        assertEquals("work", activity.getTitle().toString());
        waitFor(activity, 1);
        assertEquals("Winter Tales", cellTitle(activity, 0));
    }

    /**
     * Both books get a cover, and the test waits until the grid's cover cache holds two entries.
     */
    @Test
    public void fb2AndEpubCoversAreReadFromTheBooks() throws Exception {
        putBookInFolder("tales.fb2", "harbour.epub");
        final File folder = new File(context.getFilesDir(), "Books");
        // The fb2 gets its coverpage before the grid starts, so its first scan reads the cover.
        coverInTales();
        // The ePub's image marked as its cover in the package file.
        try (ZipInputStream in = new ZipInputStream(getClass().getResourceAsStream("/books/harbour.epub"));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, "harbour.epub")))) {
            // Each entry is copied under its own name. ISO-8859-1 maps every byte to one char and
            // back, so entries without the id pass through unchanged.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                // Only the manifest item with id img gains the cover-image property; no other
                // entry contains that text.
                out.write(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1)
                        .replace("id=\"img\"", "id=\"img\" properties=\"cover-image\"").getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        final LibraryActivity activity = startGrid(2);
        // Covers are decoded in the background, so the wait is for at least two entries, and the
        // assert then requires exactly two.
        TestState.waitFor(() -> activity.coverCache.snapshot().size() >= 2);
        assertEquals(2, activity.coverCache.snapshot().size());
    }

    // The fb2's picture as its cover.
    private void coverInTales() throws Exception {
        final File fb2 = new File(new File(context.getFilesDir(), "Books"), "tales.fb2");
        Files.writeString(fb2.toPath(), Files.readString(fb2.toPath())
                .replace("</title-info>", "<coverpage><image l:href=\"#pic\"/></coverpage></title-info>"));
    }

    /**
     * An author cell shows a cover taken from the author's book, and the cache key for it is the
     * book id with the suffix shown.
     */
    @Test
    public void anAuthorShowsTheCoversOfTheirBooks() throws Exception {
        putBookInFolder();
        coverInTales();
        final LibraryActivity activity = startGrid(1);
        Shadows.shadowOf(activity).clickMenuItem(SourceType.allAuthors.ordinal());
        waitFor(activity, 1);
        final android.widget.ImageView cover = ((RecyclerView) activity.findViewById(R.id.library_grid))
                .getChildAt(0).findViewById(R.id.library_book_cover);
        // The wait ends only when the cached bitmap is also the one drawn in the author cell;
        // before that it returns null.
        final Bitmap tales = TestState.waitFor(() -> {
            final Bitmap cached = activity.coverCache.get(stored("tales.fb2").getId() + ":3d");
            return cached != null && ((BitmapDrawable) cover.getDrawable()).getBitmap() == cached ? cached : null;
        });
        assertNotNull(tales);
        assertSame(tales, ((BitmapDrawable) cover.getDrawable()).getBitmap());
    }

    /**
     * The source left at position 1 must come back at position 1 after a switch away and back.
     */
    @Test
    public void eachSourceKeepsItsScrollPosition() throws Exception {
        putBookInFolder("tales.fb2", "harbour.epub");
        // Touched as on a phone: no item takes the focus and scrolls itself into view.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final LibraryActivity activity = startGrid(2);
        final LibraryGridView grid = activity.findViewById(R.id.library_grid);
        // One book shows at a time.
        grid.setNumColumns(1);
        grid.setLayoutParams(new android.widget.LinearLayout.LayoutParams(720, 100));
        grid.scrollToPosition(1);
        layOutShort(grid);
        Shadows.shadowOf(activity).clickMenuItem(SourceType.allAuthors.ordinal());
        // The first visible position of the grid's first source is saved under the key shown when
        // the source is switched.
        assertEquals(1, LibraryConfig.getPosition(context, "null").getValue());
        activity.onBackPressed();
        TestState.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        layOutShort(grid);
        // The saved position is restored when the grid returns, not reset to the top.
        assertEquals(1, grid.getLayoutManager().findFirstVisibleItemPosition());
    }

    /**
     * Like layOut but 100 pixels tall, so only one of the two books is visible at a time.
     */
    private static void layOutShort(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 100);
    }

    /**
     * The file source lists the folder's subfolder first, then files in natural order, so b9 comes
     * before b10.
     */
    @Test
    public void theFileSystemListsFoldersFirstThenNamesInNaturalOrder() throws Exception {
        putBookInFolder();
        final File folder = new File(context.getFilesDir(), "Books");
        new File(folder, "z").mkdir();
        new File(folder, "b10").createNewFile();
        new File(folder, "b9").createNewFile();
        // The pick file intent opens the grid on the file system source; its top level is the
        // Books folder alone.
        final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class,
                app.intent.IntentAction.PICK_FILE.createIntent(context)).setup().get();
        waitFor(activity, 1);
        tap(activity, 0);
        waitFor(activity, 4);
        // With one folder and three files: z is the only folder, then b9 and b10 compare 9 before
        // 10, then tales.fb2.
        assertEquals("z b9 b10 tales.fb2", cellTitle(activity, 0) + " " + cellTitle(activity, 1) + " "
                + cellTitle(activity, 2) + " " + cellTitle(activity, 3));
    }

    /**
     * A book read 1 of 4 shows 25% under its cover, and the text is hidden once the setting is
     * turned off.
     */
    @Test
    public void theReadPartIsUnderTheCoverWhenTheConfigSaysSo() throws Exception {
        putBookInFolder();
        final Book book = stored("tales.fb2");
        book.setProgress(new ReadingProgress(1, 4));
        ProviderLibrary.getInstance(context).saveBook(book);
        final LibraryActivity activity = startGrid(1);
        final RecyclerView grid = activity.findViewById(R.id.library_grid);
        final android.widget.TextView progress = grid.getChildAt(0).findViewById(R.id.library_book_progress);
        assertEquals("25%", progress.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());

        LibraryConfig.getInstance(context).showProgressUnderCover.setBoolean(false);
        // The config change reaches a cell only when it is bound again; the adapter refresh and
        // layout do that.
        grid.getAdapter().notifyDataSetChanged();
        layOut(grid);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.library_book_progress).getVisibility());
    }

    /**
     * The folder is set through the preferences screen rather than ConfigManager, so the test
     * covers that route into the file source.
     */
    @Test
    public void aFolderSetInThePreferencesIsListedByTheFileSystemSource() throws Exception {
        final File folder = new File(context.getFilesDir(), "Shelf");
        folder.mkdirs();
        Files.copy(getClass().getResourceAsStream("/books/tales.fb2"), new File(folder, "tales.fb2").toPath());
        final org.zenvovel.prefs.PreferencesActivity preferences =
                Robolectric.buildActivity(org.zenvovel.prefs.PreferencesActivity.class).setup().get();
        // The first fragment of the preferences activity holds the FileLocations.booksPath
        // preference.
        final androidx.preference.PreferenceFragmentCompat fragment =
                (androidx.preference.PreferenceFragmentCompat) preferences.getSupportFragmentManager().getFragments().get(0);
        ((androidx.preference.EditTextPreference) fragment.findPreference("FileLocations.booksPath")).setText(folder.getPath());

        // The file source then lists the Shelf folder, and tapping it shows the book inside.
        final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class,
                app.intent.IntentAction.PICK_FILE.createIntent(context)).setup().get();
        waitFor(activity, 1);
        assertEquals("Shelf", cellTitle(activity, 0));
        tap(activity, 0);
        waitFor(activity, 1);
        assertEquals("tales.fb2", cellTitle(activity, 0));
    }

    /**
     * Harbour.epub is copied after the library already knows Tales, so only a rescan can find it.
     */
    @Test
    public void theClassicRescanFindsABookPutInTheFolderAfterTheLibraryWasBuilt() throws Exception {
        putBookInFolder();
        stored("tales.fb2");
        putBookInFolder("harbour.epub");
        LibraryConfig.getInstance(context).rescanOnTheAppStart.setBoolean(true);
        // Starting the tree activity with the rescan setting on triggers the scan, which runs in
        // the background.
        Robolectric.buildActivity(org.zenvovel.library.view.LibraryActivity.class).setup();
        final ProviderLibrary library = ProviderLibrary.getInstance(context);
        TestState.waitFor(() -> library.getBooksCount() >= 2);
        assertEquals(2, library.getBooksCount());
    }

    /**
     * No books folder is set up, so the grid starts empty and the import alone adds a book.
     */
    @Test
    public void anImportedNonBookShowsItsErrorWhileTheBookImportedWithItIsAdded() throws Exception {
        final File picked = new File(context.getCacheDir(), "share");
        picked.mkdirs();
        Files.writeString(new File(picked, "notes.txt").toPath(), "Not a book");
        Files.copy(getClass().getResourceAsStream("/books/tales.fb2"), new File(picked, "tales.fb2").toPath());
        final LibraryActivity activity = startGrid(0);
        Shadows.shadowOf(activity).clickMenuItem(SourceType.importFiles.ordinal());
        // Choosing the import source asks for documents with ACTION_OPEN_DOCUMENT, and the result
        // is fed back below.
        final Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // Both picked files are served through the app's FileProvider as content URIs in one
        // ClipData, like a multiple pick.
        final android.content.ClipData files = android.content.ClipData.newRawUri("",
                androidx.core.content.FileProvider.getUriForFile(context, "org.zenvovel.files", new File(picked, "notes.txt")));
        files.addItem(new android.content.ClipData.Item(
                androidx.core.content.FileProvider.getUriForFile(context, "org.zenvovel.files", new File(picked, "tales.fb2"))));
        final Intent result = new Intent();
        result.setClipData(files);
        Shadows.shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, result);
        // The book is added even though the other file in the same pick fails; that failure shows
        // as a toast naming notes.txt.
        waitFor(activity, 1);
        assertEquals("Winter Tales", cellTitle(activity, 0));
        assertEquals(context.getString(R.string.unsupported_format, "notes.txt"),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * The reader's pickFile action starts the grid on the file source, from the Books folder down
     * to opening the book.
     */
    @Test
    public void pickFileInTheReaderBrowsesTheBookFoldersInTheGrid() throws Exception {
        putBookInFolder();
        final FBReaderTextActivity reader = ReadingScreen.open(context, stored("tales.fb2")).get();
        reader.actions.run("pickFile");
        final Intent pick = Shadows.shadowOf(reader).getNextStartedActivity();
        final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, pick).setup().get();
        // The intent started by the reader must resolve to the grid activity.
        assertEquals(LibraryActivity.class.getName(), context.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        waitFor(activity, 1);
        assertEquals("Books", cellTitle(activity, 0));
        tap(activity, 0);
        waitFor(activity, 1);
        assertEquals("tales.fb2", cellTitle(activity, 0));
        tap(activity, 0);
        // Opening a file from the grid is asynchronous, so the test polls for the started VIEW
        // intent.
        final Intent view = TestState.waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals("Winter Tales", BookIntents.bookFromIntent(view).getTitle());
    }

    /**
     * Menu ids from VIEW_TYPES onward add the view type ordinal; choosing another type starts that
     * screen and finishes this one.
     */
    @Test
    public void theViewTypeItemsSwitchTheLibraryScreen() throws Exception {
        final LibraryActivity grid = startGrid(0);
        Shadows.shadowOf(grid).clickMenuItem(LibraryActivity.VIEW_TYPES + LibraryConfig.LibraryViewType.classic.ordinal());
        final Intent classic = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(org.zenvovel.library.view.LibraryActivity.class.getName(), classic.getComponent().getClassName());
        assertTrue(grid.isFinishing());
        final org.zenvovel.library.view.LibraryActivity tree =
                Robolectric.buildActivity(org.zenvovel.library.view.LibraryActivity.class, classic).setup().get();
        Shadows.shadowOf(tree).clickMenuItem(LibraryActivity.VIEW_TYPES + LibraryConfig.LibraryViewType.covers.ordinal());
        // The tree offers the same items under the same ids, and covers switches back to the grid
        // activity.
        assertEquals(LibraryActivity.class.getName(), Shadows.shadowOf(tree).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns null rather than failing when the list is shorter than position. The polling lambdas
     * call it before the nodes have loaded.
     */
    private static String title(android.widget.ListView nodes, int position) {
        return nodes.getAdapter().getCount() > position ? ((tree.TreeNode) nodes.getAdapter().getItem(position)).getTitle() : null;
    }
}
