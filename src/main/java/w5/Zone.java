package w5;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap zone: a centre in view units (0..1 on both axes) and the action of the taps nearest to it.
 */
public class Zone {
    public final PointF point;
    public ZoneAction action;

    /**
     * Takes view units directly; the public constructor takes pixels.
     */
    Zone(float x, float y, ZoneAction action) {
        this.point = new PointF(x, y);
        this.action = action;
    }

    /** A zone centred at a point given in the view's pixels. */
    public Zone(PointF pixels, View view, ZoneAction action) {
        this(0, 0, action);
        setPoint(pixels, view);
    }

    public static List<Zone> copyOf(List<Zone> zones) {
        final List<Zone> copy = new ArrayList<>();
        for (Zone z : zones) {
            // New zones, so the copies don't share the mutable PointF.
            copy.add(new Zone(z.point.x, z.point.y, z.action));
        }
        return copy;
    }

    public static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * The zone nearest to the point (in the view's pixels), or null when there is none or the view
     * has no size.
     */
    public static Zone nearest(List<Zone> zones, PointF pixels, View view) {
        final int width = view.getWidth();
        final int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Zone best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Zone z : zones) {
            // The centre is scaled to pixels, e.g. x 1/6 of a 600 px width is 100 px.
            final float d = distance(new PointF(z.point.x * width, z.point.y * height), pixels);
            // Strictly less, so on a tie the earlier zone wins.
            if (d < bestDistance) {
                bestDistance = d;
                best = z;
            }
        }
        return best;
    }

    /**
     * The action for a zone added at the point: the action taps there already have, so adding a
     * zone changes nothing until its action is set; toggleBars when there are no zones.
     */
    public static ZoneAction defaultAction(List<Zone> zones, PointF pixels, View view) {
        final Zone z = nearest(zones, pixels, view);
        return z != null ? z.action : ZoneAction.toggleBars;
    }

    /** The centre in the view's pixels. */
    public Point getPoint(View view) {
        return new Point(Math.round(point.x * view.getWidth()), Math.round(point.y * view.getHeight()));
    }

    public void setPoint(PointF pixels, View view) {
        // A view with no size stores 0 instead of dividing by zero.
        point.set(view.getWidth() > 0 ? pixels.x / view.getWidth() : 0, view.getHeight() > 0 ? pixels.y / view.getHeight() : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Zone)) {
            return false;
        }
        final Zone z = (Zone) other;
        // point is mutable, so moving a zone kept in a hash set loses it there.
        return point.equals(z.point) && action == z.action;
    }

    @Override
    public int hashCode() {
        return point.hashCode() * 31 + action.hashCode();
    }
}
