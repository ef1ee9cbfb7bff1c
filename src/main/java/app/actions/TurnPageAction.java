/*
 * Animates a page turn forward or back. It is shown only while the page-turning setting is
 * enabled, but run does not check that setting and needs only a reading view.
 */
package app.actions;

import app.bookview.BookView;
import app.list.PageDirection;
import app.main.Action;
import settings.AppSettings;

import org.zenvovel.app.FBReaderTextActivity;

public class TurnPageAction extends Action {
	private final boolean forward;

	public TurnPageAction(FBReaderTextActivity baseActivity, boolean forward) {
		super(baseActivity);
		this.forward = forward;
	}

	@Override
	public boolean isVisible() {
		return ((AppSettings.PageTurning) AppSettings.getInstance(activity).pageTurningOption.getValue()).enabled;
	}

	@Override
	protected void run(Object... params) {
		final BookView view = ((FBReaderTextActivity) activity).getReadingView();
		if (view != null) {
			view.startPageAnimation(forward ? PageDirection.next : PageDirection.previous);
		}
	}
}
