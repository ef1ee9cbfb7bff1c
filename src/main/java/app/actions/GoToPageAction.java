package app.actions;

import app.render.PagePosition;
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
		// The pages are counted again on each check, so pageCount reflects the current layout.
		final PagePosition pages = view != null ? view.createPagePosition() : null;
		// Jumping needs at least two pages, so a single page disables the action.
		return pages != null && pages.pageCount > 1;
	}

	@Override
	protected void run(Object... params) {
		final BookView view = ((FBReaderTextActivity) activity).getReadingView();
		final PagePosition pages = view != null ? view.createPagePosition() : null;
		// Same test as isEnabled(), so run does nothing with no view or at most one page.
		if (pages != null && pages.pageCount > 1) {
			GoToPageDialog.show(activity, new GoToPageDialog.Listener() {
				@Override
				public void onPageSelected(int page) {
					// The dialog counts pages from 0, the view from 1.
					view.setScrollPosition(page + 1);
				}
			}, pages.currentPage - 1, pages.pageCount);
			activity.requestFullscreen(true);
		}
	}
}
