package app.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.config.PagePainter;

/**
 * The surface one page is painted on: the whole view's size and the area (footer excluded, or the
 * footer itself) the page takes, minus a scrollbar of the given width on the right.
 */
public class PageLayout {
	/**
	 * All in px: width and height are the whole view; x, y, areaWidth and areaHeight are the page
	 * area's corner and size within it.
	 */
	public static final class PageLayoutSize {
		public final int width;
		public final int height;
		public final int areaWidth;
		public final int areaHeight;
		public final int x;
		public final int y;

		public PageLayoutSize(int width, int height, int areaWidth, int areaHeight, int x, int y) {
			this.width = width;
			this.height = height;
			this.areaWidth = areaWidth;
			this.areaHeight = areaHeight;
			this.x = x;
			this.y = y;
		}
	}

	protected final Context context;
	public final PageLayoutSize size;
	public final int scrollbarWidth;
	Point screenSize;

	public PageLayout(Context context, PageLayoutSize size, int scrollbarWidth) {
		this.context = context;
		this.size = size;
		this.scrollbarWidth = scrollbarWidth;
	}

	/**
	 * The width text may take: the area less the scrollbar.
	 */
	public int getTextAreaWidth() {
		// For example, an area 1080 px wide with a 12 px scrollbar leaves 1068 px.
		return size.areaWidth - scrollbarWidth;
	}

	public void setScreenSize(Point screenSize) {
		this.screenSize = screenSize;
	}

	/**
	 * Fills the whole view with the page colour.
	 */
	public void drawBackground(Canvas canvas, PagePainter painter) {
		// Unlike drawTo, this covers the whole canvas, footer included.
		canvas.drawColor(painter.getBackgroundColor());
	}

	/**
	 * Fills this layout's area with the page colour; the page's content is painted over it.
	 */
	public void drawTo(Canvas canvas, PagePainter painter) {
		final Paint paint = new Paint();
		paint.setColor(painter.getBackgroundColor());
		// For example, x 0, y 40 and an area of 1080 by 1800 fill from (0, 40) to (1080, 1840).
		canvas.drawRect(size.x, size.y, size.x + size.areaWidth, size.y + size.areaHeight, paint);
	}
}
