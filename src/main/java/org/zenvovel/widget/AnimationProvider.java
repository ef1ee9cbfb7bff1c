/*
 * Base for the page-turn animations of a ReaderView. Subclasses drive the movement, while the
 * shared helpers fetch or paint page bitmaps from the view's bitmap cache under the key the view
 * gives for a page direction. The "next" page is whichever direction getTargetDirection names, so
 * it can be the previous page as well.
 */
package org.zenvovel.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.list.PageDirection;

public abstract class AnimationProvider {
    protected final ReaderView pageView;

    protected abstract void drawAnimation(Canvas canvas);

    protected abstract void drawFrame(Canvas canvas, Bitmap bitmap, int y);

    public abstract Movement getMovement();

    public abstract PageDirection getTargetDirection();

    public abstract int getProgress();

    public abstract void releaseAt(int x, int y);

    public abstract PageDirection getPageAt(int x, int y);

    protected abstract void prepareDraw();

    public abstract void reset();

    public abstract void setDragPoint(int x, int y);

    public abstract void setPage(PageDirection fingerDirection);

    public abstract void stop();

    public abstract void onTouchDown(int x, int y);

    protected AnimationProvider(ReaderView pageView) {
        this.pageView = pageView;
    }

    private void drawPage(PageDirection pageDirection, Canvas canvas, int x, int y, Paint paint) {
        // drawCached paints nothing and returns false when the cache cannot give a bitmap, and
        // that result is dropped here.
        this.pageView.bitmapCache.drawCached(this.pageView.getPageBitmapKey(pageDirection), canvas, x, y, paint);
    }

    protected void drawCurrentPage(Canvas canvas, int x, int y, Paint paint) {
        drawPage(PageDirection.current, canvas, x, y, paint);
    }

    protected void drawNextPage(Canvas canvas, int x, int y, Paint paint) {
        drawPage(getTargetDirection(), canvas, x, y, paint);
    }

    protected final Bitmap getCurrentPageBitmap() {
        // Null when the cache has no size yet, allocation fails or the item gives no key.
        return this.pageView.bitmapCache.getOrRender(this.pageView.getPageBitmapKey(PageDirection.current));
    }

    /**
     * Same null cases as above, for the page chosen by getTargetDirection.
     */
    protected final Bitmap getNextPageBitmap() {
        return this.pageView.bitmapCache.getOrRender(this.pageView.getPageBitmapKey(getTargetDirection()));
    }

    /**
     * ReaderView treats manualMovement as a drag the finger is still making, and any value other
     * than noMovement as a running animation.
     */
    public enum Movement {
        noMovement,
        manualMovement,
        autoMovement
    }
}
