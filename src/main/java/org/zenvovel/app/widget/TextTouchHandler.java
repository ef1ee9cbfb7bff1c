/*
 * Turns touch gestures on the TextWidgetExt into selection and highlight actions, guided by the
 * word-tapping and image-tap settings. A long press selects a word or an image, or starts a free
 * range selection. A double tap moves an existing word or link selection to another such element.
 * A single tap-up runs the highlight plugin on the selection when settings allow it, and a plain
 * single tap runs the tap-zone action. The three tap handlers return true at once when the base
 * class already handled the event.
 */
package org.zenvovel.app.widget;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.HapticFeedbackConstants;

import app.bookview.BookView;
import config.ImageTapSettings;
import app.selection.HitElement;
import app.settings.NavigationSettings;
import tap.TapZones;
import touch.TouchHandler;

import org.zenvovel.app.FBReaderTextActivity;

import entry.ImageEntry;
import entry.RangeEntry;
import entry.Span;
import entry.TitleEntry;

class TextTouchHandler extends TouchHandler {
    TextTouchHandler(TextWidgetExt view) {
        super(view);
    }

    @Override
    public BookView getView() {
        // getView goes through getWidget, which calls super.getView, so the two overrides do not
        // recurse.
        return getWidget();
    }

    @Override
    public TextWidgetExt getWidget() {
        return (TextWidgetExt) super.getView();
    }

    private ImageTapSettings.ImageTapMode getImageTapMode() {
        return ImageTapSettings.getInstance(getWidget().getContext()).option.getValue();
    }

    @Override
    protected boolean onLongPress(Point point) {
        getWidget().isReady();
        final HitElement hitElement = getWidget().getElementAt(point);
        if (hitElement == null) {
            return false;
        }
        final Span span = hitElement.element;
        // For words, startSelection starts a range selection and returns; selectSingleWord and
        // openDictionary fall through to select the word; any other mode declines.
        if (span instanceof TitleEntry) {
            switch (NavigationSettings.getInstance(getWidget().getContext())
                    .wordTappingAction.getValue()) {
                case startSelection:
                    getWidget().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    getWidget().startSelectionAt(point);
                    getWidget().redraw();
                    return true;
                case selectSingleWord:
                case openDictionary:
                    break;
                default:
                    return false;
            }
        } else if (span instanceof ImageEntry) {
            // Images are selectable unless image tapping is set to none; all other element types
            // are declined.
            if (getImageTapMode() == ImageTapSettings.ImageTapMode.none) {
                return false;
            }
        } else {
            return false;
        }
        getWidget().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        getWidget().activeView.select(hitElement);
        getWidget().redraw();
        return true;
    }

    @Override
    protected boolean onDoubleTap(Point point) {
        if (super.onDoubleTap(point)) {
            return true;
        }
        // Only acts while a link or word is already selected; with word tapping off, or a tap that
        // misses such an element, it returns false.
        final HitElement.Filter filter = HitElement.ofTypes(RangeEntry.class, TitleEntry.class);
        final HitElement selected = getWidget().activeView.getSelectedElement();
        if (selected != null && filter.matches(selected)) {
            if (NavigationSettings.getInstance(getWidget().getContext())
                    .wordTappingAction.getValue() == NavigationSettings.WordTappingMode.none) {
                return false;
            }
            final HitElement hitElement = getWidget().getElementAt(point);
            if (hitElement == null || !filter.matches(hitElement)) {
                return false;
            }
            getWidget().activeView.select(hitElement);
            getWidget().redraw();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onSingleTapUp(Point point) {
        final boolean superResult = super.onSingleTapUp(point);
        if (superResult) {
            return true;
        }

        final HitElement selected = getWidget().activeView.getSelectedElement();
        if (selected == null) {
            return false;
        }
        final Span span = selected.element;
        final boolean actionEnabled;
        // Words run the plugin only in openDictionary mode, and images only in openImageView mode;
        // the plugin's own result is returned.
        if (span instanceof TitleEntry) {
            actionEnabled = NavigationSettings.getInstance(getWidget().getContext()).wordTappingAction.getValue() ==
                    NavigationSettings.WordTappingMode.openDictionary;
        } else if (span instanceof ImageEntry) {
            actionEnabled = getImageTapMode() == ImageTapSettings.ImageTapMode.openImageView;
        } else {
            actionEnabled = false;
        }
        return actionEnabled && getWidget().runHighlightPlugin(selected);
    }

    @Override
    protected boolean onSingleTap(Point point) {
        if (super.onSingleTap(point)) {
            return true;
        }
        // An open popup consumes the tap, so no tap-zone action runs.
        if (getWidget().isPopupShown()) {
            return true;
        }
        final String actionId = TapZones.getInstance(getWidget().getContext())
                .getActionAt(new PointF(point), getWidget());
        // toggleBars is swallowed when canScrollPrevious is true; other actions go to the
        // activity, and without an activity the tap is not handled.
        if (getWidget().canScrollPrevious() && "toggleBars".equals(actionId)) {
            return true;
        }
        final FBReaderTextActivity activity = getWidget().getActivity();
        return activity != null && activity.actions.run(actionId);
    }
}
