/*
 * Opens a tapped image in ImageViewActivity for result, passing the image's JSON under
 * "fbreader.imageview.json" along with the current book. The intent is built first and is started
 * only when the view has an activity. An ActivityNotFoundException is caught and printed.
 */
package org.zenvovel.app.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.bookview.BookView;
import app.bookview.HighlightPlugin;
import app.list.Views;

import entry.ImageEntry;
import entry.Listable;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.image.ImageViewActivity;
import org.zenvovel.book.BookIntents;

class ImageViewAction extends HighlightPlugin {
    ImageViewAction(BookView view) {
        super(view, ImageEntry.class);
    }

    @Override
    protected void performAction(Listable entry, Listable.Group group) {
        try {
            final Intent intent = new Intent();
            intent.setClass(view.getContext(), ImageViewActivity.class);
            intent.putExtra(
                "fbreader.imageview.json",
                ((ImageEntry) entry).image.json()
            );
            BookIntents.putBook(intent, view.getBook());
            final FBReaderTextActivity activity = Views.getActivity(view);
            if (activity != null) {
                activity.startActivityForResult(intent, 31);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
