package app.res;

import org.zenvovel.R;

// View ids of the reading view's popups: the text search panel, the selection panel, the hint.
public abstract class InfoViewIds {
    public static int panel = R.id.text_search_panel;
    public static int backwardButton = R.id.text_search_backward;
    public static int forwardButton = R.id.text_search_forward;
    public static int finishButton = R.id.text_search_finish;
    public static int returnButton = R.id.text_search_return;

    public static int selectionPanel = R.id.selection_panel;
    public static int copy = R.id.selection_copy;
    public static int share = R.id.selection_share;
    public static int translate = R.id.selection_translate;
    public static int webSearch = R.id.selection_web_search;
    public static int bookmark = R.id.selection_bookmark;

    public static int infoView = R.id.info_view;

    // The plugin reader's link-history toolbar is the same panel: back, forward, close, restore.
    public static int toolbar = panel;
    /**
     * These are copies of the search ids made at class init. Reassigning the search fields later
     * does not change them, and lookups under either name find the same views.
     */
    public static int back = backwardButton;
    public static int forward = forwardButton;
    public static int close = finishButton;
    public static int restore = returnButton;
}
