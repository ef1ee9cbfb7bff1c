/*
 * Opens a help page through an ACTION_VIEW intent. run builds the intent and starts a thread whose
 * only job is to post the launch back to the UI thread. If no app can handle the intent, its stack
 * trace is printed instead of crashing.
 */
package app.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

class FaqAction extends Action {

    FaqAction(MainActivityBase activity) {
        super(activity);
    }

    private void launchIntent(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException x) {
            x.printStackTrace();
        }
    }

    private void launchIntentOnThread(final Intent intent) {
        // Hands the launch to the UI thread, so startActivity runs there and not on the calling
        // thread.
        activity.runOnUiThread(() -> FaqAction.this.launchIntent(intent));
    }
    @Override
    protected void run(Object... params) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bookapp.example/faq"));
        new Thread(() -> FaqAction.this.launchIntentOnThread(intent)).start();
    }
}
