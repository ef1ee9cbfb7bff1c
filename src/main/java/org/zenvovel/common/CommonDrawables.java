/*
 * Drawable resource ids for menu icons, kept as non-final static fields that any code can
 * reassign.
 */
package org.zenvovel.common;

import org.zenvovel.R;

// Icons shared by the menus.
public abstract class CommonDrawables {
    public static int iconSearch = R.drawable.ic_search;
    public static int iconCancel = R.drawable.ic_cancel;
    public static int iconHelp = R.drawable.ic_help;
}
