package org.zenvovel.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;

import app.bookview.BookModel;
import app.bookview.BookView;
import app.gesture.GestureListener;
import app.list.Views;
import app.selection.Selection;
import app.selection.TextLayout;
import app.style.BaseStyle;
import app.toolbar.ToolbarPanels;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.book.Book;
import org.zenvovel.extras.info.InfoPopups;
import org.zenvovel.tts.ReadAloudPanel;

import widget.IndicatorDrawer;
import widget.WidgetLayouts;

/**
 * The reading view of FBReaderTextActivity: a BookView over the library's bookmarks, with the
 * touch handler, the highlight actions, the selection popup and the search panel.
 */
public final class TextWidgetExt extends BookView {
    public enum ViewMode { normal, readingAloud }

    public final BookSwitcher bookController = new BookSwitcher(this);
    /**
     * Read and written without a lock. volatile makes each change seen at once by other threads.
     */
    private volatile ViewMode viewMode = ViewMode.normal;

    public TextWidgetExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPlugin(new AnnotationAction(this));
        addPlugin(new ImageViewAction(this));
        addPlugin(new ExternalLinkAction(this));
        addPlugin(new ShareAction(this));
    }

    public FBReaderTextActivity getActivity() {
        return Views.getActivity(this);
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Starts reading aloud: shows the read-aloud panel, and returns to normal mode when it closes.
     */
    public void startReadingAloud() {
        // Set before the panel shows, so getViewMode already reports readingAloud while the panel
        // comes up.
        viewMode = ViewMode.readingAloud;
        // the player starts at the stored position: the page shown
        bookController.savePositionInBackground();
        // Every animation step of the panel redraws the view.
        ReadAloudPanel.showPanel(this, animating -> redraw(), () -> {
            viewMode = ViewMode.normal;
            redraw();
        });
    }

    /**
     * Lays the pages out again, e.g. after the screen orientation changed.
     */
    public void refresh() {
        // The cache is cleared first, so the redraw lays pages out afresh instead of reusing ones
        // laid out for the old size.
        clearPageCache();
        redraw();
    }

    /**
     * Looks the text up and shows the search panel when it is found.
     */
    public void startTextSearch(String text) {
        new ToolbarPanels.PanelPresenter(this, text) {}.execute();
    }

    @Override
    protected BookModel createBookModel(Book book) {
        return new BookmarkProvider(this, book);
    }

    @Override
    public TextLayout getTextLayout() {
        final BaseStyle style = getBaseStyle();
        // lineSpacingOption counts tenths of the font size, TextLayout percent.
        return new TextLayout(style.fontSizeOption.getValue(), style.lineSpacingOption.getValue() * 10);
    }

    @Override
    protected GestureListener createGestureListener() {
        return new TextTouchHandler(this);
    }

    @Override
    public boolean isReady() {
        // False until a book model exists, that is, before any book is open.
        return getBookModel() != null;
    }

    /**
     * True while the selection popup is up; a tap then only closes it.
     */
    boolean isPopupShown() {
        return activeView.getSelection() != null;
    }

    /**
     * Shows the selection popup beside the selected text, or hides it when nothing is selected.
     */
    @Override
    public void updateSelectionHighlight() {
        final Selection selection = activeView.getSelection();
        if (selection == null) {
            WidgetLayouts.hideParent(this);
        } else {
            WidgetLayouts.showTop(this, selection.rects, new SelectionMenuListener(this, selection));
        }
        // Redrawn in both cases, so the highlight follows the popup.
        redraw();
    }

    @Override
    public void onReady() {
        ToolbarPanels.refreshPanel(this);
    }

    @Override
    public void drawOverlay(Canvas canvas, Point point, boolean active) {
        IndicatorDrawer.drawIndicator(this, canvas, point, active);
    }

    @Override
    protected void showHint(String text) {
        InfoPopups.showInfo(this, text, null);
    }

    @Override
    public void showText(String text) {
        InfoPopups.showInfo(this, text, null);
    }

    /**
     * The volume keys turn pages while a book is open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final FBReaderTextActivity activity = getActivity();
        // Without an activity or an open book, the volume keys go to super as usual.
        if (activity != null && getBook() != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    activity.actions.run("volumeKeyScrollForward");
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    activity.actions.run("volumeKeyScrollBackward");
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up is consumed as well while a book is open. Unlike key-down, this does
        // not need an activity.
        if (getBook() != null && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * These hooks do nothing in this view.
     */
    @Override
    protected void onLayout() {
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onReset() {
    }
}
