/*
 * Holds the tap zones editor's activity layout id.
 */
package r5;

import org.zenvovel.R;

public abstract class Layouts {
    public static int activity = R.layout.tap_zones_activity;
}
