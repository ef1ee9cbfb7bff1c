/*
 * Reports whether every listed permission is granted to the calling process or this app.
 */
package app.filechooser.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Permission helpers.
 */
public abstract class PermissionUtils {
    /** Checks whether the required permissions are granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first denial; with no permissions passed the result is true.
        for (String p : permissions) {
            if (context.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
                return false;

            }
        }

        return true;
    }
}
