/*
 * Wraps package-manager lookups against a stored context and checks whether a package name belongs
 * to a uid. The lookup methods pass their flags straight through and let NameNotFoundException
 * reach the caller.
 */
package app.pkg;

import P0.f_2;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageHelper {
    protected final Context context;

    public PackageHelper(final Context context) {
        this.context = context;
    }

    public ApplicationInfo getAppInfo(final String packageName, final int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getAppLabel(final String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationLabel(
                context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPackageInfo(final String packageName, final int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Where f_2.c() holds, AppOpsManager.checkPackage decides, and the SecurityException it throws
     * on a mismatch becomes false. Otherwise the uid's package list is scanned for an exact match.
     */
    public final boolean isPackageOfUid(final int uid, final String packageName) {
        if (f_2.c()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // A missing app-ops service raises NullPointerException instead of falling back to
                // the package list, because only SecurityException is caught.
                if (appOpsManager == null) {
                    throw new NullPointerException(
                            "context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                appOpsManager.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        }

        boolean result = false;
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        // A null name, or a uid with no package list, gives false; for example, a uid owning
        // packages a and b, checked with name c, also gives false.
        if (packageName != null && packages != null) {
            for (String p : packages) {
                if (packageName.equals(p)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
