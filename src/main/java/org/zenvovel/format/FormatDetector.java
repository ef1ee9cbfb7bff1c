/*
 * Maps a file's name to a MIME type through one shared, stateless instance. The compound ending
 * ".fb2.zip" is checked on the lower-cased short name before the single extension, which for such
 * a name would be "zip" and give the plain zip type.
 */
package org.zenvovel.format;

import android.content.Context;

import java.util.Locale;

import org.zenvovel.filesystem.UriFile;

/**
 * Tells a file's MIME type by its name.
 */
public final class FormatDetector {
    private static final FormatDetector instance = new FormatDetector();

    private FormatDetector() {
    }

    /**
     * Detection needs no context; every caller shares one detector.
     */
    public static FormatDetector getInstance(Context context) {
        return instance;
    }

    /**
     * "application/unknown" for names it does not know.
     */
    public String detectMime(UriFile file) {
        // Locale.ROOT keeps the lower-casing independent of the device language; "Book.FB2.ZIP"
        // matches too.
        if (file.getShortName().toLowerCase(Locale.ROOT).endsWith(".fb2.zip")) {
            return "application/fb2+zip";
        }
        switch (file.extension()) {
            case "fb2":
                return "application/x-fictionbook+xml";
            case "epub":
                return "application/epub+zip";
            case "pdf":
                return "application/pdf";
            case "cbz":
                return "application/x-cbz";
            case "cbr":
                return "application/x-cbr";
            // Both djvu spellings give the same type.
            case "djvu":
            case "djv":
                return "image/vnd.djvu";
            case "zip":
                return "application/zip";
            case "txt":
                return "text/plain";
            // Any other extension, an empty one included, falls here.
            default:
                return "application/unknown";
        }
    }
}
