/*
 * Turns the GestureHandler callbacks and the raw touch stream of a ReaderView into point-based
 * actions that subclasses implement. The detector callbacks set shared volatile state: onShowPress
 * marks a press and highlights the pointer, and onLongPress records the press point and whether it
 * hit a long-press target. onTouchEvent reads that state, sending MOVE events to a drag or
 * long-press drag once the touch slop is passed, and UP events to long-press up, single tap or tap
 * up. clearPress drops the highlight whenever a press becomes a scroll, tap or cancel.
 */
package app.gesture;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.zenvovel.widget.GestureHandler;
import org.zenvovel.widget.ReaderView;

public abstract class GestureListener extends GestureHandler {
    private final ReaderView view;
    private volatile boolean showPressed = false;
    private volatile boolean longPressActive = false;
    /**
     * Set only by onLongPress. While it is null, MOVE events are ignored and UP is always reported
     * as a tap up.
     */
    private volatile Point pressPoint = null;
    /**
     * Reset at each long press. Once the finger leaves the slop square it stays true, so later
     * moves skip the slop test.
     */
    private volatile boolean scrolled = false;

    protected GestureListener(final ReaderView view) {
        super();
        this.view = view;
    }

    private static Point toPoint(final MotionEvent event) {
        // Coordinates are rounded half up, so an x of 10.5 becomes 11.
        return new Point(Math.round(event.getX()), Math.round(event.getY()));
    }

    private void clearPress() {
        showPressed = false;
        getView().removePointerHighlight();
    }

    @Override
    protected void onTouchEvent(final MotionEvent event) {
        final var point = toPoint(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                pressPoint = null;
                clearPress();
                onCancelPress();
                break;
            case MotionEvent.ACTION_MOVE:
                // Read once into a local so the null check and both slop distances use the same
                // value.
                final var downPoint = pressPoint;
                if (downPoint == null) {
                    break;
                }
                if (!scrolled) {
                    final var touchSlop = ViewConfiguration
                            .get(getView().getContext())
                            .getScaledTouchSlop();
                    // Example: with a slop of 16 px and a press at (100,100), a move to (110,112)
                    // stays inside the square and is dropped. A move to (100,120) marks the
                    // gesture scrolled.
                    if ((Math.abs(point.x - downPoint.x) <= touchSlop)
                            && (Math.abs(point.y - downPoint.y) <= touchSlop)) {
                        break;
                    }
                    scrolled = true;
                }
                clearPress();
                if (longPressActive) {
                    onLongPressDragAt(point);
                } else {
                    onDragAt(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressPoint != null) {
                    pressPoint = null;
                    // A long press on a target ends with onLongPressUpAt. Otherwise a press that
                    // was shown becomes a single tap.
                    if (longPressActive) {
                        onLongPressUpAt(point);
                    } else if (showPressed) {
                        onSingleTapAt(point);
                    } else {
                        onTapUpAt(point);
                    }
                } else {
                    onTapUpAt(point);
                }

                // This runs after dispatch because the branch above still reads showPressed.
                clearPress();
                break;
        }
    }

    protected abstract boolean hasDoubleTapAction();

    protected abstract boolean onSingleTapAt(final Point point);

    protected abstract boolean onDoubleTapAt(final Point point);

    protected abstract boolean onDownAt(final Point point);

    protected abstract boolean onDragAt(final Point point);

    protected abstract boolean onLongPressDragAt(final Point point);

    protected abstract boolean onCancelPress();

    protected abstract boolean onTapUpAt(final Point point);

    protected abstract boolean onLongPressUpAt(final Point point);

    protected abstract boolean isLongPressTarget(final Point point);

    public ReaderView getView() {
        return view;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent event) {
        if (hasDoubleTapAction()) {
            onDoubleTapAt(toPoint(event));
        }
        return true;
    }

    @Override
    public boolean onDown(final MotionEvent event) {
        final var point = toPoint(event);
        // Touches inside the top and bottom insets are not handled here
        final var gestureInsets = getView().systemGestureInsets;
        // Example: in a 2000 px view with a top inset of 48 and a bottom inset of 60, a down at y
        // 30 or y 1950 returns false. Any y from 48 to 1940 reaches onDownAt. Null insets disable
        // the check.
        if (gestureInsets != null) {
            if ((point.y < gestureInsets.top)
                    || (point.y > (getView().getHeight() - gestureInsets.bottom))) {
                return false;
            }
        }
        return onDownAt(toPoint(event));
    }

    @Override
    public void onLongPress(final MotionEvent event) {
        pressPoint = toPoint(event);
        // Only a long press on a target switches later MOVE and UP events to the long-press
        // callbacks.
        longPressActive = isLongPressTarget(pressPoint);
        scrolled = false;
    }

    @Override
    public boolean onScroll(final MotionEvent event, final MotionEvent current, final float dx, final float dy) {
        clearPress();
        return onDragAt(toPoint(current));
    }

    @Override
    public void onShowPress(final MotionEvent event) {
        showPressed = true;
        getView().onPointer(toPoint(event));
    }

    /**
     * hasDoubleTapAction picks who reports single taps. With a double-tap action, this confirmed
     * callback reports them; without one, onSingleTapUp reports them at once.
     */
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event) {
        if (hasDoubleTapAction()) {
            onSingleTapAt(toPoint(event));
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
        clearPress();
        if (!hasDoubleTapAction()) {
            onSingleTapAt(toPoint(event));
        }
        return true;
    }
}
