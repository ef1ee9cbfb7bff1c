package w5;

import org.zenvovel.R;

/**
 * What a tap in a zone does: the reader's action id it runs (none runs nothing) and its label.
 */
public enum ZoneAction {
    /**
     * save stores these names and valueOf reads them back. Renaming one makes stored zones
     * unreadable, and the defaults return.
     */
    toggleBars("toggleBars", R.string.tap_zone_toggle_bars),
    pageBack("previousPage", R.string.tap_zone_page_back),
    pageForward("nextPage", R.string.tap_zone_page_forward),
    /**
     * Check for a null actionId before looking it up.
     */
    none(null, R.string.tap_zone_none);

    /** The id registered in the reading screen's actions; null for none. */
    public final String actionId;
    public final int labelRes;

    ZoneAction(String actionId, int labelRes) {
        this.actionId = actionId;
        this.labelRes = labelRes;
    }
}
