package animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import org.zenvovel.widget.ReaderView;

/**
 * Drawn as the current page sliding away, with a shadow along its moving edge where a curl
 * would fold.
 */
final class CurlAnimation extends SlideOldStyleAnimation {
    private final Paint shadowPaint = new Paint();

    CurlAnimation(ReaderView view) {
        super(view);
    }

    @Override
    protected void drawPages(Canvas canvas, int shift, boolean forward) {
        super.drawPages(canvas, shift, forward);
        final int width = pageView.getWidth();
        // A thirtieth of the width, at least 1 pixel so that the gradient has a span.
        final int shadow = Math.max(1, width / 30);
        // The edge is where the current page ends: width - shift going forward, shift going back.
        final int edge = forward ? width - shift : shift;
        // The shadow lies outside the current page's edge, on the uncovered target page.
        final int outer = forward ? edge + shadow : edge - shadow;
        // Dark at the edge and fading outwards; CLAMP keeps the end colours beyond the gradient's
        // ends.
        shadowPaint.setShader(new LinearGradient(edge, 0, outer, 0, Color.argb(96, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(Math.min(edge, outer), 0, Math.max(edge, outer), pageView.getHeight(), shadowPaint);
    }
}
