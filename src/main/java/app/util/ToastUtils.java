/*
 * Shows a long toast from any thread by posting it onto the activity's UI thread.
 */
package app.util;

import android.app.Activity;
import android.widget.Toast;

public abstract class ToastUtils {
    private static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastOnUiThread(final Activity activity, String message) {
        activity.runOnUiThread(() -> {
            showToast(activity, message);
        });
    }
}
