package start;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import app.intent.IntentAction;
import app.selection.PageDescriber;
import app.selection.PageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.library.ProviderLibrary;

/**
 * Starts the reader under Robolectric, which stands in for the device: the book file named by
 * -Dbook is added to the library and sent to the reading screen as the library sends it; the
 * screen is drawn into target/screen.png and the text of the page shown is printed. Run it as the
 * README says; it is not one of the tests.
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

        final Book book = ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(new File(System.getProperty("book"))));
        final Intent intent = IntentAction.VIEW.createIntent(context);
        BookIntents.putBook(intent, book);
        final FBReaderTextActivity activity = Robolectric.buildActivity(FBReaderTextActivity.class, intent).setup().get();

        final TextWidgetExt view = activity.getReadingView();
        for (int i = 0; i < 200 && view.mainView.getTextModel() == null; ++i) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();

        final View screen = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        final File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final PageView page = view.mainView;
        final PageDescriber describer = new PageDescriber(page);
        describer.setRange(page.getCursor(), page.getEndCursor());
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println(describer.describe());
    }
}
