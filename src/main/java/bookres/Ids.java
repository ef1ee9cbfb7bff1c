package bookres;

import org.zenvovel.R;

/**
 * View and menu item ids of the book info screens.
 */
public abstract class Ids {
	/**
	 * Each constant equals the R id of the same name.
	 */
	public static final int reload_book_info = R.id.reload_book_info;
	public static final int dialog_title = R.id.dialog_title;
	public static final int tag_name = R.id.tag_name;
	public static final int tag_remove = R.id.tag_remove;
	public static final int add_tag_text = R.id.add_tag_text;
	public static final int tag_edit = R.id.tag_edit;
}
