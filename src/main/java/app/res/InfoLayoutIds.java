package app.res;

import org.zenvovel.R;

// Layouts of the reading view's popups, each inflated into the view's RelativeLayout parent.
public abstract class InfoLayoutIds {
    public static int panel = R.layout.text_search_panel;
    public static int selectionPanel = R.layout.selection_panel;
    public static int infoViewLayout = R.layout.info_view;
    /**
     * The toolbar uses the text search panel layout, so changing that layout changes both.
     */
    public static int toolbar = panel;
}
