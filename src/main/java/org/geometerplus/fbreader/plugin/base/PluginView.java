package org.geometerplus.fbreader.plugin.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.config.PagePainter;
import app.config.ReaderOptions;
import app.fbreader.content.MetainfoReader;
import app.gesture.GestureListener;
import app.list.PageDirection;
import app.list.ScreenOrientation;
import app.render.PagePosition;
import app.settings.ScreenOrientationSettings;
import app.toc.ContentsTree;
import app.ui.pager.PageNavigator;
import app.main.MainActivityBase;
import element.TextWord;
import page.Page;
import render.PageSize;
import toc.TextSpan;
import widget.WidgetLayouts;
import zoom.ZoomLevel;

import org.zenvovel.app.widget.SelectionMenuListener;
import org.zenvovel.book.Book;
import org.zenvovel.book.Bookmark;
import org.zenvovel.extras.info.InfoPopups;
import org.zenvovel.widget.BitmapCache;
import org.zenvovel.widget.Footer;
import org.zenvovel.widget.ReaderView;

import plugin.PluginToolbarHelper;

/**
 * The page view of PDF and comic books: the current page of the document, fitted into the view.
 */
public class PluginView extends ReaderView {
	private Book book;
	private MetainfoReader document;
	private int page;
	private ContentsTree contents;
	// The link history: pages left by following links, and pages left by going back
	private final ArrayDeque<Integer> back = new ArrayDeque<>(), forward = new ArrayDeque<>();
	// The page a tap began on
	private int tapPage;
	// Draws pages in inverted colours, for night mode
	private final Paint nightPaint = new Paint();
	// Draws the selected words in the text reader's selection colour
	private final Paint selectionPaint = new Paint();

