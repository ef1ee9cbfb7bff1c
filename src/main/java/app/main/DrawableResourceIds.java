/*
 * Holds drawable resource ids as public static ints for code in this package. Some are fixed
 * literals; others are read from R.drawable when the class is initialized. The fields are not
 * final, so they are not compile-time constants and cannot be switch case labels. Any assignment
 * to one is seen by every later reader.
 */
package app.main;

import org.zenvovel.R;

// Drawable resource ids; unnamed ones are named after their values.
public abstract class DrawableResourceIds {

    /**
     * A literal id names the intended drawable only while the packaged resource table gives that
     * drawable the same number. Entries read from R.drawable follow whatever numbering the build
     * assigns.
     */
    public static int drawable_7f080134 = 2131231028;
    public static int drawable_7f080136 = 2131231030;
    public static int drawable_7f080137 = 2131231031;
    public static int drawable_7f080138 = 2131231032;
    public static int drawable_7f080139 = 2131231033;
    public static int drawable_7f08013b = 2131231035;
    public static int drawable_7f08013c = 2131231036;
    public static int drawable_7f08013d = 2131231037;
    public static int drawable_7f08013e = 2131231038;
    public static int drawable_7f08013f = 2131231039;
    public static int drawable_7f080140 = 2131231040;
    public static int drawable_7f080142 = 2131231042;
    public static int drawable_7f080143 = 2131231043;
    public static int drawable_7f080145 = 2131231045;
    public static int drawable_7f080146 = 2131231046;
    public static int drawable_7f080148 = 2131231048;
    public static int drawable_7f080149 = 2131231049;
    public static int drawable_7f08014a = 2131231050;
    public static int drawable_7f08014b = 2131231051;

    /**
     * Icons used by PluginInstallAdapter.
     */
    public static int comicBookPluginIcon = R.drawable.plugin_comic_book;
    /**
     * The PluginInstallAdapter constructor pairs each plugin icon with a title and a summary, and
     * getView shows the icon through setImageResource.
     */
    public static int djvuPluginIcon = R.drawable.plugin_djvu;
    public static int pdfPluginIcon = R.drawable.plugin_pdf;
    /**
     * A literal placed among the R-based entries; the same numbering precondition applies.
     */
    public static int drawable_7f0801c9 = 2131231177;

    /**
     * These icon ids are resolved by resource name, so renumbering the resources leaves them
     * correct.
     */
    public static int iconBookInfo = R.drawable.ic_book_info;
    public static int iconBookmarks = R.drawable.ic_bookmarks;
    public static int iconDay = R.drawable.ic_day;
    public static int iconDecreaseFont = R.drawable.ic_decrease_font;
    public static int iconGotoPage = R.drawable.ic_goto_page;
    public static int iconIncreaseFont = R.drawable.ic_increase_font;
    public static int iconLibrary = R.drawable.ic_library;
    public static int iconNetworkLibrary = R.drawable.ic_network_library;
    public static int iconNight = R.drawable.ic_night;
    public static int iconOpenReadino = R.drawable.ic_open_readino;
    public static int iconPickFile = R.drawable.ic_pick_file;
    public static int iconPlugins = R.drawable.ic_plugins;
    public static int iconPreferences = R.drawable.ic_preferences;
    public static int iconReadAloud = R.drawable.ic_read_aloud;
    public static int iconScreenOrientation = R.drawable.ic_screen_orientation;
    public static int iconShareBook = R.drawable.ic_share_book;
    public static int iconToc = R.drawable.ic_toc;
    public static int iconWhatsNew = R.drawable.ic_whats_new;
}
