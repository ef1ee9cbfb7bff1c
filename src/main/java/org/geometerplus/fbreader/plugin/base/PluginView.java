package org.geometerplus.fbreader.plugin.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.HashMap;

import app.fbreader.content.MetainfoReader;
import app.gesture.GestureListener;
import app.list.PageDirection;
import app.render.PageAnimator;
import app.toc.ContentsTree;
import element.InternalLink;
import element.PageElement;
import element.UriLink;
import render.PageSize;

import org.zenvovel.book.Book;
import org.zenvovel.book.Bookmark;
import org.zenvovel.widget.BitmapCache;
import org.zenvovel.widget.Footer;
import org.zenvovel.widget.ReaderView;

/**
 * The page view of PDF and comic books: the current page of the document, fitted into the view.
 */
public class PluginView extends ReaderView {
	private Book book;
	private MetainfoReader document;
	private int page;

	public PluginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setDocument(Book book, MetainfoReader document, int page) {
		this.book = book;
		this.document = document;
		gotoPage(page, false);
	}

	public MetainfoReader getDocument() {
		return document;
	}

	@Override
	public Book getBook() {
		return book;
	}

	public int getCurPageNo() {
		return page;
	}

	public void gotoPage(int index, boolean animate) {
		if (document != null && index >= 0 && index < document.getPageCount()) {
			page = index;
			postInvalidate();
		}
	}

	@Override
	public Integer getPageCount() {
		return document != null ? document.getPageCount() : 0;
	}

	@Override
	public void startPageTurn(PageDirection direction) {
		gotoPage(direction == PageDirection.next ? page + 1 : page - 1, false);
	}

	// The page fitted into the view and centred
	private Rect pageArea(PageSize size) {
		final float scale = Math.min(getWidth() / size.width, getHeight() / size.height);
		final int w = Math.round(size.width * scale);
		final int h = Math.round(size.height * scale);
		return new Rect((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		final PageSize size = document != null && getWidth() > 0 ? document.getPageSize(page) : null;
		if (size == null) {
			return;
		}
		final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		document.renderPage(bitmap, page, new Rect(0, 0, Math.round(size.width), Math.round(size.height)), pageArea(size), false);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		bitmap.recycle();
	}

	/**
	 * The link under the point of the view; page elements keep y upwards from the page's bottom.
	 */
	PageElement linkAt(Point point) {
		final PageSize size = document != null ? document.getPageSize(page) : null;
		if (size == null) {
			return null;
		}
		final Rect area = pageArea(size);
		final float x = (point.x - area.left) * size.width / area.width();
		final float y = size.height - (point.y - area.top) * size.height / area.height();
		for (Object link : document.getPageLinks(page)) {
			for (RectF r : ((PageElement) link).rects) {
				if (x >= r.left && x <= r.right && y <= r.top && y >= r.bottom) {
					return (PageElement) link;
				}
			}
		}
		return null;
	}

	// A link is followed; elsewhere the left third turns back and the rest forward
	boolean onTap(Point point) {
		final PageElement link = linkAt(point);
		if (link instanceof InternalLink) {
			gotoPage(((InternalLink) link).pageNo, false);
		} else if (link instanceof UriLink) {
			try {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, ((UriLink) link).uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			startPageTurn(point.x < getWidth() / 3 ? PageDirection.previous : PageDirection.next);
		}
		return true;
	}

	@Override
	protected GestureListener createGestureListener() {
		return new GestureListener(this) {
			@Override
			protected boolean hasDoubleTapAction() {
				return false;
			}

			@Override
			protected boolean onSingleTapAt(Point point) {
				return ((PluginView) getView()).onTap(point);
			}

			@Override
			protected boolean onDoubleTapAt(Point point) {
				return false;
			}

			@Override
			protected boolean onDownAt(Point point) {
				return true;
			}

			@Override
			protected boolean onDragAt(Point point) {
				return false;
			}

			@Override
			protected boolean onLongPressDragAt(Point point) {
				return false;
			}

			@Override
			protected boolean onCancelPress() {
				return false;
			}

			@Override
			protected boolean onTapUpAt(Point point) {
				return false;
			}

			@Override
			protected boolean onLongPressUpAt(Point point) {
				return false;
			}

			@Override
			protected boolean isLongPressTarget(Point point) {
				return false;
			}
		};
	}

	@Override
	public PageAnimator createAnimator() {
		return new PageAnimator(page + 1, getPageCount());
	}

	@Override
	protected void onLayout() {
	}

	@Override
	public HashMap getTextStyles(ContentsTree tree) {
		return new HashMap();
	}

	@Override
	protected void onResume() {
	}

	@Override
	public void onBookmark(Bookmark bookmark) {
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected Footer getFooter() {
		return null;
	}

	@Override
	public boolean isReady() {
		return document != null;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onPointer(Point point) {
	}

	@Override
	public ContentsTree getContentsTree() {
		return null;
	}

	@Override
	public void invalidateCache() {
	}

	@Override
	public void onReady() {
	}

	@Override
	public void drawOverlay(Canvas canvas, Point point, boolean active) {
	}

	@Override
	public BitmapCache.CacheableItem getPageBitmapKey(PageDirection direction) {
		return null;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	protected void showHint(String text) {
	}

	@Override
	public void showText(String text) {
	}
}
