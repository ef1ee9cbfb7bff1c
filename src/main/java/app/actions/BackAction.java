/*
 * Handles the back command: it first tries to return the reading widget to its main view, and
 * closes the whole task only when there is no widget or that reset fails.
 */
package app.actions;

import app.main.Action;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;

public class BackAction extends Action {
	public BackAction(FBReaderTextActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	protected void run(Object... params) {
		final TextWidgetExt widget = ((FBReaderTextActivity) activity).getReadingView();
		if (widget == null || !widget.resetToMainView()) {
			activity.finishAffinity();
		} else {
			widget.redraw();
		}
	}
}
