package app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The app's own broadcasts; each action is the package name and the constant's name.
 */
public enum BroadcastAction {
    LIBRARY_BOOK,
    LIBRARY_BUILD,
    SYNC_UPDATED,
    READ_ALOUD_ON_BOOK_OPEN,
    READ_ALOUD_ON_UPDATE;

    public String getAction(Context context) {
        // E.g. LIBRARY_BUILD gives the package name plus ".action.LIBRARY_BUILD"; renaming a
        // constant changes its action string.
        return context.getPackageName() + ".action." + name();
    }

    /**
     * A broadcast of this action, kept inside the app.
     */
    public Intent createIntent(Context context) {
        return new Intent(getAction(context)).setPackage(context.getPackageName());
    }

    public IntentFilter createFilter(Context context) {
        return new IntentFilter(getAction(context));
    }
}
