/*
 * Turns touches on the plugin reading view into text selection, brightness swipes, page turns,
 * zoom panning and pinch zoom. onDownAt resets the mode and records the start point. onDragAt
 * picks a mode once the finger passes the touch slop, then sends each move to that mode. Tap-up,
 * long-press-up and cancel set the mode to stopped, so later drags are ignored until the next
 * down. Pinch callbacks share the saved start scale, offset and focus.
 */
package org.geometerplus.fbreader.plugin.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import androidx.core.graphics.Insets;

import app.gesture.GestureListener;
import app.main.MainActivityBase;
import page.Page;
import element.PageElement;
import element.InternalLink;
import element.UriLink;
import zoom.ZoomLevel;
import settings.AppSettings;
import app.config.ReaderOptions;
import tap.TapZones;
import org.zenvovel.book.Bookmark;

public class PluginTouchHandler extends GestureListener {
	private TouchMode state = TouchMode.none;
	/**
	 * Start of the latest down outside a selection handle, in view pixels; drags are ignored while
	 * it is still null.
	 */
	private Point touchStart;
	/**
	 * Zoom offset saved when a pan or pinch begins; new offsets are computed relative to it.
	 */
	private final PointF startOffset = new PointF();
	private final PointF focusStart = new PointF();
	private float initialScale;
	private int savedBrightness;

	@Override
	public PluginView getView() {
		return (PluginView)super.getView();
	}

	PluginTouchHandler(PluginView view) {
		super(view);
	}

	@Override
	protected boolean hasDoubleTapAction() {
		return false;
	}

	@Override
	protected boolean onDoubleTapAt(Point position) {
		return false;
	}
	
	private boolean isPageTurningAllowed() {
		return AppSettings.getInstance(getView().getContext()).pageTurningOption.getValue().enabled;
	}

	@Override
	protected boolean onCancelPress() {
		if (state == TouchMode.selection) {
			if (!getView().getSelectionManager().selection.isEmpty()) {
				getView().clearSelection();
			}
			getView().postInvalidate();
		}
		state = TouchMode.stopped;
		return true;
	}

	@Override
	protected boolean isLongPressTarget(Point position) {
		// A long press on a page element such as a link is refused. Elsewhere, selection.start
		// decides whether the position under the finger can anchor a selection.
		final Page page = getView().getCurrentPage();
		final PointF pagePoint = getView().zoomState.toPagePoint(position, page);
		PageElement element = page.getElementAt(pagePoint);
		if (element != null) {
			return false;
		}
		if (getView().getSelectionManager().selection.start(page.getPositionAt(pagePoint))) {
			getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			state = TouchMode.selection;
			getView().getSelectionManager().beginSelection(getView().selectionAnchor);
			getView().updateSelectionMenu();
			getView().postInvalidate();
			return true;
		}
		return false;
	}

