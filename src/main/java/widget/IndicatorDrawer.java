/*
 * Draws a selection handle: a thin vertical bar beside the point plus a circle at one end, both in
 * the painter's selection color and sized from the screen dpi.
 */
package widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import app.list.ScreenInfo;

import org.zenvovel.widget.ReaderView;

public abstract class IndicatorDrawer {
    private static final Paint paint = new Paint();
 
    public static void drawIndicator(ReaderView view, Canvas canvas, Point point, boolean isLeftSide) {
        paint.setColor(view.getPainter().getSelectionColor());
 
        ScreenInfo info = ScreenInfo.getInstance(view.getContext());
        int dpi = info.getDpi();


        int anchorX;
        int size;
 
        // For example, at 480 dpi the size is 4, the bar reaches 60 px above and below the point,
        // and the circle radius is 24.
        size = dpi / 120;
        anchorX = point.x;
 
        if (isLeftSide) anchorX = (anchorX - size) - 1;
 
        else anchorX = (anchorX + size) + 1;
 
 
 
        canvas.drawRect(anchorX - size, point.y - dpi / 8, anchorX + size + 1, point.y + dpi / 8 + 1, paint);
 
 
 
        // A left handle carries its circle on the bar's top end, a right handle on the bottom end.
        if (isLeftSide) canvas.drawCircle(anchorX, point.y - dpi / 8, size * 6, paint);
 
        else canvas.drawCircle(anchorX, point.y + dpi / 8, size * 6, paint);
 
    }
}
