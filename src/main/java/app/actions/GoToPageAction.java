package app.actions;

import app.render.PageAnimator;
import app.bookview.BookView;
import app.main.Action;
import main.GoToPageDialog;

import org.zenvovel.app.FBReaderTextActivity;

public class GoToPageAction extends Action {
	public GoToPageAction(FBReaderTextActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public boolean isEnabled() {
		final BookView view = ((FBReaderTextActivity) activity).getReadingView();
		// A new animator is created on each check, so pageCount reflects the current layout.
		final PageAnimator animator = view != null ? view.createAnimator() : null;
		// Jumping needs at least two pages, so a single page disables the action.
		return animator != null && animator.pageCount > 1;
	}

	@Override
	protected void run(Object... params) {
		final BookView view = ((FBReaderTextActivity) activity).getReadingView();
		final PageAnimator animator = view != null ? view.createAnimator() : null;
		// Same test as isEnabled(), so run does nothing with no view or at most one page.
		if (animator != null && animator.pageCount > 1) {
			GoToPageDialog.show(activity, new GoToPageDialog.Listener() {
				@Override
				public void onPageSelected(int page) {
					// The dialog counts pages from 0, the view from 1.
					view.setScrollPosition(page + 1);
				}
			}, animator.currentPage - 1, animator.pageCount);
			((FBReaderTextActivity) activity).requestFullscreen(true);
		}
	}
}
