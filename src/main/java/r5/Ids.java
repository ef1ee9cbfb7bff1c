package r5;

import org.zenvovel.R;

// View and menu item ids of the tap zones editor.
public abstract class Ids {
    public static int z = R.id.tap_zones_view;
    public static int w = R.id.tap_zones_menu_grid;
    public static int l = R.id.tap_zones_menu_add;
    public static int m = R.id.tap_zones_menu_stop_adding;
    public static int u = R.id.tap_zones_menu_reset;
    public static int s = R.id.tap_zones_menu_left_to_right;
    public static int v = R.id.tap_zones_menu_right_to_left;
    public static int x = R.id.tap_zones_menu_down;
    public static int t = R.id.tap_zones_menu_up;
    public static int p = R.id.tap_zones_menu_disabled;
}
