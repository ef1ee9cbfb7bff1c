package app.fbreader.plugin;

import android.content.Context;

import app.list.Formats;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.filesystem.FileSource;
import org.zenvovel.format.FormatDetector;

public abstract class BookFiles {
    /**
     * Returns the first of the book's files that lies in an existing FileSource, skipping files whose
     * detected type is LCPL. Returns null for a null book or when nothing matches.
     */
    public static FileSource findRegularBookFile(Context context, AbstractBook book) {
        if (book != null) {
            for (final UriFile file : book.files(context)) {

                // The name check runs first, so detection only runs on ".lcpl" names. A ".lcpl"
                // file of another detected type is still used.
                if(file.getShortName().toLowerCase().endsWith(".lcpl")) {
                    String fileType = FormatDetector.getInstance(context).detectMime(file);
                    // don't open LCPL files
                    if(Formats.Lcpl.fileType.equals(fileType))
                        continue;
                }

                final FileSource bookFileRegular = file.containingRegularFile();
                if ((bookFileRegular != null) && bookFileRegular.exists()) {
                    return bookFileRegular;
                }
            }
        }
        return null;
    }

    /**
     * Same skipping as above, but the file is returned whether or not it exists.
     */
    public static UriFile findBookFile(Context context, AbstractBook book) {
        if (book != null) {
            for (final UriFile file : book.files(context)) {
                if(file.getShortName().toLowerCase().endsWith(".lcpl")) {
                    String fileType = FormatDetector.getInstance(context).detectMime(file);
                    // don't open LCPL files
                    if(Formats.Lcpl.fileType.equals(fileType))
                        continue;
                }
                return file;
            }
        }
        return null;
    }
}
