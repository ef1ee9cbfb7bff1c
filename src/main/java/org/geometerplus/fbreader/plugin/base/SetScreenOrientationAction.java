/*
 * A checkable menu action that stores one fixed screen orientation and has the reading view apply
 * it; PluginActivity registers one for each ScreenOrientation value.
 */
package org.geometerplus.fbreader.plugin.base;

import app.list.ScreenOrientation;
import main.CheckableAction;
import app.settings.ScreenOrientationSettings;

class SetScreenOrientationAction extends CheckableAction {
	private final ScreenOrientation orientation;

	SetScreenOrientationAction(PluginActivity activity, ScreenOrientation orientation) {
		super(activity);
		this.orientation = orientation;
	}

	@Override
	protected void run(Object... params) {
		// The setting is stored before refresh, because refresh reads the stored orientation back
		// to apply it.
		ScreenOrientationSettings.getInstance(activity).orientation.setValue(orientation);
		((PluginActivity)activity).getController().refresh();
	}

	@Override
	public boolean isChecked() {
		// Checked when the stored orientation is this one, compared by identity.
		return orientation == ScreenOrientationSettings.getInstance(activity).orientation.getValue();
	}
}
