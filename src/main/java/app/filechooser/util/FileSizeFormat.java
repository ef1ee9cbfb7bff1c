/*
 * Formats a byte count with a binary unit from B to TB, with no decimals for bytes and two
 * otherwise.
 */
package app.filechooser.util;

/**
 * Helper to format file size.
 */
public abstract class FileSizeFormat {
    public static String formatFileSize(double size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Integer part of the base-1024 logarithm, capped at TB; 1536 gives 1, printed as 1.50 KB
        // in an English locale.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups >= units.length) {
            digitGroups = units.length - 1;
        }
        size /= Math.pow(1024, digitGroups);
        String format = "%,." + (digitGroups == 0 ? "0" : "2") + "f";
        return String.format(String.format("%s %%s", format), size, units[digitGroups]);
    }
}
