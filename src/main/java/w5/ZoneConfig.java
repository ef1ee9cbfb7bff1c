/*
 * Reads and writes the tap zones as one stored string, and rebuilds Zone objects from it on each
 * read. getZones parses the setting and falls back to a ready-made set. save writes the list back
 * in the same "x,y,action" form, so the two methods must agree on that form. Nothing is cached:
 * each ZoneConfig only wraps the setting, so every getZones call sees the latest save.
 */
package w5;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.StringOption;

/**
 * The stored tap zones, shared by the zone editor and the reader. They are kept in one setting as
 * "x,y,action" entries separated by ';'; with nothing stored (or a value that cannot be read) the
 * zones are those of Predefined.left_to_right.
 */
public class ZoneConfig {
    /** Ready-made zone sets: where the next and previous page zones lie, or taps only toggle the bars. */
    public enum Predefined {
        /**
         * Each set puts its zones at 1/6, 1/2 and 5/6 along one axis and at 0.5 on the other.
         * Zone.nearest picks the closest centre, so the view splits into thirds: midway between
         * 1/6 and 1/2 is 1/3, and midway between 1/2 and 5/6 is 2/3.
         */
        left_to_right, right_to_left, down, up, disabled;

        /**
         * Builds a new list and new Zone objects on every call, so a caller can edit the result
         * without changing any other set.
         */
        public List<Zone> createZones() {
            final List<Zone> zones = new ArrayList<>();
            switch (this) {
                case left_to_right:
                    zones.add(new Zone(1f / 6, 0.5f, ZoneAction.pageBack));
                    zones.add(new Zone(0.5f, 0.5f, ZoneAction.toggleBars));
                    zones.add(new Zone(5f / 6, 0.5f, ZoneAction.pageForward));
                    break;
                case right_to_left:
                    zones.add(new Zone(1f / 6, 0.5f, ZoneAction.pageForward));
                    zones.add(new Zone(0.5f, 0.5f, ZoneAction.toggleBars));
                    zones.add(new Zone(5f / 6, 0.5f, ZoneAction.pageBack));
                    break;
                case down:
                    zones.add(new Zone(0.5f, 1f / 6, ZoneAction.pageBack));
                    zones.add(new Zone(0.5f, 0.5f, ZoneAction.toggleBars));
                    zones.add(new Zone(0.5f, 5f / 6, ZoneAction.pageForward));
                    break;
                case up:
                    zones.add(new Zone(0.5f, 1f / 6, ZoneAction.pageForward));
                    zones.add(new Zone(0.5f, 0.5f, ZoneAction.toggleBars));
                    zones.add(new Zone(0.5f, 5f / 6, ZoneAction.pageBack));
                    break;
                case disabled:
                    zones.add(new Zone(0.5f, 0.5f, ZoneAction.toggleBars));
                    break;
            }
            return zones;
        }
    }

    private final StringOption option;

    private ZoneConfig(Context context) {
        // The default is an empty string, which getZones reads as no zones and replaces with
        // left_to_right.
        option = ConfigManager.getInstance(context).getStringOption("TapZones", "zones", "");
    }

    /**
     * Returns a new wrapper on each call; all shared state lives in the stored setting.
     */
    public static ZoneConfig get(Context context) {
        return new ZoneConfig(context);
    }

    /**
     * An example value is "0.5,0.5,toggleBars;0.16666667,0.5,pageBack". Empty entries, such as one
     * left by a trailing ';', are skipped. Fields after the third are ignored.
     */
    public List<Zone> getZones() {
        final List<Zone> zones = new ArrayList<>();
        final String value = option.getValue();
        try {
            for (String entry : value.split(";")) {
                if (entry.isEmpty()) {
                    continue;
                }
                final String[] parts = entry.split(",");
                // A missing field, an unparsable number or an unknown action name all throw
                // RuntimeException subclasses.
                zones.add(new Zone(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), ZoneAction.valueOf(parts[2])));
            }
        } catch (RuntimeException e) {
            // One bad entry discards every zone read so far, so a damaged value gives the
            // predefined set rather than a partial one.
            zones.clear();
        }
        // An empty list also comes back as left_to_right, so saving no zones cannot leave the
        // reader without tap zones.
        return zones.isEmpty() ? Predefined.left_to_right.createZones() : zones;
    }

    /**
     * Float values are written with Float.toString, which Float.parseFloat reads back to the same
     * float, so 1f/6 round-trips as 0.16666667. action.name() matches ZoneAction.valueOf in
     * getZones.
     */
    public void save(List<Zone> zones) {
        final StringBuilder value = new StringBuilder();
        for (Zone z : zones) {
            if (value.length() > 0) {
                value.append(';');
            }
            value.append(z.point.x).append(',').append(z.point.y).append(',').append(z.action.name());
        }
        option.setValue(value.toString());
    }
}
