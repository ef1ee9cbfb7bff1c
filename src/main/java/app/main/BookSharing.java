/*
 * Sends the current book's file to another app through an ACTION_SEND intent. If the content
 * scheme is in use and the book has a readable content uri, shareBook shares that uri directly.
 * Otherwise it finds a readable file uri, copies the file into the cache on a worker thread, and
 * sends the copy from the UI thread through a FileProvider uri. findSharedFile does the lookup for
 * both paths and also drives hasReadableFile, so the enabled state and the share path find the
 * same file.
 */
package app.main;

import app.key.KeyBase;
import app.list.Closeables;
import app.storage.ContentSchemeSupport;
import app.storage.Paths;
import mime.MimeTypes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;

import org.zenvovel.book.Book;
import org.zenvovel.book.HashUtils;
import org.zenvovel.book.ToStringUtils;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.library.ProviderLibrary;

public abstract class BookSharing {

    /**
     * Because && binds tighter than ||, a file uri still counts when the content scheme is used
     * but no content uri is readable. A null book gives false, because findSharedFile returns null
     * for it.
     */
    public static boolean hasReadableFile(Context context, Book book) {
        // Uses the same scheme choice as shareBook, so the enabled state matches what sharing can
        // find: a content uri where the content scheme is used, otherwise a plain file.
        return ContentSchemeSupport.isContentSchemeUsed(context) && findSharedFile(context, book, "content") != null || findSharedFile(context, book, "file") != null;
    }

    /**
     * Runs on the UI thread, posted there by copyAndSend. The authority is the package name plus
     * ".files". A FileProvider with that authority must be declared with a path that covers the
     * cache books folder, or getUriForFile throws IllegalArgumentException.
     */
    private static void sendFile(final Activity activity,
                                 final File file,
                                 final BookSharing.SharedBookFile sharedBookFile,
                                 final Book book) {
        Uri uri = FileProvider.getUriForFile(
                activity,
                activity.getPackageName() + ".files",
                file
        );

        // The read permission flag lets the receiving app open the uri. The subject is the book
        // title, and the text is shareBookText parsed as HTML.
        Intent intent = new Intent(Intent.ACTION_SEND).setType(sharedBookFile.mimeType).
                putExtra(Intent.EXTRA_SUBJECT, book.getTitle()).
                putExtra(Intent.EXTRA_TEXT, Html.fromHtml(activity.getString(StringRes.shareBookText))).
                putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
        );

        // If no app can handle the send, the stack trace is printed and nothing is shown to the
        // user.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException x) {
            x.printStackTrace();
        }
    }

    /**
     * Runs on the thread started by shareCopiedFile, so the copy stays off the UI thread. The
     * source path comes from a file-scheme uri, so getPath gives a filesystem path.
     */
    private static void copyAndSend(final SharedBookFile sharedBookFile, final Activity activity,
                                    final Book book) {
        final File bookFile = new File(sharedBookFile.uri.getPath());
        final File booksDir = new File(activity.getCacheDir(), "books");
        // An existing folder is reused. The result of mkdirs is not checked; the only failure
        // checked is a null copy.
        booksDir.mkdirs();
        final File copy = Closeables.copyToDirectory(bookFile, booksDir, null);
        // A failed copy ends sharing with nothing sent and no message.
        if (copy == null)
            return;
        // Posts the send back to the UI thread, where startActivity runs.
        activity.runOnUiThread(() -> BookSharing.sendFile(activity, copy, sharedBookFile, book));
    }

    /**
     * The content lookup here picks the path. shareContentUri then repeats that lookup to get the
     * file it shares.
     */
    public static void shareBook(Activity activity, Book book) {
        if (ContentSchemeSupport.isContentSchemeUsed(activity) && findSharedFile(activity, book, "content") != null)
            shareContentUri(activity, book);
        else
            shareCopiedFile(activity, book);
    }

    private static void shareContentUri(final Activity activity, Book book) {
        final SharedBookFile sharedFile = findSharedFile(activity, book, "content");
        if (sharedFile == null)
            return;
        // Unlike sendFile, a missing handler is ignored here without printing a trace.
        try {
            // Content uris are shared as they are, with no copy.
            Intent intent = new Intent(Intent.ACTION_SEND).setType(sharedFile.mimeType).putExtra(Intent.EXTRA_SUBJECT, book.getTitle()).putExtra(Intent.EXTRA_TEXT, Html.fromHtml(activity.getString(StringRes.shareBookText))).putExtra(Intent.EXTRA_STREAM, sharedFile.uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static void shareCopiedFile(final Activity activity, Book book) {
        final SharedBookFile sharedFile = findSharedFile(activity, book, "file");
        if (sharedFile == null)
            return;
        // The thread is not kept or joined. It holds the activity until the copy and the post
        // finish.
        new Thread(() -> BookSharing.copyAndSend(sharedFile, activity, book)).start();
    }

    /**
     * Each book uri is reduced to its outermost uri. Uris with another scheme are skipped, and so
     * are files that are missing or unreadable. The first match with a specific mime type returns
     * at once. Example: with uris u1 and u2 of the generic mime and u3 specific, u3 is returned;
     * without u3, u2 is returned. A null book or no match gives null.
     */
    private static SharedBookFile findSharedFile(Context context, Book book, String targetScheme) {
        if (book == null)
            return null;
        SharedBookFile genericSharedFile = null;
        for (Uri bookUri : book.uris()) {
            final Uri sharedUri = Paths.getOutermostUri(bookUri);
            if (sharedUri == null || !targetScheme.equals(sharedUri.getScheme()))
                continue;
            final UriFile sharedFile = UriFile.createFileByUri(context, sharedUri);
            if (sharedFile != null && sharedFile.exists() && sharedFile.isReadable()) {
                final String mimeType = ProviderLibrary.getInstance(context).getMimeType(sharedFile);
                // The replaced mime is reported as the replacement mime, and that match returns at
                // once.
                if (MimeTypes.ReplacedMime.name.equals(mimeType))
                    return new SharedBookFile(sharedUri, MimeTypes.ReplacementMime.name);
                if (!MimeTypes.GenericMime.name.equals(mimeType))
                    return new SharedBookFile(sharedUri, mimeType);
                // Each later generic match overwrites the earlier one, so the last readable
                // generic uri wins.
                genericSharedFile = new SharedBookFile(sharedUri, mimeType);
            }
        }
        return genericSharedFile;
    }

    /**
     * A value key that pairs a uri with its mime type. Two keys are equal only when they have the
     * same class and Arrays.equals holds for their values. hashCode uses the same values, so equal
     * keys get the same hash.
     */
    private static final class SharedBookFile extends KeyBase {
        private final Uri uri;
        private final String mimeType;

        @Override
        public final boolean equals(Object another) {
            return contentEquals(another);
        }

        @Override
        public final int hashCode() {
            return HashUtils.hash(SharedBookFile.class, values());
        }

        @Override
        public final String toString() {
            // The names in "uri;mimeType" follow the order of values(). Keep the two lists in step
            // when adding a field.
            return ToStringUtils.format(values(), SharedBookFile.class, "uri;mimeType");
        }

        private SharedBookFile(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        private boolean contentEquals(Object another) {
            if (another == null) return false;
            if (getClass() != another.getClass()) return false;
            return Arrays.equals(values(), ((SharedBookFile) another).values());
        }

        /**
         * equals, hashCode and toString all depend on this element order.
         */
        private Object[] values() {
            return new Object[] { this.uri, this.mimeType };
        }
    }
}
