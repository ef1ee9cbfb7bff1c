package touch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;

import app.bookview.BookView;
import app.config.ReaderOptions;
import app.gesture.GestureListener;
import app.main.Notifier;
import app.selection.HitElement;
import app.settings.NavigationSettings;
import app.settings.NavigationSettings.FootnoteToastMode;
import app.settings.ToastSettings;
import app.text.TextSnippet;
import entry.MapEntry;

import org.zenvovel.text.BookText;
import org.zenvovel.text.TextDatabase.ControlMarkElement;
import org.zenvovel.text.TextDatabase.TextElement;

/**
 * The gestures of a BookView: a press and drag turns the page, a long press and drag selects text,
 * a tap follows a link or clears the selection. Subclasses add to the point hooks below; each
 * returns whether it handled the gesture.
 */
public abstract class TouchHandler extends GestureListener {
    // Where the finger went down, until the first drag decides what the drag does.
    private Point downPoint;
    /**
     * The y where the brightness slide began; read only while slideLevel is set.
     */
    private int slideStart;
    // The brightness level when a slide on the left edge began, or null.
    private Integer slideLevel;

    protected TouchHandler(BookView view) {
        super(view);
    }

    @Override
    public BookView getView() {
        return (BookView) super.getView();
    }

    public BookView getWidget() {
        return getView();
    }

    protected boolean onLongPress(Point point) {
        return false;
    }

    protected boolean onDoubleTap(Point point) {
        return false;
    }

    /**
     * A tap on a link opens it: an external one in the browser, any other in the book; a tap on audio
     * or video opens it in a player.
     */
    protected boolean onSingleTapUp(Point point) {
        final BookView view = getView();
        final HitElement hit = view.getElementAt(point);
        // Audio or video goes to its player.
        if (hit != null && hit.element instanceof MapEntry) {
            return view.runHighlightPlugin(hit);
        }
        // With no link this returns false, so onSingleTapAt goes on to clear the selection.
        if (hit == null || hit.link == null) {
            return false;
        }
        if (view.runHighlightPlugin(hit)) {
            return true;
        }
        // An external link counts as handled even when no activity can open it.
        if (hit.link.kind == BookText.EXTERNAL_LINK) {
            try {
                // The view's context may not be an activity, and starting one from another context
                // needs FLAG_ACTIVITY_NEW_TASK.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hit.link.target))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // no browser
            }
        } else if (!showFootnote(view, hit)) {
            view.openLink(hit.link.target);
        }
        return true;
    }

    /**
     * Where the footnote toast setting asks for it for this link, shows the start of the link's
     * target text in a toast for the footnote toast duration, instead of the jump; false otherwise.
     */
    private static boolean showFootnote(BookView view, HitElement hit) {
        final Object mode = NavigationSettings.getInstance(view.getContext()).showFootnoteToast.getValue();
        // && binds before ||: any link under allInternalLinks, a footnote unless never, or a
        // superscript link under footnotesAndSuperscripts.
        if (!(mode == FootnoteToastMode.allInternalLinks
                || hit.link.kind == BookText.FOOTNOTE && mode != FootnoteToastMode.never
                || mode == FootnoteToastMode.footnotesAndSuperscripts && isSuperscript(view, hit))) {
            return false;
        }
        final TextSnippet preview = view.getLinkPreview(hit.link.target);
        // Notifier needs an activity; without one the link is followed instead.
        if (preview == null || !(view.getContext() instanceof Activity)) {
            return false;
        }
        Notifier.show((Activity) view.getContext(), preview.getText(),
                ToastSettings.getInstance(view.getContext()).footnoteToastDuration.getValue().millis);
        return true;
    }

    private static boolean isSuperscript(BookView view, HitElement hit) {
        int depth = 0;
        // Only the elements before the hit count, so marks after it don't matter.
        for (TextElement element : view.activeView.getTextModel().getParagraph(hit.paragraph).subList(0, hit.index)) {
            if (element instanceof ControlMarkElement && ((ControlMarkElement) element).controlId == BookText.SUPERSCRIPT) {
                // The hit is superscript when more type-6 superscript marks than other superscript
                // marks precede it.
                depth += element.getType() == 6 ? 1 : -1;
            }
        }
        return depth > 0;
    }

    /**
     * A tap while text or an element is selected only clears the selection.
     */
    protected boolean onSingleTap(Point point) {
        final BookView view = getView();
        if (view.clearSelection()) {
            view.updateSelectionHighlight();
            return true;
        }
        if (view.activeView.getSelectedElement() != null) {
            view.activeView.select(null);
            view.redraw();
            return true;
        }
        return false;
    }

    private boolean isSelecting() {
        return getView().activeView.getActiveHit() != null;
    }

    @Override
    protected boolean hasDoubleTapAction() {
        // Single taps wait for a possible second tap only while an element is selected.
        return getView().activeView.getSelectedElement() != null;
    }

    @Override
    protected boolean onSingleTapAt(Point point) {
        // A handled link or player tap keeps the selection; only an unhandled tap clears it.
        return onSingleTapUp(point) || onSingleTap(point);
    }

    @Override
    protected boolean onDoubleTapAt(Point point) {
        return onDoubleTap(point);
    }

    @Override
    protected boolean onDownAt(Point point) {
        downPoint = point;
        // A slide ends with the gesture, so a new press never continues the last one.
        slideLevel = null;
        getView().startTapAnimation(point);
        return true;
    }

    @Override
    protected boolean onDragAt(Point point) {
        final BookView view = getView();
        // A vertical slide that starts on the left edge sets the screen brightness and shows it.
        if (downPoint != null && downPoint.x < view.getWidth() / 10
                && Math.abs(point.y - downPoint.y) > Math.abs(point.x - downPoint.x)
                && ReaderOptions.getInstance(view.getContext()).allowBrightnessAdjust.getBoolean()) {
            slideLevel = view.getScreenBrightness();
            slideStart = downPoint.y;
        }
        // Cleared after the first drag, so the slide or drag choice is made once per gesture.
        downPoint = null;
        if (slideLevel != null) {
            // Integer maths, upward raises. E.g. level 50, 200 px up, height 1000: 50 + 80 * 200 /
            // 1000 = 66.
            view.setBrightness(slideLevel + (slideLevel + 30) * (slideStart - point.y) / view.getMainAreaHeight(), true);
            return true;
        }
        if (isSelecting()) {
            return onLongPressDragAt(point);
        }
        getView().startDrag(point);
        return true;
    }

    /**
     * Extends the selection to the word under the finger; near the top or bottom edge the page
     * scrolls on.
     */
    @Override
    protected boolean onLongPressDragAt(Point point) {
        final BookView view = getView();
        if (!isSelecting()) {
            return false;
        }
        view.activeView.getParagraphAt(point.x, point.y);
        return view.startTouchOnHighlight(point);
    }

    @Override
    protected boolean onCancelPress() {
        getView().stopScrollGesture();
        return true;
    }

    /**
     * The finger lifts after a drag: the page turn completes or springs back.
     */
    @Override
    protected boolean onTapUpAt(Point point) {
        // A brightness slide ends here without endDrag, so no page turn completes.
        if (slideLevel != null) {
            slideLevel = null;
            return true;
        }
        getView().endDrag(point);
        return true;
    }

    /**
     * The selection is done: the edge scrolling stops and the selection popup shows.
     */
    @Override
    protected boolean onLongPressUpAt(Point point) {
        final BookView view = getView();
        view.stopPageTurn();
        view.updateSelectionHighlight();
        return true;
    }

    @Override
    protected boolean isLongPressTarget(Point point) {
        return onLongPress(point);
    }
}
