package app.list;

/**
 * Book formats named by the MIME type the format detector gives them.
 */
public enum Formats {
    Lcpl("application/vnd.readium.lcp.license.v1.0+json");

    /**
     * Holds a MIME type, not a short name like FormatPlugin's fileType.
     */
    public final String fileType;

    Formats(String fileType) {
        this.fileType = fileType;
    }
}
