/*
 * Asks the given activity to rebuild its options menu.
 */
package app.filechooser.util;

import android.app.Activity;

/**
 * Options menu helper.
 */
public abstract class ActivityMenus {
    public static void invalidateMenu(Activity a) {
        a.invalidateOptionsMenu();
    }
}
