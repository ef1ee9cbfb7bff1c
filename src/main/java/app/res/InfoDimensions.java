package app.res;

import org.zenvovel.R;

// Sizes the selection panel is placed with.
public abstract class InfoDimensions {
    /**
     * Dimension resource ids; resolve them to px through the Resources.
     */
    public static int sideMargin = R.dimen.selection_panel_side_margin;
    public static int edgeMargin = R.dimen.selection_panel_edge_margin;
    public static int buttonHeight = R.dimen.selection_panel_button_height;
}
