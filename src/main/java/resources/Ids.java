/*
 * Maps a readable name to each generated R.id of the book menu's items, so menu handling code can
 * compare a clicked item's id against these fields.
 */
package resources;

import org.zenvovel.R;

// Items of the grid library's book menu.
public abstract class Ids {
    public static int addToFavorites = R.id.book_menu_add_to_favorites;
    public static int assignLabel = R.id.book_menu_assign_label;
    public static int bookInfo = R.id.book_menu_book_info;
    public static int createLabel = R.id.book_menu_create_label;
    /**
     * createLabel and createNewLabel hold two different ids, so a handler has to test each one
     * separately.
     */
    public static int createNewLabel = R.id.book_menu_create_new_label;
    public static int deleteBook = R.id.book_menu_delete_book;
    public static int openBook = R.id.book_menu_open_book;
    public static int removeFromFavorites = R.id.book_menu_remove_from_favorites;
    public static int requestBook = R.id.book_menu_request_book;
    public static int shareBook = R.id.book_menu_share_book;
}
