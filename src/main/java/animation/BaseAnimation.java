package animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import app.list.PageDirection;

import org.zenvovel.widget.AnimationProvider;
import org.zenvovel.widget.ReaderView;

/**
 * A horizontal page turn. A drag moves the pages with the finger: leftwards shows the next page,
 * rightwards the previous one. On release, or after setPage, the turn runs on its own: it is
 * completed when the drag went a tenth of the width, and undone otherwise. A completed turn asks
 * the view to turn the page and keeps showing the target page until stop is called.
 */
abstract class BaseAnimation extends AnimationProvider {
    private final long duration;
    protected final Paint paint = new Paint();

    /**
     * Read without the lock by the getters and drawAnimation, hence volatile; the other fields are
     * used only under the lock.
     */
    private volatile Movement movement = Movement.noMovement;
    private volatile PageDirection direction = PageDirection.current;
    private volatile int progress;
    private int startX;
    private int autoFrom;
    private long autoStart;
    private boolean completing;
    private boolean turnRequested;

    /**
     * @param duration milliseconds of a whole turn; 0 turns at once
     */
    BaseAnimation(ReaderView view, long duration) {
        super(view);
        this.duration = duration;
    }

    /**
     * Draws the current and the target page, the target coming in by shift pixels (0 to the
     * view's width).
     */
    protected abstract void drawPages(Canvas canvas, int shift, boolean forward);

    @Override
    public Movement getMovement() {
        return movement;
    }

    @Override
    public PageDirection getTargetDirection() {
        return direction;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public synchronized void onTouchDown(int x, int y) {
        startX = x;
    }

    @Override
    public synchronized PageDirection getPageAt(int x, int y) {
        // Left of the touch-down point means the finger moved leftwards, which shows the next
        // page.
        if (x < startX) {
            return PageDirection.next;
        }
        return x > startX ? PageDirection.previous : PageDirection.current;
    }

    @Override
    public synchronized void setDragPoint(int x, int y) {
        // Once the turn runs on its own, further drags are ignored.
        if (movement == Movement.autoMovement) {
            return;
        }
        direction = getPageAt(x, y);
        // At least 1 so that a view not yet laid out does not divide by zero.
        final int width = Math.max(1, pageView.getWidth());
        // Percent of the width, capped at 100; e.g. 270 px on a 1080 px view gives 25.
        progress = Math.min(100, Math.abs(x - startX) * 100 / width);
        movement = Movement.manualMovement;
    }

    @Override
    public synchronized void releaseAt(int x, int y) {
        if (movement != Movement.manualMovement) {
            return;
        }
        setDragPoint(x, y);
        // Completed only with a real direction and at least 10 percent, a tenth of the width; the
        // turn continues from where the finger left it.
        startAuto(progress, direction != PageDirection.current && progress >= 10);
    }

    @Override
    public synchronized void setPage(PageDirection fingerDirection) {
        direction = fingerDirection;
        // Starts from 0 and always completes.
        startAuto(0, true);
    }

    private void startAuto(int from, boolean complete) {
        autoFrom = from;
        completing = complete;
        // Progress is worked out from the time since this moment rather than counted per frame, so
        // dropped frames do not slow the turn.
        autoStart = SystemClock.uptimeMillis();
        // Cleared so that a newly completed turn asks the view again.
        turnRequested = false;
        movement = Movement.autoMovement;
        pageView.postInvalidate();
    }

    /**
     * Advances a running turn by the time gone since it began.
     */
    @Override
    protected synchronized void prepareDraw() {
        if (movement != Movement.autoMovement) {
            return;
        }
        final long elapsed = SystemClock.uptimeMillis() - autoStart;
        // A duration of 0 is done at once, which also keeps the divisions below from dividing by
        // zero.
        final boolean done = elapsed >= duration;
        if (completing) {
            // Linear from autoFrom to 100; e.g. from 40, 150 ms into 300 gives 40 + 60 * 150 / 300
            // = 70.
            progress = done ? 100 : autoFrom + (int) ((100 - autoFrom) * elapsed / duration);
            if (done) {
                // Asked only once; the target stays drawn at 100 and no more frames are posted
                // until stop.
                if (!turnRequested) {
                    turnRequested = true;
                    pageView.startPageTurn(direction);
                }
                return;
            }
        } else {
            // An undone turn runs back from autoFrom to 0.
            progress = done ? 0 : autoFrom - (int) (autoFrom * elapsed / duration);
            if (done) {
                // Ends in noMovement; one more frame draws the current page alone.
                reset();
                pageView.postInvalidate();
                return;
            }
        }
        pageView.postInvalidate();
    }

    @Override
    public synchronized void stop() {
        movement = Movement.noMovement;
        direction = PageDirection.current;
        progress = 0;
        turnRequested = false;
    }

    @Override
    public void reset() {
        stop();
    }

    @Override
    protected void drawAnimation(Canvas canvas) {
        prepareDraw();
        pageView.setDimmingForPaint(paint);
        final PageDirection target = direction;
        if (movement == Movement.noMovement || target == PageDirection.current) {
            drawCurrentPage(canvas, 0, 0, paint);
            return;
        }
        // Percent turned into pixels; e.g. 50 on a 1080 px view gives 540.
        drawPages(canvas, progress * pageView.getWidth() / 100, target == PageDirection.next);
    }

    /**
     * The footer stays in place.
     */
    @Override
    protected void drawFrame(Canvas canvas, Bitmap bitmap, int y) {
        canvas.drawBitmap(bitmap, 0, y, paint);
    }
}
