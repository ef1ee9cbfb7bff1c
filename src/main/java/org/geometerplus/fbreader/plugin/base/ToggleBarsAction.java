package org.geometerplus.fbreader.plugin.base;

import app.main.Action;
import app.main.MainActivityBase;

/**
 * Run parameters are ignored. The choice rests only on the activity's fullscreen mode.
 */
class ToggleBarsAction extends Action {
	ToggleBarsAction(MainActivityBase activity) {
		super(activity);
	}

	@Override
	protected void run(Object... params) {
		// In fullscreen mode a forced request switches the bars; otherwise it shows the system bars.
		if (activity.isFullscreenMode()) {
			activity.requestFullscreen(true);
		} else {
			activity.setSystemBarsVisible(true);
		}
	}
}
