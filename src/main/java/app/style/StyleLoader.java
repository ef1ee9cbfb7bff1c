package app.style;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The styles stored under one name, loaded once and kept until reload.
 */
public final class StyleLoader {
    private static final Map<String, StyleLoader> loaded = new HashMap<>();

    public final BaseStyle baseStyle;

    private StyleLoader(Context context, String name) {
        baseStyle = new BaseStyle(context, name);
    }

    public static synchronized StyleLoader load(Context context, String name) {
        // Later calls for the same name get the first loader, whatever context they pass.
        StyleLoader loader = loaded.get(name);
        if (loader == null) {
            // The application context is kept, since the cached loader outlives the caller's
            // activity.
            loader = new StyleLoader(context.getApplicationContext(), name);
            loaded.put(name, loader);
        }
        return loader;
    }

    /**
     * Drops the loaded styles, so the next load reads the settings again.
     */
    public static synchronized void reload() {
        loaded.clear();
    }
}
