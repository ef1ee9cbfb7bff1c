package r5;

import org.zenvovel.R;

// Strings of the tap zones editor.
public abstract class Strings {
    /**
     * Resource ids, resolved with getString on a Context before display.
     */
    public static int title = R.string.tap_zones_title;
    public static int removeZone = R.string.tap_zone_remove;
    public static int cannotRemoveZone = R.string.tap_zone_cannot_remove;
}
