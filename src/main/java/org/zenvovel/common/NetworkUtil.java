/*
 * Reports connectivity from the ConnectivityManager's active network.
 */
package org.zenvovel.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkUtil {
    /**
     * Whether a network connection is up or being set up.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (manager == null) {
            return false;
        }
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network reads as unavailable, while a network still connecting already counts
        // as available.
        return info != null && info.isConnectedOrConnecting();
    }
}
