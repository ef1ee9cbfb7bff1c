/*
 * Switches the plugin activity to fullscreen and then shows a settings dialog bound to its reading
 * view.
 */
package org.geometerplus.fbreader.plugin.base;

import dialog.SettingsDialog;
import app.main.Action;

class ShowSettingsAction extends Action {

	protected ShowSettingsAction(PluginActivity activity) {
		super(activity);
	}

	@Override
	protected void run(Object... params) {
		((PluginActivity)activity).requestFullscreen(true);
		SettingsDialog dialog = new SettingsDialog(activity, ((PluginActivity)activity).getReadingView());
		dialog.show();
	}
}
