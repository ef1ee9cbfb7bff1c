/*
 * Translates a tapped word or title entry, then highlights it. It takes the vertical extent of the
 * tapped group's rectangles and asks the translation plugin to translate the entry's title there.
 * When the translation callback runs, the entry's text range is added as a highlight and the view
 * is redrawn. Nothing happens when the view has no activity.
 */
package org.zenvovel.app.widget;

import android.graphics.Rect;

import app.bookview.BookView;
import app.bookview.HighlightPlugin;
import app.selection.Selection;
import position.TextPosition;
import translation.TranslationPlugin;

import entry.Listable;
import entry.TitleEntry;

import java.util.List;

import org.zenvovel.app.FBReaderTextActivity;

class AnnotationAction extends HighlightPlugin {
    AnnotationAction(BookView view) {
        super(view, TitleEntry.class);
    }
    /**
     * The highlight runs from title.start to title.end inside title.group, with offset 0 in each
     * element, and is labelled with the title text.
     */
    private void saveHighlight(Listable entry) {
        final TitleEntry title = (TitleEntry) entry;
        view.activeView.addHighlight(new Selection(new TextPosition(title.group, title.start, 0), new TextPosition(title.group, title.end, 0), title.title));
        view.redraw();
    }

    @Override
    protected void performAction(Listable entry, Listable.Group group) {
        final FBReaderTextActivity activity = ((TextWidgetExt) view).getActivity();
        if (activity != null) {
            // Both bounds stay 0 for an empty group; otherwise the first rect gives the top and
            // the last rect the bottom, e.g. rects 100..120 and 130..150 give 100 and 150.
            int top = 0;
            int bottom = 0;
            final List<Rect> rects = group.getItems();
            if (rects.size() > 0) {
                Rect r = rects.get(0);
                top = r.top;
                r = rects.get(rects.size() - 1);
                bottom = r.bottom;
            }

            TranslationPlugin.getInstance(view.getContext()).translate(
                activity,
                ((TitleEntry)entry).title,
                true,
                top,
                bottom,
                () -> saveHighlight(entry)
            );
        }
    }
}
