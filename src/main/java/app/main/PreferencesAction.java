/*
 * Opens preferences and waits for a result under request code 21, which comes back to the
 * activity's onActivityResult. A single String argument names the screen to open.
 */
package app.main;

import android.content.Intent;

import app.intent.IntentAction;

class PreferencesAction extends Action {

    PreferencesAction(MainActivityBase activity) {
        super(activity);
    }

    @Override
    protected void run(Object ... args) {
        final Intent intent = IntentAction.PREFERENCES.createIntent(activity);
        // Any other count or type of arguments opens preferences at its default screen.
        if (args.length == 1 && args[0] instanceof String) {
            intent.putExtra("open_screen", (String) args[0]);
        }
        activity.startActivityForResult(intent, 21);
    }
}
