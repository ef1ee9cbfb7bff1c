/*
 * Maps the library tree's icon names onto the app's drawables, with one drawable reused under
 * several names.
 */
package resources;

import org.zenvovel.R;

// Icons of the classic library tree's rows.
public abstract class DrawableResources {
    public static int ic_tree_default = R.drawable.ic_library;
    public static int ic_book = R.drawable.ic_book_info;
    public static int ic_book_list = R.drawable.ic_toc;
    public static int ic_tag = R.drawable.ic_bookmarks;
    public static int ic_search = R.drawable.ic_search;
    /**
     * Folder, locked folder and archive rows all share the same pick-file icon.
     */
    public static int ic_folder = R.drawable.ic_pick_file;
    public static int ic_folder_locked = R.drawable.ic_pick_file;
    public static int ic_archive = R.drawable.ic_pick_file;
}
