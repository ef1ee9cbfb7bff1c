package org.zenvovel.plugin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.R;
import org.zenvovel.TestState;
import org.zenvovel.book.BookIntents;
import org.zenvovel.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LibraryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        TestState.reset(context);
    }

    // The book folder of the settings, with one book in it.
    private void putBookInFolder() throws Exception {
        final File folder = new File(context.getFilesDir(), "Books");
        folder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/books/tales.fb2");
             FileOutputStream out = new FileOutputStream(new File(folder, "tales.fb2"))) {
            out.write(in.readAllBytes());
        }
        ConfigManager.getInstance(context).getListOption("Files", "booksPath", Collections.emptyList(), "\n")
                .setValue(Collections.singletonList(Uri.fromFile(folder).toString()));
    }

    @Test
    public void theLauncherListsTheBookFolderAndOpensATappedBook() throws Exception {
        putBookInFolder();

        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LibraryActivity.class.getName(), launcher.getComponent().getClassName());
        final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, launcher).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.library_grid);
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0); ++i) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, grid.getAdapter().getItemCount());

        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(0).performClick();
        final Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(view);
        assertEquals("org.zenvovel.action.VIEW", view.getAction());
        assertEquals("Winter Tales", BookIntents.bookFromIntent(view).getTitle());
    }

    @Test
    public void theClassicTreeListsTheBookUnderTitles() throws Exception {
        putBookInFolder();
        org.zenvovel.library.ProviderLibrary.getInstance(context).getBookByUri(
                Uri.fromFile(new File(new File(context.getFilesDir(), "Books"), "tales.fb2")));
        LibraryConfig.getInstance(context).viewType.setValue(LibraryConfig.LibraryViewType.classic);
        final Intent intent = app.ui.LibraryIntents.libraryIntent(context);
        assertEquals(org.zenvovel.library.view.LibraryActivity.class.getName(), intent.getComponent().getClassName());

        final org.zenvovel.library.view.LibraryActivity activity =
                Robolectric.buildActivity(org.zenvovel.library.view.LibraryActivity.class, intent).setup().get();
        final android.widget.ListView nodes = (android.widget.ListView)
                ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int titles = -1;
        for (int i = 0; i < nodes.getAdapter().getCount(); ++i) {
            if (activity.getString(R.string.tree_by_title).equals(title(nodes, i))) {
                titles = i;
            }
        }
        nodes.performItemClick(null, titles, titles);
        for (int i = 0; i < 100 && !"Winter Tales".equals(title(nodes, 0)); ++i) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Winter Tales", title(nodes, 0));
    }

    private static String title(android.widget.ListView nodes, int position) {
        return nodes.getAdapter().getCount() > position ? ((tree.TreeNode) nodes.getAdapter().getItem(position)).getTitle() : null;
    }
}
