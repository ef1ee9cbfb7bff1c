/*
 * Switches the plugin activity to fullscreen and then shows an open dialog bound to its reading
 * view.
 */
package org.geometerplus.fbreader.plugin.base;

import dialog.OpenDialog;
import app.main.Action;

class OpenDialogAction extends Action {
	protected OpenDialogAction(PluginActivity activity) {
		super(activity);
	}
	
	@Override
	protected void run(Object... params) {
		((PluginActivity)activity).requestFullscreen(true);
		OpenDialog dialog = new OpenDialog(activity, ((PluginActivity)activity).getReadingView());
		dialog.show();
	}

}
