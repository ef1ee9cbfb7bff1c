/*
 * Implements run by building, on the UI thread, a dialog that has a password field. Each way the
 * dialog can close answers through onResult: OK gives the typed text, while Cancel and a cancel by
 * back or outside tap give null.
 */
package dialogs;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.zenvovel.text.lcp.PassphraseRequester;

/**
 * Asks for the passphrase of an LCP-protected book; the hint the licence gives is the message.
 * Cancelling answers null.
 */
public final class PassphraseDialog extends PassphraseRequester {
    private final Activity activity;

    public PassphraseDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void run(String hint) {
        // run may be called off the UI thread, so the dialog is built inside runOnUiThread.
        activity.runOnUiThread(() -> {
            final EditText input = new EditText(activity);
            // The password variation masks the typed characters.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // OK with an empty field passes an empty string, not null, so only cancelling gives
            // null.
            new AlertDialog.Builder(activity)
                .setMessage(hint)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onResult(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onResult(null))
                .setOnCancelListener(dialog -> onResult(null))
                .show();
        });
    }
}
