package org.geometerplus.fbreader.plugin.base;

import app.main.Action;
import app.config.EInkSettings;

class NightModeAction extends Action {
	/**
	 * Fixed per instance: each action always enables, or always disables, night mode.
	 */
	private final boolean enabled;
	
	NightModeAction(PluginActivity activity, boolean enabled) {
		super(activity);
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		// Availability follows the e-ink setting (no night mode on e-ink), not whether night mode is on.
		return !EInkSettings.getInstance(activity).einkOption.getBoolean();
	}
	
	@Override
	protected void run(Object... params) {
		// The direction is fixed at construction; PluginActivity registers one of each, as "night"
		// and "day".
		if (enabled) {
			((PluginActivity)activity).getReadingView().enableNightMode();
		} else {
			((PluginActivity)activity).getReadingView().disableNightMode();
		}
}
}