	@Override
	protected synchronized boolean onDragAt(Point pressedPosition) {
		if (touchStart == null) {
			return false;
		}
		switch (state) {
		case none: {
			// The mode is chosen on the first move past the slop. With a 24 px slop on a 1080 px
			// view, a brightness swipe needs dy of at least 24, dx of at most 16 and x below 108.
			final float slop = ViewConfiguration.get(getView().getContext()).getScaledTouchSlop();
			final float dx = Math.abs(pressedPosition.x - touchStart.x);
			final float dy = Math.abs(pressedPosition.y - touchStart.y);
			final Insets insets = getView().systemGestureInsets;
			// a vertical swipe near the left edge adjusts the brightness
			if (dy >= slop && dx <= slop / 1.5f &&
					(pressedPosition.x < getView().getWidth() / 10) &&
					ReaderOptions.getInstance(getView().getContext()).allowBrightnessAdjust.getBoolean()) {
				savedBrightness = getView().getScreenBrightness();
				state = TouchMode.brightnessAdjustment;
			} else if (insets != null && (touchStart.x < insets.left || touchStart.x > getView().getWidth() - insets.right)) {
				state = TouchMode.none;
			} else if (dx >= slop || dy >= slop) {
				final Page page = getView().getCurrentPage();
				// A page turn needs an unzoomed page and a finger inside the main area; any other
				// move past the slop pans from the current offset.
				if (getView().zoomState.scale == 1 &&
					pressedPosition.x > 0 &&
					pressedPosition.x < getView().getWidth() &&
					pressedPosition.y > 0 &&
					pressedPosition.y < getView().getMainAreaHeight()) {
					// Page-turn coordinates are measured from the page's left and top margins.
					getView().beginPageTurn(
							Math.round(pressedPosition.x - page.getMarginLeft()),
							Math.round(pressedPosition.y - page.getMarginTop()));
					state = TouchMode.pageTurning;
				} else {
					startOffset.set(getView().zoomState.offset);
					state = TouchMode.zoomSliding;
				}
			}
			break;
		}
		case selection: {
			getView().updateSelection(pressedPosition);
			break;
		}
		case brightnessAdjustment: {
			// The full main-area height maps to a change of savedBrightness + 30, using integer
			// arithmetic. Starting from 50 on a 1000 px area, moving up 100 px gives 50 + 80 * 100
			// / 1000 = 58.
			final int newLevel = savedBrightness +
					(savedBrightness + 30) * (touchStart.y - pressedPosition.y) / getView().getMainAreaHeight();
			getView().setBrightness(newLevel, true);
			break;
		}
		case pageTurning: {
			final Page page = getView().getCurrentPage();
			// Each move re-checks the zoom and the page-turning setting.
			if (getView().zoomState.scale == 1 && isPageTurningAllowed()) {
				getView().dragPageTurn(
						Math.round(pressedPosition.x - page.getMarginLeft()),
						Math.round(pressedPosition.y - page.getMarginTop()));
			}
			break;
		}
		case zoomSliding: {
			getView().getCurrentPage();
			// The finger distance is divided by scale - 1. Dragging 50 px left at scale 2 raises
			// offset.x by 50 over startOffset, and at scale 3 by 25.
			getView().zoomState.offset.set(
					(touchStart.x - pressedPosition.x) / (getView().zoomState.scale - 1) + startOffset.x,
					(touchStart.y - pressedPosition.y) / (getView().zoomState.scale - 1) + startOffset.y);
			getView().updateLayout();
			getView().postInvalidate();
			break;
		}
		case stopped:
			break;
		}
		return true;
	}

	@Override
	protected boolean onLongPressDragAt(Point position) {
		return getView().updateSelection(position);
	}

	@Override
	protected boolean onDownAt(Point pressedPosition) {
		// A down on a selection handle resumes selecting without moving touchStart.
		state = TouchMode.none;

		if (getView().getSelectionManager().isSelectionHandleAt(getView().selectionAnchor, pressedPosition.x, pressedPosition.y, getView().zoomState)) {
			state = TouchMode.selection;
			getView().updateSelectionMenu();
			getView().updateSelection(pressedPosition);
			return true;
		}
		touchStart = pressedPosition;
		return true;
	}

	@Override
	protected boolean onTapUpAt(Point position) {
		getView().finishGesture();

		switch (state) {
		case pageTurning: {
			if (getView().zoomState.scale == 1 && isPageTurningAllowed()) {
				final Page page = getView().getCurrentPage();
				// The end point is clamped to the text area. On a 1080 px view with 40 px side
				// margins, x = 1100 gives 1060, which is clamped to 999, and negative values
				// become 0.
				int pageTurnX = Math.min(Math.max(0, Math.round(position.x - page.getMarginLeft())), Math.round(getView().getWidth() - page.getMarginLeft() - page.getMarginRight() - 1));
				int pageTurnY = Math.min(Math.max(0, Math.round(position.y - page.getMarginTop())), Math.round(getView().getMainAreaHeight() - page.getMarginTop() - page.getMarginBottom() - 1));
				getView().endPageTurn(pageTurnX, pageTurnY);
			}
			break;
		}
		case selection: {
			if (!getView().getSelectionManager().selection.isEmpty()) {
				getView().clearSelection();
			}
			getView().postInvalidate();
			break;
		}
		default:
			break;
		}
		state = TouchMode.stopped;
		return true;
	}

