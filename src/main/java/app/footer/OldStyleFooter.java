/*
 * Draws the older footer through drawContent: the page count left-aligned, the clock
 * right-aligned, and a gauge in the space between them, kept one text size away from each. The
 * gauge is an outlined rectangle over the middle third of the height, filled from the left in
 * proportion to getProgress.
 */
package app.footer;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.bookview.BookView;
import app.config.PagePainter;
import app.statusbar.StatusBar;

/**
 * "page / pages" on the left, the clock on the right, and between them a framed gauge filled to
 * the reading progress.
 */
public class OldStyleFooter extends StatusBar {
    public OldStyleFooter(BookView view) {
        super(view);
    }

    @Override
    protected void drawContent(Canvas canvas, int width, int height, PagePainter painter) {
        final int left = view.getLeftInset();
        final int right = width - view.getRightInset();
        final float baseline = height / 2 + paint.getTextSize() / 3;

        final int[] pages = getPages();
        final String pageText = pages != null ? pages[0] + " / " + pages[1] : "";
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(pageText, left, baseline, paint);

        final String clock = getClockAndBattery();
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(clock, right, baseline, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        final float gap = paint.getTextSize();
        final float gaugeLeft = left + paint.measureText(pageText) + gap;
        final float gaugeRight = right - paint.measureText(clock) - gap;
        // When the two texts leave no room between them, the gauge is skipped rather than drawn
        // inverted.
        if (gaugeRight <= gaugeLeft) {
            return;
        }
        final float top = height / 3;
        final float bottom = height - height / 3;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(gaugeLeft, top, gaugeRight, bottom, paint);
        // Set back to fill before the filled part, so the shared paint also leaves this method in
        // fill style.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(gaugeLeft, top, gaugeLeft + (gaugeRight - gaugeLeft) * getProgress(), bottom, paint);
    }
}
