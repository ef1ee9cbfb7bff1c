package org.zenvovel.widget;

import android.graphics.Canvas;

import page.PageLayout;

public abstract class Footer {
    /**
     * PageView.drawFooter returns this result to its caller.
     */
    public abstract boolean draw(Canvas canvas, PageLayout pageLayout);

    /**
     * Subtracted from the view height to get the main page area.
     */
    public abstract int getHeight();
}
