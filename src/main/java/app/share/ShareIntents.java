package app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ShareIntents {
    /**
     * A SEND intent with the text and, when given, the cover as a PNG in the cache, served through
     * the app's FileProvider (authority: package name plus ".files"). When the cover cannot be
     * written or served, the text is shared alone.
     */
    public static Intent createShareIntent(Context context, Bitmap cover, String text) {
        // Starts as plain text; the type changes to image/png only once a cover URI exists.
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        if (cover != null) {
            final Uri uri = coverUri(context, cover);
            if (uri != null) {
                intent.setType("image/png")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        return intent;
    }

    private static Uri coverUri(Context context, Bitmap cover) {
        // The result is not checked; a missing directory shows up as an IOException when the
        // stream opens.
        final File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        // A fixed name, so each share overwrites the cover written before.
        final File file = new File(dir, "cover.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // A failed compress returns null, so the text is shared without the cover.
            if (!cover.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            return FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException: no FileProvider serves the file
            return null;
        }
    }
}
