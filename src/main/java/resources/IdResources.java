package resources;

import org.zenvovel.R;

// Views of a classic library tree row.
public abstract class IdResources {
    /**
     * The views of one row, found in LayoutResources.library_tree_item.
     */
    public static int tree_item_title = R.id.tree_item_title;
    public static int tree_item_subtitle = R.id.tree_item_subtitle;
    public static int tree_item_cover = R.id.tree_item_cover;
    public static int tree_item_expand = R.id.tree_item_expand;
}
