package org.geometerplus.fbreader.plugin.base;

import main.CheckableAction;

class ToggleBooleanAction extends CheckableAction {
	ToggleBooleanAction(PluginActivity activity) {
		super(activity);
	}

	/**
	 * Sets the view state to the opposite of what isChecked reports.
	 */
	@Override
	protected void run(Object... params) {
		((PluginActivity)activity).getReadingView().setBooleanState(!isChecked());
	}

	@Override
	public boolean isChecked() {
		return ((PluginActivity)activity).getReadingView().getBooleanState();
	}
}
