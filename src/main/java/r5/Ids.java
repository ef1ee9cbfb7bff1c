/*
 * Copies the tap zones editor's view id and its menu item ids from R into static fields.
 */
package r5;

import org.zenvovel.R;

// View and menu item ids of the tap zones editor.
public abstract class Ids {
    public static int view = R.id.tap_zones_view;
    public static int grid = R.id.tap_zones_menu_grid;
    public static int add = R.id.tap_zones_menu_add;
    /**
     * stopAdding has its own id, separate from add, so the two can be told apart in the menu.
     */
    public static int stopAdding = R.id.tap_zones_menu_stop_adding;
    public static int reset = R.id.tap_zones_menu_reset;
    public static int leftToRight = R.id.tap_zones_menu_left_to_right;
    public static int rightToLeft = R.id.tap_zones_menu_right_to_left;
    public static int down = R.id.tap_zones_menu_down;
    public static int up = R.id.tap_zones_menu_up;
    public static int disabled = R.id.tap_zones_menu_disabled;
}
