/*
 * Shown only when the widget is not reading aloud. Running it requests fullscreen again when
 * fullscreen mode is on, and otherwise makes the system bars visible.
 */
package app.actions;

import app.main.Action;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;

public class ToggleReadingAloudAction extends Action {
	public ToggleReadingAloudAction(FBReaderTextActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public boolean isVisible() {
		final TextWidgetExt view = ((FBReaderTextActivity) activity).getReadingView();
		return view != null && view.getViewMode() != TextWidgetExt.ViewMode.readingAloud;
	}

	@Override
	protected void run(Object... params) {
		if (activity.isFullscreenMode()) {
			activity.requestFullscreen(true);
		} else {
			activity.setSystemBarsVisible(true);
		}
	}
}
