package animation;

import android.graphics.Canvas;

import org.zenvovel.widget.ReaderView;

/**
 * Both pages move together, as on a strip: the target page pushes the current one out.
 */
final class ShiftAnimation extends BaseAnimation {
    ShiftAnimation(ReaderView view) {
        super(view, 300);
    }

    @Override
    protected void drawPages(Canvas canvas, int shift, boolean forward) {
        final int width = pageView.getWidth();
        // The target sits right beside the current page, so both move as one strip.
        drawCurrentPage(canvas, forward ? -shift : shift, 0, paint);
        drawNextPage(canvas, forward ? width - shift : shift - width, 0, paint);
    }
}
