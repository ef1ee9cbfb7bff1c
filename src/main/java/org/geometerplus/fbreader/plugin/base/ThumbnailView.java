package org.geometerplus.fbreader.plugin.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.list.Views;

import org.zenvovel.R;

/**
 * The navigation panel's thumbnail of a page; a tap opens that page.
 */
public class ThumbnailView extends View {
	/**
	 * Told when the thumbnail shows another page, and when its page is chosen.
	 */
	public interface Listener {
		void onCurrentPageChanged(int index);

		void onPageSelected(int page);
	}

	private Listener listener;
	private int page;

	public ThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener is read at tap time, so one set after construction still gets the tap. With
		// no listener, taps do nothing.
		setOnClickListener(v -> {
			if (listener != null) {
				listener.onPageSelected(page);
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setPage(int page) {
		this.page = page;
		if (listener != null) {
			listener.onCurrentPageChanged(page);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing goes through the window's PluginView. Without that view or its document, the
		// thumbnail stays blank.
		final PluginView view = (PluginView) Views.find(getRootView(), R.id.plugin_view);
		if (view != null && view.getDocument() != null) {
			view.drawPage(canvas, page, getWidth(), getHeight());
		}
	}
}
