/*
 * Holds the tap zones editor's menu resource id.
 */
package r5;

import org.zenvovel.R;

public abstract class Menus {
    public static int tapZones = R.menu.tap_zones;
}
