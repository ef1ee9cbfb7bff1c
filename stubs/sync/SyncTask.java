package sync;

import android.content.Context;

/**
 * Stand-in for the client of the sync server, which nothing here describes and which cannot be
 * reached: it returns without syncing.
 */
public abstract class SyncTask {
    public static void run(Context context) {
    }
}
