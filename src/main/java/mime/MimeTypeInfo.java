package mime;

/**
 * A book MIME type and the file extension that goes with it.
 */
public enum MimeTypeInfo {
    FB2("application/x-fictionbook+xml", "fb2"),
    /**
     * A compound extension: the whole "fb2.zip" is returned, not just its last part.
     */
    FB2_ZIP("application/fb2+zip", "fb2.zip"),
    EPUB("application/epub+zip", "epub"),
    PDF("application/pdf", "pdf"),
    CBZ("application/x-cbz", "cbz"),
    CBR("application/x-cbr", "cbr"),
    DJVU("image/vnd.djvu", "djvu"),
    // an archive that holds a book
    ZIP("application/zip", "zip");

    /**
     * The MIME type string; MimeTypes.findByName matches against it exactly.
     */
    public final String name;
    private final String extension;

    MimeTypeInfo(String name, String extension) {
        this.name = name;
        this.extension = extension;
    }

    public String getExtension(String mime) {
        return extension;
    }
}
