package app;

import android.content.Context;

/**
 * The app's own broadcasts; each action is the package name and the constant's name.
 */
public enum BroadcastAction {
    LIBRARY_BOOK,
    LIBRARY_BUILD;

    public String getAction(Context context) {
        return context.getPackageName() + ".action." + name();
    }
}
