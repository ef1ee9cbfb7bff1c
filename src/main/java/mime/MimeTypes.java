package mime;

public final class MimeTypes {
    private static final MimeTypes instance = new MimeTypes();

    /**
     * For sharing a book file: the app's own fb2-in-zip type, which other apps do not know, is
     * sent as its replacement, a plain zip; a generic zip (an archive holding the book) is shared
     * only when no file of a book type is found.
     */
    public static final MimeTypeInfo ReplacedMime = MimeTypeInfo.FB2_ZIP;
    public static final MimeTypeInfo ReplacementMime = MimeTypeInfo.ZIP;
    /**
     * Both name the same constant, so a replaced fb2-in-zip and a generic archive are shared under
     * one type.
     */
    public static final MimeTypeInfo GenericMime = MimeTypeInfo.ZIP;

    public static MimeTypes getInstance() {
        return instance;
    }

    public MimeTypeInfo findByName(String mime) {
        for (MimeTypeInfo info : MimeTypeInfo.values()) {
            // Exact, case-sensitive match; an unknown type or null gives null.
            if (info.name.equals(mime)) {
                return info;
            }
        }
        return null;
    }
}
