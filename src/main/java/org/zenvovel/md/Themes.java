package org.zenvovel.md;

import android.content.Context;
import android.util.TypedValue;

public abstract class Themes {
    /**
     * The colour a theme attribute names in the context's theme; 0 when the theme does not set it.
     */
    public static int getColor(Context context, int attr) {
        final TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }
}
