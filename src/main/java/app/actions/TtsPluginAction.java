/*
 * Launches an external text-to-speech plugin through an intent, first showing a warning dialog at
 * most once a week. Whether the plugin is installed is cached in a static flag that
 * checkPluginInstalled sets and isEnabled reads, so that check must run before the action can
 * become enabled. Depending on the license, the dialog's buttons launch the plugin, start the
 * widget's own reading aloud, or open the store page.
 */
package app.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.resources.ids.StringResourceIds;
import license.LicenseManager;
import app.main.Action;
import app.util.IntentUtils;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.IntegerRangeOption;
import org.zenvovel.md.AlertDialogBuilder;
import org.zenvovel.util.PackageInfoUtil;

public class TtsPluginAction extends Action {
	/**
	 * Only ever set to true, so once the package is found it is not looked up again for the life
	 * of the process.
	 */
	private static boolean pluginInstalled;

	public TtsPluginAction(FBReaderTextActivity baseActivity) {
		super(baseActivity);
	}

	private void onNegativeClick(DialogInterface dialogInterface, int i) {
		launchTts();
	}

	private void onPositiveClick(DialogInterface dialogInterface, int i) {
		disableTts();
	}

	private void onInstallClick(DialogInterface dialogInterface, int i) {
		openPluginStore();
	}

	private void disableTts() {
		activity.requestFullscreen(false);
		final TextWidgetExt widget = ((FBReaderTextActivity) activity).getReadingView();
		if (widget != null) {
			widget.startReadingAloud();
		}
	}

	private void launchTts() {
		activity.requestFullscreen(true);
		// A missing handler activity is ignored: the exception is caught and nothing else happens.
		try {
			activity.startActivity(new Intent("com.fbreader.action.plugin.RUN", Uri.parse("http://hyperionics.com/plugin/tts_plus/speak")));
		} catch (ActivityNotFoundException e) {
		}
	}

	private void openPluginStore() {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, IntentUtils.marketUri("com.fbreader")));
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void checkPluginInstalled(Context context) {
		if (!pluginInstalled) {
			try {
				PackageInfoUtil.packageInfo(context, "com.hyperionics.fbreader.plugin.tts_plus", PackageManager.GET_META_DATA);
				pluginInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	@Override
	public boolean isEnabled() {
		return pluginInstalled;
	}

	@Override
	protected void run(Object... params) {
 		final IntegerRangeOption option = ConfigManager.getInstance(activity).getIntegerOption("TTSPLUS", "lastWarningTimestamp", 0);
		// Seconds since the epoch, matching the stored timestamp. With the default 0, any current
		// time is more than 604800 seconds later, so the first run shows the dialog.
		final int now = (int) (System.currentTimeMillis() / 1000);
		// the warning dialog is shown at most once a week
		if (option.getValue() < now - 7 * 24 * 60 * 60) {
			// Saved before the dialog is shown, so for the next week runs launch the plugin
			// directly, whichever button was pressed.
			option.setValue(now);
			final AlertDialog.Builder builder = new AlertDialogBuilder(activity).setTitle(StringResourceIds.ttsPluginWarningTitle).setNegativeButton(StringResourceIds.ttsPluginLaunchButton, (dialogInterface, i) -> onNegativeClick(dialogInterface, i));
			if (LicenseManager.getInstance(activity).isPremium()) {
				builder.setMessage(StringResourceIds.ttsPluginLicensedMessage).setPositiveButton(StringResourceIds.ttsPluginDisableButton, (dialogInterface, i) -> onPositiveClick(dialogInterface, i));
			} else {
				builder.setMessage(StringResourceIds.ttsPluginUnlicensedMessage).setPositiveButton(StringResourceIds.ttsPluginStoreButton, (dialogInterface, i) -> onInstallClick(dialogInterface, i));
			}
			builder.create().show();
		} else {
			launchTts();
		}
	}
}
