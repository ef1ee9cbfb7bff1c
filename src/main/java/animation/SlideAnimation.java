package animation;

import android.graphics.Canvas;

import org.zenvovel.widget.ReaderView;

/**
 * The target page slides in over the current one: the next page from the right, the previous
 * page from the left.
 */
final class SlideAnimation extends BaseAnimation {
    SlideAnimation(ReaderView view) {
        super(view, 300);
    }

    @Override
    protected void drawPages(Canvas canvas, int shift, boolean forward) {
        final int width = pageView.getWidth();
        // The current page stays still; only the target moves, coming in by shift pixels.
        drawCurrentPage(canvas, 0, 0, paint);
        drawNextPage(canvas, forward ? width - shift : shift - width, 0, paint);
    }
}
