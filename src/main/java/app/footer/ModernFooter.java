/*
 * Draws the reading footer through the StatusBar hook drawContent. A progress line runs along the
 * top, its length scaled by getProgress. Below it, on one baseline, sit the clock on the left and
 * "page / pages" on the right. The chapter title is centred in whatever room those two texts
 * leave.
 */
package app.footer;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.bookview.BookView;
import app.config.PagePainter;
import app.statusbar.StatusBar;

/**
 * A thin progress line along the top; below it the clock on the left, the chapter title in the
 * middle and "page / pages" on the right.
 */
public class ModernFooter extends StatusBar {
    public ModernFooter(BookView view) {
        super(view);
    }

    @Override
    protected void drawContent(Canvas canvas, int width, int height, PagePainter painter) {
        final int left = view.getLeftInset();
        final int right = width - view.getRightInset();
        // Integer division: a 40-pixel bar gives a 2-pixel line, and any bar under 20 pixels gives
        // 1.
        final float line = Math.max(1, height / 20);
        canvas.drawRect(left, 0, left + (right - left) * getProgress(), line, paint);

        // Pushed down by the line's thickness so the text clears it; height 40 and text size 12
        // give 20 + 4 + 2 = 26.
        final float baseline = height / 2 + paint.getTextSize() / 3 + line;
        final String clock = getClockAndBattery();
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(clock, left, baseline, paint);

        final int[] pages = getPages();
        final String pageText = pages != null ? pages[0] + " / " + pages[1] : "";
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(pageText, right, baseline, paint);

        final float gap = paint.getTextSize();
        final float titleLeft = left + paint.measureText(clock) + gap;
        final float titleRight = right - paint.measureText(pageText) - gap;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(fit(getChapterTitle(), titleRight - titleLeft), (titleLeft + titleRight) / 2, baseline, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
