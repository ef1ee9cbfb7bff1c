package r5;

import org.zenvovel.R;

public abstract class Menus {
    public static int b = R.menu.tap_zones;
}
