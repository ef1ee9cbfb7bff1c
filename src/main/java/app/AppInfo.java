/*
 * Answers questions about the installed package through the application context.
 */
package app;

import android.content.Context;

/**
 * Facts about the installed app.
 */
public final class AppInfo {
    private final Context context;

    private AppInfo(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new wrapper that holds the application context, never the given one.
     */
    public static AppInfo get(Context context) {
        return new AppInfo(context.getApplicationContext());
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
