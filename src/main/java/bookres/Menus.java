/*
 * Menu id of the book info editing menu, taken from R.
 */
package bookres;

import org.zenvovel.R;

public abstract class Menus {
	public static final int edit_book_info = R.menu.edit_book_info;
}
