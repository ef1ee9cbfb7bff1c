package app.statusbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;

import app.bookview.BookView;
import app.config.PagePainter;
import app.list.PageDirection;
import app.list.ScreenInfo;
import app.render.PagePosition;
import app.render.PageLayout;
import toc.TextSpan;

import java.util.Date;

import org.zenvovel.widget.Footer;

/**
 * A footer below the page showing the page number, the reading progress and the clock. The view
 * schedules refreshTask while the footer is shown, so the clock stays current.
 */
public abstract class StatusBar extends Footer {
    protected final BookView view;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Redraws the whole view; this is what moves the clock forward while the footer shows.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            view.redraw();
        }
    };

    protected StatusBar(BookView view) {
        this.view = view;
    }

    /**
     * Draws the footer's content over its background, in the footer colour of the profile.
     */
    protected abstract void drawContent(Canvas canvas, int width, int height, PagePainter painter);

    @Override
    public boolean draw(Canvas canvas, PageLayout pageLayout) {
        final PagePainter painter = view.getPainter();
        // Clears to the page background first so earlier footer text does not show through.
        canvas.drawColor(painter.getBackgroundColor());
        paint.setColor(painter.getFooterColor());
        paint.setTextSize(getTextSize());
        // Runs after setColor, so the colour set here cannot undo the dimming.
        view.setDimmingForPaint(paint);
        drawContent(canvas, canvas.getWidth(), getHeight(), painter);
        return true;
    }

    /**
     * Twice the text size, e.g. 40 at 160 dpi.
     */
    @Override
    public int getHeight() {
        return getTextSize() * 2;
    }

    protected int getTextSize() {
        // dpi / 8, at least 10: 160 dpi gives 20, 480 gives 60.
        return Math.max(10, ScreenInfo.getInstance(view.getContext()).getDpi() / 8);
    }

    protected String getClock() {
        return DateFormat.getTimeFormat(view.getContext()).format(new Date());
    }

    /**
     * The clock, followed by the battery level once the view knows it.
     */
    protected String getClockAndBattery() {
        final Integer battery = view.getBatteryLevel();
        return battery != null ? getClock() + "  " + battery + "%" : getClock();
    }

    /**
     * The current page and the page count of the main text, as its page view counts them; null
     * while no book is open.
     */
    protected int[] getPages() {
        if (view.getBookModel() == null) {
            return null;
        }
        final PagePosition pages = view.mainView.getPagePosition(true);
        return new int[] { pages.currentPage, pages.pageCount };
    }

    /**
     * The part of the main text read up to the end of the current page, from 0 to 1.
     */
    protected float getProgress() {
        if (view.getBookModel() == null) {
            return 0;
        }
        final int range = view.mainView.getScrollRange();
        // An empty range reports 0 rather than dividing by it.
        if (range <= 0) {
            return 0;
        }
        // Capped at 1; e.g. 250 of a range of 1000 gives 0.25.
        return Math.min(1.0f, (float) view.mainView.getPageLength(PageDirection.current) / range);
    }

    /**
     * The title of the chapter the main view is in, or null.
     */
    protected String getChapterTitle() {
        final TextSpan span = view.getCurrentChapter();
        return span != null ? span.title : null;
    }

    /**
     * Shortens text with an ellipsis to fit width.
     */
    protected String fit(String text, float width) {
        // Returns an empty string, never null.
        if (text == null || width <= 0) {
            return "";
        }
        final int count = paint.breakText(text, true, width, null);
        if (count >= text.length()) {
            return text;
        }
        // One fitting char gives way to the ellipsis: 10 fitting keep 9; one or none shows
        // nothing.
        return count > 1 ? text.substring(0, count - 1) + "\u2026" : "";
    }
}
