package org.zenvovel.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Receives a view's detector callbacks and, through onTouchEvent, the raw events that neither
 * detector handled. Scaling is refused unless a subclass handles it.
 */
public abstract class GestureHandler extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Gets only events that no detector handled; ReaderView consumes every event either way.
     */
    protected abstract void onTouchEvent(MotionEvent event);

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false makes the scale detector ignore the rest of the gesture, so isInProgress
        // stays false and the gesture detector sees every event.
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
