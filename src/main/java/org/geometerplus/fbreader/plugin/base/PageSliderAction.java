/*
 * Offers a go-to-page dialog for the plugin view. Selecting a page jumps there through gotoPage,
 * and the activity is then switched to fullscreen.
 */
package org.geometerplus.fbreader.plugin.base;

import app.main.Action;
import main.GoToPageDialog;
import app.render.PagePosition;

class PageSliderAction extends Action {
	PageSliderAction(PluginActivity activity) {
		super(activity);
	}

	@Override
	public boolean isEnabled() {
		PluginView view = ((PluginActivity)activity).getReadingView();
		final PagePosition pages = (view != null) ? view.createPagePosition() : null;
		// With zero or one page there is nowhere to jump. run repeats this check, so calling it on
		// such a view does nothing.
		return (pages != null && pages.pageCount > 1);
	}

	@Override
	protected void run(Object... params) {
		PluginView view = ((PluginActivity)activity).getReadingView();
		final PagePosition pages = (view != null) ? view.createPagePosition() : null;
		if (pages != null && pages.pageCount > 1) {
			// The dialog and gotoPage count pages from 0, the animator's current page from 1.
			GoToPageDialog.show(activity, new GoToPageDialog.Listener() {
					@Override
					public void onPageSelected(int pageNo) { view.gotoPage(pageNo, false); }
				}, pages.currentPage - 1, pages.pageCount);
			((PluginActivity)activity).requestFullscreen(true);
		}
	}
}
