/*
 * Opens the app's store page when the update checker supplies a store link. Both isEnabled and run
 * read the link. run adds three fixed tracking query parameters, opens the result with
 * ACTION_VIEW, and starts a thread whose only job is to post the launch to the UI thread.
 */
package app.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.zenvovel.common.UpdateChecker;

class StoreLinkAction extends Action {

    StoreLinkAction(MainActivityBase activity) {
        super(activity);
    }

    private void launchIntent(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException x) {
            // If no app can open the link, its stack trace is printed instead of crashing.
            x.printStackTrace();
        }
    }

    private void launchIntentOnUiThread(final Intent intent) {
        activity.runOnUiThread(() -> StoreLinkAction.this.launchIntent(intent));
    }

    @Override
    public boolean isEnabled() {
        return UpdateChecker.getInstance(activity).getStoreLink() != null;
    }

    @Override
    protected void run(Object... params) {
        final UpdateChecker.StoreLink link =
                UpdateChecker.getInstance(activity).getStoreLink();
        // Writes the link to standard error, whether or not it is null, before the null check.
        System.err.println("BOOKAPP storeLink " + link);
        // The link can be gone by the time run is called even if isEnabled saw it, so a null link
        // ends here.
        if (link == null) {
            return;
        }

        // appendQueryParameter encodes each value and adds it after any query the href already
        // has.
        final Uri href = Uri.parse(link.getHref()).buildUpon()
                .appendQueryParameter("utm_source", "bookapp_android")
                .appendQueryParameter("utm_medium", "app")
                .appendQueryParameter("utm_content", "menu")
                .build();
        final Intent intent = new Intent(Intent.ACTION_VIEW, href);
        new Thread(() -> StoreLinkAction.this.launchIntentOnUiThread(intent)).start();
    }
}
