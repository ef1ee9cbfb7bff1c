package org.geometerplus.fbreader.plugin.base;

import app.list.ScreenOrientation;
import main.CheckableAction;
import app.settings.ScreenOrientationSettings;

class SetProfileAction extends CheckableAction {
	private final ScreenOrientation profile;

	SetProfileAction(PluginActivity activity, ScreenOrientation profile) {
		super(activity);
		this.profile = profile;
	}

	@Override
	protected void run(Object... params) {
		// The new orientation is stored first, then the controller is refreshed so it takes
		// effect.
		ScreenOrientationSettings.getInstance(activity).orientation.setValue(profile);
		((PluginActivity)activity).getController().refresh();
	}

	@Override
	public boolean isChecked() {
		// Checked when the stored orientation is this profile, compared by identity.
		return profile == ScreenOrientationSettings.getInstance(activity).orientation.getValue();
	}
}
