package org.geometerplus.fbreader.plugin.base;

import app.main.Action;
import prefs.AppSettings;

class ToggleOptionAction extends Action {
	/**
	 * Fixed per instance: each action always enables, or always disables, the feature.
	 */
	private final boolean enabled;
	
	ToggleOptionAction(PluginActivity activity, boolean enabled) {
		super(activity);
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		// Availability follows the optionEnabled setting, not the current feature state.
		return AppSettings.getInstance(activity).snapshot.getValue().optionEnabled;
	}
	
	@Override
	protected void run(Object... params) {
		if (enabled) {
			((PluginActivity)activity).getReadingView().enableFeature();
		} else {
			((PluginActivity)activity).getReadingView().disableFeature();
		}
}
}
