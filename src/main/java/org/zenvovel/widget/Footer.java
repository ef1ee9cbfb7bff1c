package org.zenvovel.widget;

import android.graphics.Canvas;

import app.render.PageLayout;

public abstract class Footer {
    /**
     * ReaderView.drawFooter returns this result to its caller.
     */
    public abstract boolean draw(Canvas canvas, PageLayout pageLayout);

    /**
     * Subtracted from the view height to get the main page area.
     */
    public abstract int getHeight();
}
