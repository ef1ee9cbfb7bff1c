package start;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import app.selection.PageDescriber;
import app.selection.PageView;
import app.storage.FileLocations;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.R;
import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;
import org.zenvovel.book.Book;
import org.zenvovel.book.BooksQuery;
import org.zenvovel.book.SeriesQuery;
import org.zenvovel.config.StringListOption;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.plugin.library.LibraryActivity;

/**
 * Starts the program under Robolectric, which stands in for the device, from its launcher as
 * Android does: the library screen comes up, the titles it shows are printed and the screen is
 * drawn into target/library.png. With -Dbook the book file is first copied into the book folder;
 * the library finds it, and it is opened by a tap on its cover: the reading screen is drawn into
 * target/screen.png and the text of the page shown is printed. Run it as the README says; it is not
 * one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartReader {
    @Test
    public void start() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // What the platform does when the process starts: the manifest's WorkManager initializer.
        context.getContentResolver().query(Uri.parse("content://org.zenvovel.workmanager-init"), null, null, null, null);

        // The book to copy in, from -Dbook; without it only the library is shown.
        final String path = System.getProperty("book");
        if (path != null && !path.isEmpty()) {
            final StringListOption folders = FileLocations.getInstance(context).getBooksPathOption();
            // With no book folder set yet, a Books folder under the storage directory is made and
            // becomes the only one.
            if (folders.getValue().isEmpty()) {
                final File folder = new File(FileLocations.getInstance(context).getStorageDir(), "Books");
                folder.mkdirs();
                folders.setValue(Collections.singletonList(Uri.fromFile(folder).toString()));
            }
            // The copy always goes to the first folder in the list.
            final File folder = new File(Uri.parse(folders.getValue().get(0)).getPath());
            final File book = new File(path);
            // Files.copy throws if a file of that name is already there, so a second run with the
            // same book stops here.
            Files.copy(book.toPath(), new File(folder, book.getName()).toPath());
        }

        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, launcher).setup().get();
        final RecyclerView grid = library.findViewById(R.id.library_grid);
        // Waits at most 200 rounds of 50 ms, about 10 s, for the grid to get items, and only when
        // -Dbook is given.
        for (int i = 0; i < 200 && path != null && (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0); ++i) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        System.out.println("Library: " + draw(library.getWindow().getDecorView(), "target/library.png"));
        // The titles come from the library itself, at most 100, not from the grid.
        final List<Book> books = ProviderLibrary.getInstance(context).listBooksForQuery(BooksQuery.create(SeriesQuery.ANY, 100));
        for (Book book : books) {
            System.out.println("  " + book.getTitle());
        }
        // Stops after the library when there is no book or the grid stayed empty.
        if (path == null || path.isEmpty() || grid.getAdapter().getItemCount() == 0) {
            return;
        }

        final View screen = library.getWindow().getDecorView();
        // Lays the window out again at its own size so the grid's first child is placed before it
        // is tapped.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        grid.getChildAt(0).performClick();
        // Robolectric records the intent the tap starts instead of starting it, so the reader is
        // built from it here.
        final Intent intent = Shadows.shadowOf(library).getNextStartedActivity();
        final FBReaderTextActivity reader = Robolectric.buildActivity(FBReaderTextActivity.class, intent).setup().get();
        final TextWidgetExt view = reader.getReadingView();
        for (int i = 0; i < 200 && view.mainView.getTextModel() == null; ++i) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        System.out.println("Reading: " + draw(reader.getWindow().getDecorView(), "target/screen.png"));
        final PageView page = view.mainView;
        final PageDescriber describer = new PageDescriber(page);
        describer.setRange(page.getCursor(), page.getEndCursor());
        System.out.println(describer.describe());
    }

    private static String draw(View screen, String name) throws Exception {
        // The bitmap takes the view's present size; a view of zero width or height makes
        // createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        final File png = new File(name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsolutePath();
    }
}
