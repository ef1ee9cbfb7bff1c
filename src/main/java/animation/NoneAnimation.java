package animation;

import android.graphics.Canvas;

import org.zenvovel.widget.ReaderView;

/**
 * No movement: the page stays until the turn is decided, then the target page shows at once.
 */
final class NoneAnimation extends BaseAnimation {
    NoneAnimation(ReaderView view) {
        super(view, 0);
    }

    @Override
    protected void drawPages(Canvas canvas, int shift, boolean forward) {
        // The target shows only once the turn completes; while dragging or undoing, the current
        // page stays.
        if (getMovement() == Movement.autoMovement && getProgress() == 100) {
            drawNextPage(canvas, 0, 0, paint);
        } else {
            drawCurrentPage(canvas, 0, 0, paint);
        }
    }
}
