/*
 * Turns one page forward or back with an animation, but only while the reading widget is in normal
 * view mode.
 */
package app.actions;

import app.list.PageDirection;
import app.main.Action;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;

public class NormalModeTurnPageAction extends Action {
	private final boolean forward;

	public NormalModeTurnPageAction(FBReaderTextActivity baseActivity, boolean forward) {
		super(baseActivity);
		this.forward = forward;
	}

	@Override
	public boolean isVisible() {
		final TextWidgetExt view = ((FBReaderTextActivity) activity).getReadingView();
		return view != null && view.getViewMode() == TextWidgetExt.ViewMode.normal;
	}

	@Override
	protected void run(Object... params) {
		final TextWidgetExt view = ((FBReaderTextActivity) activity).getReadingView();
		// run repeats the mode check, so a call in any other mode does nothing even if the action
		// was never hidden.
		if (view != null && view.getViewMode() == TextWidgetExt.ViewMode.normal) {
			view.startPageAnimation(forward ? PageDirection.next : PageDirection.previous);
		}
	}
}
