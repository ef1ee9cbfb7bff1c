package tap;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

/**
 * The reader's tap zones: each zone is a centre in view units (0..1 on both axes) with the action
 * a tap nearest to that centre runs. These are the default zones (back, bars, forward from left to
 * right); the zone editor (prefs/tapzones) is to store its zones here.
 */
public final class TapZones {
    private static volatile TapZones instance;

    private final PointF[] centers = { new PointF(1f / 6, 0.5f), new PointF(0.5f, 0.5f), new PointF(5f / 6, 0.5f) };
    private final String[] actions = { "previousPage", "toggleBars", "nextPage" };

    private TapZones() {
    }

    public static TapZones getInstance(Context context) {
        if (instance == null) {
            instance = new TapZones();
        }
        return instance;
    }

    /**
     * The action id of the zone whose centre is nearest to the point (in view pixels); null when
     * the view has no size.
     */
    public String getActionAt(PointF point, View view) {
        final int width = view.getWidth();
        final int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        String action = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < centers.length; ++i) {
            final float dx = point.x - centers[i].x * width;
            final float dy = point.y - centers[i].y * height;
            final float distance = dx * dx + dy * dy;
            if (distance < best) {
                best = distance;
                action = actions[i];
            }
        }
        return action;
    }
}
