package org.geometerplus.fbreader.plugin.base;

import app.main.Action;
import main.PageSliderDialog;
import animation.PageAnimator;

class PageSliderAction extends Action {
	PageSliderAction(PluginActivity activity) {
		super(activity);
	}

	@Override
	public boolean isEnabled() {
		// Enabled only when there are at least two pages to slide between.
		PluginView view = ((PluginActivity)activity).getReadingView();
		final PageAnimator pages = (view != null) ? view.createAnimator() : null;
		return (pages != null && pages.pageCount > 1);
	}

	@Override
	protected void run(Object... params) {
		PluginView view = ((PluginActivity)activity).getReadingView();
		final PageAnimator pages = (view != null) ? view.createAnimator() : null;
		if (pages != null && pages.pageCount > 1) {
			// The dialog counts pages from 1 and gotoPage from 0, so choosing 1 opens index 0.
			PageSliderDialog.show(activity, new PageSliderDialog.OnPageChangeListener() {
					@Override
					public void onPageSelected(int pageNo) { view.gotoPage(pageNo - 1, false); }
				}, pages.pageIndex, pages.pageCount);
			((PluginActivity)activity).requestFullscreen(true);
		}
	}
}
