/*
 * Static helpers that read the app's identity and the device from Android: package name, label,
 * Android ID, a display name for the device, package info across API levels, and a user-agent
 * string built from the label, the version name and the Android release.
 */
package org.zenvovel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class PackageInfoUtil {
    public static String applicationId(@NonNull Context context) {
        return context.getPackageName();
    }

    public static String applicationName(@NonNull Context context) {
        try {
            // The label is cast to String, and any failure on the way, a cast that does not hold
            // included, gives "(unknown)".
            return (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Throwable e) {
            return "(unknown)";
        }
    }

    private static String capitalizeFirstLetter(String s) {
        return (s.length() == 0) ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public static String deviceId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String deviceName(@NonNull Context context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // If the model already begins with the manufacturer, only the capitalised model is shown;
        // otherwise both are joined, so manufacturer "acme" and model "X1" give "Acme X1".
        return model.startsWith(manufacturer)
                ? capitalizeFirstLetter(model)
                : capitalizeFirstLetter(manufacturer) + " " + model;
    }

    public static PackageInfo packageInfo(@NonNull Context context, String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // From TIRAMISU on, the flags are wrapped in PackageInfoFlags; older releases take the int
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
        }
        return pm.getPackageInfo(packageName, flags);
    }

    public static String userAgent(@NonNull Context context) {
        String version = "";
        try {
            // A failed lookup leaves the version empty, so the string becomes the label, a slash
            // with nothing after it, then the release in brackets.
            version = packageInfo(context, 0).versionName;
        } catch (Throwable e) {
            // intentionally ignored
        }
        return String.format("%s/%s (Android %s)",
                PackageInfoUtil.applicationName(context), version, Build.VERSION.RELEASE);
    }

    public static PackageInfo packageInfo(@NonNull Context context, int flags) throws PackageManager.NameNotFoundException {
        return packageInfo(context, context.getPackageName(), flags);
    }
}
