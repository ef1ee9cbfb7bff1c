package tap;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import w5.Zone;
import w5.ZoneConfig;

/**
 * The reader's tap zones: each zone is a centre in view units (0..1 on both axes) with the action
 * a tap nearest to that centre runs. The zones are those the zone editor (prefs/tapzones) stores in
 * ZoneConfig, read on every tap so an edit applies at once.
 */
public final class TapZones {
    /**
     * Holds no state; zones are read again from ZoneConfig on each call.
     */
    private static volatile TapZones instance;

    private TapZones() {
    }

    /**
     * The context is not used.
     */
    public static TapZones getInstance(Context context) {
        if (instance == null) {
            instance = new TapZones();
        }
        return instance;
    }

    /**
     * The action id of the zone whose centre is nearest to the point (in view pixels); null when
     * the view has no size or the zone's action is none.
     */
    public String getActionAt(PointF point, View view) {
        // The view gives its context for ZoneConfig and its size for comparing the pixel point
        // with zone centres.
        final Zone zone = Zone.nearest(ZoneConfig.get(view.getContext()).getZones(), point, view);
        return zone != null ? zone.action.actionId : null;
    }
}
