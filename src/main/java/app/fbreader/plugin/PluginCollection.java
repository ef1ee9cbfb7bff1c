/*
 * Holds the one plugin collection for the app: the text plugins plus DjVu, PDF and CBZ handlers.
 * It chooses a plugin for a book or a single file. openBook walks the book's files in order and
 * returns the first file that gets a plugin, optionally passing over LCPL matches.
 * getPluginForFile turns an empty file, an unknown format, or a non-text format on a non-physical
 * file into exceptions with localized messages.
 */
package app.fbreader.plugin;

import android.content.Context;

import java.io.File;

import app.storage.FileLocations;
import lombok.SneakyThrows;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.filesystem.FileSource;
import org.zenvovel.format.BookException;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.format.BookNotOpenableException;
import org.zenvovel.format.FormatDetector;
import org.zenvovel.reader.Statistics;
import org.zenvovel.text.format.TextFormatPlugin;
import org.zenvovel.text.format.TextPluginCollection;

public final class PluginCollection extends TextPluginCollection {

    public static class PluginMatch {
        public final UriFile file;
        public final FormatPlugin plugin;

        public PluginMatch(UriFile file, FormatPlugin plugin) {
            this.file = file;
            this.plugin = plugin;
        }

        @Override
        public String toString()  {
            return "file: " + file + "; plugin = " + plugin;
        }
    }

    private static volatile PluginCollection ourInstance;

    private PluginCollection(Context context,File storageDir) {
        super(context,storageDir);
        addPlugin(new DjvuFormatPlugin(context,storageDir));
        addPlugin(new PdfFormatPlugin(context,storageDir));
        addPlugin(new CbzFormatPlugin(context,storageDir));
    }

    /**
     * Lazy creation under the class lock. The first caller's context fixes the storage directory,
     * and later contexts are ignored.
     */
    public static synchronized PluginCollection getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new PluginCollection(context,FileLocations.getInstance(context).getStorageDir());
        }
        return ourInstance;
    }

    private void logStatistics(UriFile file, String msg) {
        // Prefixes each message with a fixed tag and the file URI before it is reported.
        new Statistics(context).reportError("Apr5 " + file.uri + ":: " + msg);
    }

    @SneakyThrows
    public PluginMatch openBook(AbstractBook book, boolean skipLcpl) {
        // Only the most recent failure is kept. If no file matched, it is thrown in place of the
        // generic error.
        BookException exception = null;
        for (UriFile file: book.files(context)) {
            try {
                final PluginMatch match = new PluginMatch(file, getPluginForFile(file));
                // For example, with skipLcpl set and files a.lcpl (LCPL plugin) and b.xyz (unknown
                // format): a is skipped, b fails, and b's BookFormatException is thrown.
                if(skipLcpl && "LCPL".equals(match.plugin.fileType))
                    continue;
                return match;
            } catch (BookException e) {
                exception = e;
            }
        }
        if (exception != null) {
            throw exception;
        }
        // Reached when the book has no files, or every match was a skipped LCPL.
        final String message = context.getResources().getString(ResourceIds.notOpenableError, book.getTitle());
        throw new BookNotOpenableException(message);
    }

    public FormatPlugin getBookPlugin(AbstractBook book, boolean skipLcpl) {
        // Never returns null: openBook either returns a match whose plugin came from
        // getPluginForFile, or it throws.
        return  openBook(book, skipLcpl).plugin;
    }

    public FormatPlugin getPluginForFile(UriFile file) throws BookFormatException, BookNotOpenableException {
        // Only FileSource files of size zero are rejected as empty. Other file kinds pass.
        if (file instanceof FileSource && file.size() == 0) {
            final String message = context.getResources().getString(ResourceIds.emptyFileError, file.getDisplayName());
            throw new BookNotOpenableException(message);
        }
        FormatPlugin plugin = detectPlugin(file);
        if (plugin == null) {
            try {
                // For an .fb2 file of unknown MIME type, detection runs again with a logger
                // attached so its messages go to the error statistics. The logger is then removed,
                // any failure is ignored, and the unknown-format error still follows.
                if (file.getShortName().endsWith(".fb2")) {
                    if ("application/unknown".equals(FormatDetector.getInstance(context).detectMime(file))) {
                        file.setLogger(msg -> PluginCollection.this.logStatistics(file, msg));
                        FormatDetector.getInstance(context).detectMime(file);
                        file.setLogger(null);
                    }
                }
            } catch (Exception e) {
                //ignore
            }
            final String message = context.getResources().getString(ResourceIds.unknownFormatError, file.getDisplayName());
            throw new BookFormatException(message);
        }
        // A non-text plugin needs a physical file, so a file that is not its own containing
        // regular file is refused.
        if (!(plugin instanceof TextFormatPlugin) && file != file.containingRegularFile()) {
            final String message = context.getResources().getString(ResourceIds.notPhysicalFileError, file.getDisplayName());
            throw new BookNotOpenableException(message);
        }

        return plugin;
    }
}
