package resources;

import org.zenvovel.R;

// Menus of the grid library.
public abstract class Menus {
    /**
     * Its items are the ids in resources.Ids.
     */
    public static int bookContextMenu = R.menu.book_context_menu;
}
