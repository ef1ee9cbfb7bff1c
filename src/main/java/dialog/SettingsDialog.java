/*
 * Builds a multi-choice dialog from the plugin_settings array. Item 0 maps to brightness
 * adjustment and any other item to page turning. The starting ticks are read when the dialog is
 * built. Each tick writes its option and then refreshes the plugin view.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.config.ReaderOptions;
import app.main.StringRes;
import settings.AppSettings;

import org.geometerplus.fbreader.plugin.base.PluginView;
import org.zenvovel.R;

/**
 * The plugin reader's settings: its options as checkboxes, each applied when ticked.
 */
public class SettingsDialog {
	private final AlertDialog.Builder builder;

	public SettingsDialog(Context context, PluginView view) {
		final ReaderOptions options = ReaderOptions.getInstance(context);
		final AppSettings settings = AppSettings.getInstance(context);
		// The boolean array must follow the order of the plugin_settings items, because the
		// listener tells items apart only by index.
		builder = new AlertDialog.Builder(context).setTitle(StringRes.menuPreferences).setMultiChoiceItems(R.array.plugin_settings,
				new boolean[] { options.allowBrightnessAdjust.getBoolean(), settings.pageTurningOption.getValue().enabled },
				(d, which, checked) -> {
					if (which == 0) {
						options.allowBrightnessAdjust.setBoolean(checked);
					} else {
						// Ticking stores on and unticking stores off.
						settings.pageTurningOption.setValue(checked ? AppSettings.PageTurning.on : AppSettings.PageTurning.off);
					}
					// Runs after either change, so the view redraws with the new setting.
					view.refresh();
				});
	}

	public void show() {
		builder.show();
	}
}
