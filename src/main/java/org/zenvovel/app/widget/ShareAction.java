/*
 * Runs a share action for a tapped link whose kind is 4, chosen by the link target.
 * "twitter:tweet" fills the share template from the book and starts a share intent, optionally
 * with the cover. "goodreads:share" hands the book to GoodreadsAuthoriser. Any other target, or a
 * missing activity or book, does nothing.
 */
package org.zenvovel.app.widget;

import android.content.Intent;
import android.graphics.Bitmap;

import app.bookview.BookView;
import app.bookview.HighlightPlugin;
import app.main.Notifier;
import app.resources.ids.StringResourceIds;
import app.share.ShareIntents;
import sharing.ShareSettings;

import entry.Listable;
import entry.RangeEntry;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.book.Book;
import org.zenvovel.social.GoodreadsAuthoriser;

class ShareAction extends HighlightPlugin {
    ShareAction(BookView view) {
        super(view, RangeEntry.class);
    }
    /**
     * String.replace replaces every occurrence, e.g. "Reading %title% by %authors%" with "Dune"
     * and two authors gives "Reading Dune by A, B". Any throwable while starting the intent shows
     * shareFailed for 5000 ms.
     */
    private void shareBook(FBReaderTextActivity activity,
                           Book book) {
        final ShareSettings settings = new ShareSettings(activity);
        final String template = settings.template.getValue();
        final String authors = book.authorsString(", ");
        Bitmap coverBitmap;
        if (settings.includeCover.getBoolean()) {
            coverBitmap = activity.getCoverBitmap();
        } else {
            coverBitmap = null;
        }
        // A missing title or authorsString gives an empty string; both are put in literally.
        final String title = book.getTitle();
        final Intent shareIntent = ShareIntents.createShareIntent(
                activity,
                coverBitmap,
                template
                        .replace("%title%", title != null ? title : "")
                        .replace("%authors%", authors != null ? authors : "")
        );
        try {
            activity.startActivity(shareIntent);
        } catch (Throwable t) {
            Notifier.show(activity, activity.getString(StringResourceIds.shareFailed), 5000);
        }
    }

    @Override
    protected boolean isApplicable(Listable entry) {
        // The && short-circuits, so the RangeEntry cast runs only after the base check accepts the
        // entry.
        return super.isApplicable(entry)
            && ((RangeEntry) entry).link.kind == 4;
    }

    @Override
    protected void performAction(Listable entry, Listable.Group group) {
        final FBReaderTextActivity activity = ((TextWidgetExt) view).getActivity();
        final Book book = view.getBook();
        if (activity == null || book == null) {
            return;
        }
        final String actionId = ((RangeEntry) entry).link.target;
        switch (actionId) {
            case "twitter:tweet":
                shareBook(activity, book);
                break;
            case "goodreads:share":
                GoodreadsAuthoriser.instance.authorise(activity, book);
                break;
        }
    }
}