	public PluginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each colour channel becomes 255 minus itself and alpha is unchanged: white, 255, turns
		// to 0.
		nightPaint.setColorFilter(new ColorMatrixColorFilter(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 }));
		selectionPaint.setColor(app.selection.Selection.COLOR);
	}

	void setDocument(Book book, MetainfoReader document, int page) {
		this.book = book;
		this.document = document;
		// Without an outline, contents stays null and getTextSpan returns null.
		final TextSpan outline = document.getTableOfContents();
		if (outline != null) {
			contents = new ContentsTree();
			// The outline's descendants are copied, with their titles and ids; the outline root
			// itself is not.
			copy(outline, contents.spans);
		}
		// An index out of range is ignored, leaving page at its old value, 0 for a new view.
		gotoPage(page, false);
	}

	private static void copy(TextSpan from, TextSpan to) {
		for (TextSpan span : from.children()) {
			copy(span, new TextSpan(to, span.title, span.id));
		}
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

	/**
	 * The text the page begins with, at most 100 characters.
	 */
	public String getPageStartText() {
		// The end index is the character count capped at 100, less one: 250 characters give 99,
		// and 40 give 39.
		return document.getText(page, 0, Math.min(document.getPageCharCount(page), 100) - 1);
	}

	/**
	 * Applies the stored screen orientation and draws again.
	 */
	public void refresh() {
		// The cast is needed because the option's value comes back untyped.
		getActivity().setScreenOrientation((ScreenOrientation) ScreenOrientationSettings.getInstance(getContext()).orientation.getValue());
		postInvalidate();
	}

	public void gotoPage(int index, boolean animate) {
		// Any other index, or no document, leaves the page and the navigation UI untouched.
		if (document != null && index >= 0 && index < document.getPageCount()) {
			page = index;
			// The navigator and the toolbar are refreshed after page changes, so they show the new
			// page.
			PageNavigator.refresh(this);
			PluginToolbarHelper.refreshParentButtons(this);
			postInvalidate();
		}
	}

	@Override
	public Integer getPageCount() {
		// 0 until a document is set.
		return document != null ? document.getPageCount() : 0;
	}

	@Override
	public void startPageTurn(PageDirection direction) {
		gotoPage(direction == PageDirection.next ? page + 1 : page - 1, false);
	}

	// The page fitted into width by height and centred
	private static Rect pageArea(PageSize size, int width, int height) {
		// The smaller ratio wins, so the whole page fits: a 600x800 page in a 1200x800 view keeps
		// scale 1, giving Rect(300, 0, 900, 800).
		final float scale = Math.min(width / size.width, height / size.height);
		final int w = Math.round(size.width * scale);
		final int h = Math.round(size.height * scale);
		return new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
	}

	/**
	 * Draws the page fitted into width by height, on the page background.
	 */
	void drawPage(Canvas canvas, int index, int width, int height) {
		canvas.drawColor(getPainter().getBackgroundColor());
		// Only the background is drawn for a zero-width view or a page with no size.
		final PageSize size = width > 0 ? document.getPageSize(index) : null;
		if (size == null) {
			return;
		}
		// The bitmap covers the whole view; the page is rendered from its full source rect into
		// the centred fitted area.
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		document.renderPage(bitmap, index, new Rect(0, 0, Math.round(size.width), Math.round(size.height)), pageArea(size, width, height), false);
		// The night filter applies only to the bitmap, not to the background colour drawn first.
		canvas.drawBitmap(bitmap, 0, 0, getPainter().isNight() ? nightPaint : paint);
		// Recycled at once, since each bitmap is drawn only this once.
		bitmap.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (document != null) {
			// Scales about the offset point, which stays put: at scale 2 with offset x 100, view x
			// 100 stays 100 and x 200 goes to 300.
			canvas.translate(-zoomState.offset.x * (zoomState.scale - 1), -zoomState.offset.y * (zoomState.scale - 1));
			canvas.scale(zoomState.scale, zoomState.scale);
			drawPage(canvas, page, getWidth(), getHeight());
			// Drawn after the page and under the same zoom, so the rects stay on their words.
			for (Rect r : selectedRects()) {
				canvas.drawRect(r, selectionPaint);
			}
		}
	}

	/**
	 * A place in the document: its page.
	 */
	public static class Position {
		public final int pageIndex;

		Position(int pageIndex) {
			this.pageIndex = pageIndex;
		}
	}

	public Position getPosition() {
		return new Position(page);
	}

	public void gotoPosition(Position position) {
		gotoPage(position.pageIndex, false);
	}

	public PagePosition getPagePosition() {
		return document != null ? createPagePosition() : null;
	}

	public ContentsTree getTextModel() {
		return getContentsTree();
	}

	/**
	 * The outline entry the page is in; null before the first one.
	 */
	public TextSpan getTextSpan(int index) {
		final ContentsTree tree = getContentsTree();
		return tree != null ? tree.getNeighbors(index).last : null;
	}

	/**
	 * The page's zoom: its scale and the offset (in view pixels) of what is shown.
	 */
	public static class ZoomState {
		public float scale = 1;
		public final PointF offset = new PointF();

		public PointF toPagePoint(Point point, Page page) {
			// The inverse of the onDraw transform: at scale 2 with offset x 100, screen x 300
			// gives 200 before fromScreen.
			return page.fromScreen((point.x + offset.x * (scale - 1)) / scale, (point.y + offset.y * (scale - 1)) / scale);
		}
	}

	/**
	 * Selected words of the current page, by index; none while first is -1.
	 */
	public static class Selection {
		int first = -1;
		int last = -1;

		public boolean isEmpty() {
			// Only first is checked; start sets last along with it.
			return first < 0;
		}

		public boolean start(int word) {
			first = last = word;
			// start(-1) clears the selection and returns false for any negative word.
			return word >= 0;
		}
	}

	/**
	 * The selection; it has no handles to drag.
	 */
	public static class SelectionManager {
		public final Selection selection = new Selection();

		public void beginSelection(Point anchor) {
		}

		public boolean isSelectionHandleAt(Point anchor, int x, int y, ZoomState zoom) {
			return false;
		}
	}

	public final ZoomState zoomState = new ZoomState();
	public ZoomLevel zoomInfo = new ZoomLevel(0, 100);
	public Point selectionAnchor;
	private final SelectionManager selectionManager = new SelectionManager();
	private int turnStartX;

	public Page getCurrentPage() {
		final PageSize size = document != null ? document.getPageSize(page) : null;
		// Null without a document or a page size; the Page maps between view and page coordinates
		// through the fitted area.
		return size != null ? new Page(pageArea(size, getWidth(), getHeight()), size, document.getPageLinks(page), document.getWords(page)) : null;
	}

	public MainActivityBase getActivity() {
		return (MainActivityBase) getContext();
	}

	public SelectionManager getSelectionManager() {
		return selectionManager;
	}

	public void clearSelection() {
		// Sets both ends to -1, the empty state.
		selectionManager.selection.start(-1);
	}

	/**
	 * Offers the selected text in the text reader's selection panel, clear of the selected words.
	 */
	public void updateSelectionMenu() {
		final app.selection.Selection selected = new app.selection.Selection(null, null, getSelectedText());
		selected.rects.addAll(selectedRects());
		WidgetLayouts.showTop(this, selected.rects, new SelectionMenuListener(this, selected));
	}

	// The view rects of the selected words
	private List<Rect> selectedRects() {
		final List<Rect> rects = new ArrayList<>();
		final Selection selection = selectionManager.selection;
		final Page current = selection.isEmpty() ? null : getCurrentPage();
		// Walks the range in either direction, since last may lie before first after a backward
		// drag; a null current page stops it at once.
		for (int i = Math.min(selection.first, selection.last); current != null && i <= Math.max(selection.first, selection.last); ++i) {
			for (RectF r : ((TextWord) document.getWords(page).get(i)).rects) {
				rects.add(current.toScreen(r));
			}
		}
		return rects;
	}

	/**
	 * Stretches the selection to the word at the point.
	 */
	public boolean updateSelection(Point point) {
		final Page current = getCurrentPage();
		// Needs an existing selection; a point off any word leaves the selection unchanged.
		final int word = current != null ? current.getPositionAt(zoomState.toPagePoint(point, current)) : -1;
		if (word < 0 || selectionManager.selection.isEmpty()) {
			return false;
		}
		// Only the end moves; first stays the anchor word.
		selectionManager.selection.last = word;
		updateSelectionMenu();
		postInvalidate();
		return true;
	}

	/**
	 * The selected words, a space between two.
	 */
	public String getSelectedText() {
		final Selection selection = selectionManager.selection;
		final StringBuilder text = new StringBuilder();
		// The i >= 0 check ends the loop at once for an empty selection, where both ends are -1.
		for (int i = Math.min(selection.first, selection.last); i >= 0 && i <= Math.max(selection.first, selection.last); ++i) {
			text.append(text.length() > 0 ? " " : "").append(((TextWord) document.getWords(page).get(i)).text);
		}
		return text.toString();
	}

	public void beginPageTurn(int x, int y) {
		turnStartX = x;
	}

	public void dragPageTurn(int x, int y) {
	}

	/**
	 * A swipe of a tenth of the width or more turns the page.
	 */
	public void endPageTurn(int x, int y) {
		// In a 1080-pixel view, a swipe of 108 pixels or more turns the page; a leftward swipe
		// goes to the next page.
		if (Math.abs(x - turnStartX) >= getWidth() / 10) {
			startPageTurn(x < turnStartX ? PageDirection.next : PageDirection.previous);
		}
	}

	public void finishGesture() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Remembers the page at touch down, so followLink can tell whether a link tap moved
			// away from it.
			tapPage = page;
			WidgetLayouts.hideParent(this);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Records the jump of a link tap away from the page the tap began on, and shows the link-history
	 * toolbar; false when the tap has not left its page.
	 */
	public boolean followLink() {
		if (page == tapPage) {
			return false;
		}
		back.push(tapPage);
		// A new jump drops the forward history.
		forward.clear();
		// The current page becomes the tap page, so a second call for the same tap returns false.
		tapPage = page;
		PluginToolbarHelper.show(this);
		return true;
	}

	public boolean canGoBack() {
		return !back.isEmpty();
	}

	public boolean canGoForward() {
		return !forward.isEmpty();
	}

	public void goBack() {
		step(back, forward);
	}

	public void goForward() {
		step(forward, back);
	}

	// Leaves the page for the last one of from, keeping it in to; the page changes on the UI thread
	private void step(ArrayDeque<Integer> from, ArrayDeque<Integer> to) {
		// Callers check canGoBack or canGoForward first: pop on an empty deque throws
		// NoSuchElementException.
		to.push(page);
		final int target = from.pop();
		// The history changes at once; only the page change is posted, with the target fixed
		// beforehand.
		post(() -> gotoPage(target, false));
	}

	/**
	 * Whether a vertical swipe at the left edge adjusts the brightness.
	 */
	public boolean isBrightnessAdjustAllowed() {
		return ReaderOptions.getInstance(getContext()).allowBrightnessAdjust.getBoolean();
	}

	public void setBrightnessAdjustAllowed(boolean value) {
		ReaderOptions.getInstance(getContext()).allowBrightnessAdjust.setBoolean(value);
	}

	/**
	 * Night mode on: pages are drawn in inverted colours.
	 */
	public void enableNightMode() {
		// drawPage reads isNight() from the painter to choose the inverting paint.
		setColorProfileName(PagePainter.NIGHT);
		postInvalidate();
	}

	public void disableNightMode() {
		setColorProfileName(PagePainter.DAY);
		postInvalidate();
	}

	public void closeNavigation() {
		PluginToolbarHelper.hideParentToolbar(this);
	}

	public void updateLayout() {
	}

	/**
	 * Keeps the scale between 1 and 5.
	 */
	public void updateZoomState() {
		// Clamped: 0.5 becomes 1 and 7 becomes 5; the offset is left as it is.
		zoomState.scale = Math.max(1, Math.min(5, zoomState.scale));
	}

	public float getMinFixedX() {
		return 0;
	}

	public float getMinFixedY() {
		return 0;
	}

	public boolean isScaleLocked() {
		return false;
	}

	@Override
	protected GestureListener createGestureListener() {
		return new PluginTouchHandler(this);
	}

	@Override
	public PagePosition createPagePosition() {
		// Page numbers count from 1 here: index 0 of 20 is page 1 of 20.
		return new PagePosition(page + 1, getPageCount());
	}

	@Override
	protected void onLayout() {
	}

	@Override
	public HashMap getPageMap(ContentsTree tree) {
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

	/**
	 * Ready while a document is open.
	 */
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
		return contents;
	}

	@Override
	public void removePointerHighlight() {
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
	public boolean returnFromLink() {
		return false;
	}

	@Override
	protected void showHint(String text) {
		InfoPopups.showInfo(this, text, null);
	}

	@Override
	public void showText(String text) {
		InfoPopups.showInfo(this, text, null);
	}
}
