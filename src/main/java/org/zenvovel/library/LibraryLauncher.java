/*
 * Opens TransferActivity for a result only when a provider library at a fixed authority reports at
 * least one book; any failure, including an unreachable provider, returns false.
 */
package org.zenvovel.library;

import android.app.Activity;
import android.content.Intent;

public abstract class LibraryLauncher {
    public static boolean launchTransfer(Activity activity, int requestCode) {
        try {
            if (new ProviderLibrary(activity, "org.geometerplus.zlibrary.ui.android.library").getBooksCount() > 0) {
                activity.startActivityForResult(new Intent(activity, TransferActivity.class), requestCode);
                return true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }
}
