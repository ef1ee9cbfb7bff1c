package plugin;

import org.zenvovel.R;

// Messages for book files that cannot be added; each takes the file name.
public abstract class ErrorMessages {
    /**
     * Resource ids are assigned at build time; resolve them, never store them.
     */
    public static int bookNotOpenable = R.string.book_not_openable;
    public static int unsupportedFormat = R.string.unsupported_format;
}