	@Override
	protected boolean onLongPressUpAt(Point position) {
		state = TouchMode.stopped;
		if (!getView().getSelectionManager().selection.isEmpty()) {
			getView().clearSelection();
		}
		getView().postInvalidate();
		return true;
	}

	@Override
	protected boolean onSingleTapAt(Point position) {
		// The tap is tried in this order: internal link, URI link, bookmark, followLink, then the
		// tap-zone action. The first one that handles it ends the search.
		final Page page = getView().getCurrentPage();
		final PointF pagePoint = getView().zoomState.toPagePoint(position, page);
		final PageElement element = page.getElementAt(pagePoint);
		if (element instanceof InternalLink) {
			getView().gotoPage(((InternalLink)element).pageNo, false);
			getView().followLink();
			return true;
		}
		if (element instanceof UriLink) {
			final Uri link = ((UriLink)element).uri;
			if (null != link) {
				// A URI with no matching app is only logged, and the tap still counts as handled.
				final Intent actionIntent =	new Intent(Intent.ACTION_VIEW, link);
				try {
					getView().getContext().startActivity(actionIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		}

		final MainActivityBase activity = getView().getActivity();
		if (activity == null) {
			return false;
		}

		// A view that is not ready takes the tap before bookmarks, links and actions are checked.
		if (!getView().isReady()) {
			return true;
		}

		Bookmark bookmark = page.getBookmarkAt(pagePoint);
		if (bookmark != null) {
			activity.showBookmarkMenu(bookmark);
			return true;
		}
		if (getView().followLink()) {
			return true;
		}

		final String action = TapZones.getInstance(activity).getActionAt(new PointF(position), getView());

		return activity.actions.run(action);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Factors multiply, so two steps of 1.1 make 1.21 times the earlier scale.
		getView().zoomState.scale *= detector.getScaleFactor();
		getView().updateZoomState();

		if (getView().zoomState.scale == 1) {
			// At exactly scale 1 the offset snaps to the view's minimum fixed position. Otherwise
			// it is rebuilt from the values saved by onScaleBegin and the page margins.
			getView().zoomState.offset.set(getView().getMinFixedX(), getView().getMinFixedY());
		} else {
			final Page page = getView().getCurrentPage();
			final float pullOffsetX = startOffset.x * (initialScale - 1) / initialScale;
			final float offsetX = ((pullOffsetX + (focusStart.x - page.getMarginLeft()) / initialScale) *
					(getView().zoomState.scale - initialScale) + initialScale * pullOffsetX) / getView().zoomState.scale;
			final float pullOffsetY = startOffset.y * (initialScale - 1) / initialScale;
			final float offsetY = ((pullOffsetY + (focusStart.y - page.getMarginTop()) / initialScale) *
					(getView().zoomState.scale - initialScale) + initialScale * pullOffsetY) / getView().zoomState.scale;

			getView().zoomState.offset.set(
					offsetX / (getView().zoomState.scale - 1) * getView().zoomState.scale,
					offsetY / (getView().zoomState.scale - 1) * getView().zoomState.scale);
		}
		// A scale of 1.5 gives level 150 and the hint 150%; mode 0 is what onScaleBegin requires.
		getView().zoomInfo = new ZoomLevel(0, Math.round(getView().zoomState.scale * 100));
		getView().updateLayout();
		getView().showHint(Math.round(getView().zoomState.scale * 100) + "%");
		getView().postInvalidate();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// A pinch is refused while the scale is locked or the zoom mode is non-zero. An accepted
		// pinch cancels any press or selection first.
		if (getView().isScaleLocked()) {
			return false;
		}
		if (getView().zoomInfo.mode != 0) {
			return false;
		}
		onCancelPress();
		getView().getCurrentPage();
		focusStart.set(detector.getFocusX(), detector.getFocusY());
		initialScale = getView().zoomState.scale;
		startOffset.set(getView().zoomState.offset);
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (initialScale != getView().zoomState.scale) {
			getView().finishGesture();
		}
		getView().postInvalidate();
	}

	/**
	 * A gesture stays in none until the slop decides, keeps the chosen mode for later moves, and
	 * ends in stopped.
	 */
	private enum TouchMode {
		none,
		selection,
		brightnessAdjustment,
		pageTurning,
		zoomSliding,
		stopped
	}
}
