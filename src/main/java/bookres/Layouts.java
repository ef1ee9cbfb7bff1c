/*
 * Layout ids of the book info dialogs and tag rows, held as constants taken from the app's R
 * class.
 */
package bookres;

import org.zenvovel.R;

public abstract class Layouts {
	public static final int edit_dialog = R.layout.edit_dialog;
	public static final int tag_item = R.layout.tag_item;
	public static final int add_tag_item = R.layout.add_tag_item;
	public static final int tag_edit_dialog = R.layout.tag_edit_dialog;
}
