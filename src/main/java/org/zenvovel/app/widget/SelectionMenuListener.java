/*
 * Acts on the selected text from the popup buttons: copy, share, translate, web search and
 * bookmark. Copy and share first cut the text to the DRM copy allowance and do nothing if nothing
 * is left. Most actions end by calling stopPageTurn; translate instead redraws the widget from its
 * callback.
 */
package org.zenvovel.app.widget;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import app.res.InfoViewIds;
import app.list.Views;
import app.main.MainActivityBase;
import app.main.Notifier;
import app.main.StringRes;
import app.bookview.BookView;
import app.selection.Selection;
import translation.TranslationPlugin;
import widget.WidgetLayouts;

import org.zenvovel.book.Book;
import org.zenvovel.text.lcp.DRMInfo;
import org.zenvovel.widget.ReaderView;

/**
 * Handles the selection popup buttons by view id. Does nothing when the widget has no activity.
 * The widget is the text reader's, or the plugin reader's page view; there the bookmark button
 * runs the reader's bookmarks action.
 */
public final class SelectionMenuListener implements View.OnClickListener {
    private final ReaderView widget;
    private final Selection model;

    public SelectionMenuListener(ReaderView widget, Selection model) {
        this.widget = widget;
        this.model = model;
    }

    /**
     * Checks both tests because Character.isWhitespace excludes no-break spaces, which isSpaceChar
     * catches. The translate call passes true only for text with neither kind of character.
     */
    private static boolean containsWhitespace(String text) {
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch) || Character.isSpaceChar(ch)) {
                return true;
            }
        }
        return false;
    }

    private void redraw() {
        widget.redraw();
    }

    // The plugin reader's page view has no page turn to stop; its panel is hidden.
    private void stopPageTurn() {
        if (widget instanceof BookView) {
            ((BookView) widget).stopPageTurn();
        } else {
            WidgetLayouts.hideParent(widget);
        }
    }

    private String applyDrmLimit(String text) {
        final DRMInfo drmInfo = DRMInfo.info(widget.getBook(), null);
        // A negative allowance or no DRM info leaves the text unchanged. E.g. 120 chars with 50
        // left copies the first 50 and reports 50; with 0 left the result is empty and nothing is
        // reported. Each copy or share counts against the allowance separately.
        if (drmInfo != null && drmInfo.charsLeftToCopy >= 0) {
            final int limit = Math.min(text.length(), drmInfo.charsLeftToCopy);
            if (limit > 0) {
                drmInfo.notifyCharsCopied(limit);
            }
            text = text.substring(0, limit);
        }
        return text;
    }

    @Override
    public void onClick(View view) {
        final MainActivityBase activity = Views.getActivity(widget);
        if (activity == null) {
            return;
        }
        final String text = model.getText();
        final int id = view.getId();
        if (id == InfoViewIds.copy) {
            final String limitedText = applyDrmLimit(text);
            if (limitedText.length() > 0) {
                ClipboardManager clipboard = (ClipboardManager)
                        activity.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("FBReader", limitedText);
                clipboard.setPrimaryClip(clip);
                // Android 13 and later show their own clipboard confirmation, so the notice
                // appears only below that version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    Notifier.show(activity, activity.getResources().getString(StringRes.textCopied, limitedText), 3000);
                }

                stopPageTurn();
            }
        } else if (id == InfoViewIds.share) {
            final String limitedText = applyDrmLimit(text);
            if (limitedText.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, limitedText);

                Book book = widget.getBook();
                if (book != null) {
                    String bookTitle = book.getTitle();
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            activity.getResources().getString(StringRes.shareSubject, bookTitle)
                    );
                }

                // Opens a chooser with no title; if no app handles the intent, the error is
                // ignored and the page turn still stops.
                try {
                    activity.startActivity(Intent.createChooser(intent, null));
                } catch (ActivityNotFoundException e) {
                    // ignore
                }
                stopPageTurn();
            }
        } else if (id == InfoViewIds.translate) {
            // Takes the vertical bounds over all selection rects, e.g. 40..60 and 70..90 give 40
            // and 90. With no rects the bounds stay at MAX_VALUE and MIN_VALUE.
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (Rect r : model.rects) {
                top = Math.min(top, r.top);
                bottom = Math.max(bottom, r.bottom);
            }
            TranslationPlugin.getInstance(activity).translate(activity, text, !containsWhitespace(text), top, bottom, () -> redraw());
            if (widget instanceof BookView) {
                ((BookView) widget).canScrollNext();
            }
        } else if (id == InfoViewIds.webSearch) {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, text);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // ignore
            }
            stopPageTurn();
        } else if (id == InfoViewIds.bookmark) {
            // A BookView builds a bookmark from the selection and passes it to its bookmark
            // plugin; other views run the activity's "bookmarks" action.
            if (widget instanceof BookView) {
                ((BookView) widget).runBookmarkPlugin(((BookView) widget).addBookmarkFromSelection(model));
            } else {
                activity.actions.run("bookmarks");
            }
            stopPageTurn();
        }
    }
}
