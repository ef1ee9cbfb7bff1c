package animation;

import android.graphics.Canvas;

import org.zenvovel.widget.ReaderView;

/**
 * The current page slides away and uncovers the target page beneath it: to the left for the
 * next page, to the right for the previous one.
 */
class SlideOldStyleAnimation extends BaseAnimation {
    SlideOldStyleAnimation(ReaderView view) {
        super(view, 300);
    }

    @Override
    protected void drawPages(Canvas canvas, int shift, boolean forward) {
        // The target is drawn first, under the current page, which is then shifted off to uncover
        // it.
        drawNextPage(canvas, 0, 0, paint);
        drawCurrentPage(canvas, forward ? -shift : shift, 0, paint);
    }
}
