/*
 * A checkable menu action whose state is the reading view's stored brightness-adjust option.
 */
package org.geometerplus.fbreader.plugin.base;

import main.CheckableAction;

class ToggleBrightnessAdjustAction extends CheckableAction {
	ToggleBrightnessAdjustAction(PluginActivity activity) {
		super(activity);
	}

	/**
	 * Each run writes the inverse of the current option, so the check mark flips.
	 */
	@Override
	protected void run(Object... params) {
		((PluginActivity)activity).getReadingView().setBrightnessAdjustAllowed(!isChecked());
	}

	@Override
	public boolean isChecked() {
		return ((PluginActivity)activity).getReadingView().isBrightnessAdjustAllowed();
	}
}
