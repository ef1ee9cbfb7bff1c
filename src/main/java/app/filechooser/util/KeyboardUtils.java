/*
 * Gets the input method service from the context and asks it to hide the keyboard for the given
 * window token.
 */
package app.filechooser.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Utilities on keyboard.
 */
public abstract class KeyboardUtils {
    /** Hides soft keyboard. */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is unavailable, nothing happens.
        if (im != null) {
            im.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
