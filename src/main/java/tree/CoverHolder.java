package tree;

import androidx.appcompat.app.AppCompatActivity;

import app.actions.CoverImage;

import java.util.HashMap;

/**
 * An activity showing tree rows with covers. coverCache keeps the covers loaded so far, by
 * book id, for the rows that come back into view.
 */
public abstract class CoverHolder extends AppCompatActivity {
	/**
	 * Nothing here removes entries, and HashMap isn't synchronized.
	 */
	public final HashMap<String, CoverImage> coverCache = new HashMap<String, CoverImage>();

	/**
	 * Whether the row of the node is drawn as selected.
	 */
	public abstract boolean isTreeSelected(TreeNode node);
}
