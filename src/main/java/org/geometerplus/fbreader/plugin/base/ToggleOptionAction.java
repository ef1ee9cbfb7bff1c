package org.geometerplus.fbreader.plugin.base;

import app.main.Action;
import app.config.EInkSettings;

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
		// Availability follows the e-ink setting (no night mode on e-ink), not the current feature state.
		return !EInkSettings.getInstance(activity).einkOption.getBoolean();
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
