/*
 * Starts the network library screen from its intent action, with no checks, no extras and no
 * result request.
 */
package app.main;

import app.intent.IntentAction;

class NetworkLibraryAction extends Action {

    NetworkLibraryAction(MainActivityBase activity) {
        super(activity);
    }

    @Override
    protected void run(Object ... params) {
        activity.startActivity(IntentAction.NETWORK_LIBRARY.createIntent(activity));
    }
}
