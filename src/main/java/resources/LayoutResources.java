package resources;

import org.zenvovel.R;

// Layouts of the classic library tree.
public abstract class LayoutResources {
    /**
     * One tree row, holding the views in IdResources.
     */
    public static int library_tree_item = R.layout.library_tree_item;
}
