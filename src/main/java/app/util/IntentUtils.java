/*
 * Helpers for intents. One checks whether an intent resolves to an activity, and can also require
 * that activity to be signed like this app. The other two build a market details URI for a package
 * and open it.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public abstract class IntentUtils {
    /**
     * Returns false when no default-category activity matches the intent, or when the match has no
     * activity info. With checkSignatures set, it returns true only if the resolved activity's
     * package signature matches this app's package.
     */
    public static boolean isIntentResolvable(Context context, Intent intent, boolean checkSignatures) {
        final PackageManager manager = context.getApplicationContext().getPackageManager();
        final ResolveInfo info = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            return false;
        }
        final ActivityInfo activityInfo = info.activityInfo;
        if (activityInfo == null) {
            return false;
        }
        if (!checkSignatures) {
            return true;
        }
        return
            manager.checkSignatures(
                context.getPackageName(), activityInfo.packageName
            ) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Catches ActivityNotFoundException and reports false when no activity handles the market URI.
     */
    public static boolean openMarketDetails(Context context, String packageName) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, marketUri(packageName));
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static Uri marketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }
}
