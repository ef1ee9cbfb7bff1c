/*
 * Starts the file picking screen through its intent action; any params are ignored and no extras
 * are passed.
 */
package app.main;

import app.intent.IntentAction;

class PickFileAction extends Action {

    PickFileAction(MainActivityBase activity) {
        super(activity);
    }

    @Override
    protected void run(Object... params) {
        activity.startActivity(IntentAction.PICK_FILE.createIntent(activity));
    }
}
