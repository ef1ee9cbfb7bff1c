package app.list;

import android.os.Build;

/**
 * The kinds of device the app treats apart, told by the build's manufacturer and model.
 */
public enum DeviceType {
    GENERIC,
    XIAOMI_MI_A3,
    ONYX_LIVINGSTONE,
    ONYX_GOCOLOR7,
    ONYX_OTHER,
    PAPERSLATE,
    INKBOOK_EREADER;

    private static DeviceType detected;

    public static DeviceType detect() {
        if (detected == null) {
            // Detected once and kept. String.valueOf turns a null build field into "null", so the
            // checks below never see null.
            detected = detect(String.valueOf(Build.MANUFACTURER).toLowerCase(), String.valueOf(Build.MODEL).toLowerCase());
        }
        return detected;
    }

    /**
     * Both strings arrive lower-cased. A matching manufacturer decides before any of the later
     * checks that look at the model alone.
     */
    private static DeviceType detect(String manufacturer, String model) {
        if (manufacturer.equals("xiaomi") && model.equals("mi a3")) {
            return XIAOMI_MI_A3;
        }
        if (manufacturer.equals("onyx")) {
            if (model.contains("livingstone")) {
                return ONYX_LIVINGSTONE;
            }
            return model.contains("gocolor7") ? ONYX_GOCOLOR7 : ONYX_OTHER;
        }
        if (manufacturer.contains("paperslate") || model.contains("paperslate")) {
            return PAPERSLATE;
        }
        if (manufacturer.contains("inkbook") || model.contains("inkbook")) {
            return INKBOOK_EREADER;
        }
        return GENERIC;
    }

    public boolean isEInk() {
        // Every type except the first two counts as e-ink.
        return this != GENERIC && this != XIAOMI_MI_A3;
    }

    // The Mi A3 reports a cutout that its screen does not need room for.
    public boolean defaultIgnoreCutouts() {
        return this == XIAOMI_MI_A3;
    }
}
