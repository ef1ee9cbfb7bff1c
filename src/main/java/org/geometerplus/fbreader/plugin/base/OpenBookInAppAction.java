/*
 * Opens the current book in another activity. It first builds an intent for the action named by
 * the current license and uses it only if a default handler resolves and is signed like this app.
 * Otherwise, or if that launch fails, it opens the library screen. Both intents carry the same
 * book, and no transition animation is shown.
 */
package org.geometerplus.fbreader.plugin.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.main.Action;
import app.main.MainActivityBase;
import system.IntentAction;
import system.LicenseManager;
import org.zenvovel.book.BookIntents;
import org.zenvovel.widget.PageView;

class OpenBookInAppAction extends Action {
	OpenBookInAppAction(MainActivityBase activity) {
		super(activity);
	}

	// true only if the handler is installed and signed with the same key as this app
	private boolean canHandleIntent(Intent intent) {
		final PackageManager pm = activity.getApplicationContext().getPackageManager();
		// MATCH_DEFAULT_ONLY matches only activities that accept the default category, which run
		// adds to the plugin intent.
		final ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null) {
			return false;
		}
		final ActivityInfo activityInfo = info.activityInfo;
		if (activityInfo == null) {
			return false;
		}
		// Any result other than SIGNATURE_MATCH, such as mismatched or unknown packages, counts as
		// unable to handle.
		final int state = pm.checkSignatures(activity.getPackageName(), activityInfo.packageName);
		return state == PackageManager.SIGNATURE_MATCH;
	}

	@Override
	protected void run(Object... params) {
		PageView view = activity.getReadingView();
		if (view == null)
			return;

		LicenseManager lm = LicenseManager.getInstance(activity);
		final Intent pluginIntent = new Intent(lm.getLicense().getAction())
				.addCategory(Intent.CATEGORY_DEFAULT);
		BookIntents.putBook(pluginIntent, view.getBook());
		final Intent viewerIntent = IntentAction.LIBRARY.createIntent(activity);
		BookIntents.putBook(viewerIntent, view.getBook());
		if (canHandleIntent(pluginIntent)) {
			try {
				activity.startActivity(pluginIntent);
			} catch (ActivityNotFoundException e) {
				activity.startActivity(viewerIntent);
			}
		} else {
			activity.startActivity(viewerIntent);
		}
		activity.overridePendingTransition(0, 0);
	}
}
