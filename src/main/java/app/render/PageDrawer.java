package app.render;

import android.content.Context;

/**
 * A page layout that also records what was painted, so the page can be shown again from storage
 * before the book is loaded.
 */
public class PageDrawer extends PageLayout {
	/**
	 * PageView.renderPage adds each painted word here; PageState.save stores them.
	 */
	public final PageState state = new PageState();

	public PageDrawer(Context context, PageLayoutSize size, int scrollbarWidth) {
		super(context, size, scrollbarWidth);
	}
}
