package util;

public enum MimeConstants {
    // What the format detector answers for a file it does not know.
    UNSUPPORTED("application/unknown");

    /**
     * The MIME type text, which differs from the constant's name.
     */
    public final String value;

    MimeConstants(String value) {
        this.value = value;
    }
}
