/*
 * Adds an authors row to the book info screen. Its summary is read live from the owning activity's
 * book, and a tap hands that book to the authors editor by intent.
 */
package org.zenvovel.library.book;

import bookres.Strings;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.preference.Preference;

import org.zenvovel.book.BookIntents;

class AuthorsPreference extends Preference implements Refreshable {
    private final EditBookInfoActivity activity;

    AuthorsPreference(EditBookInfoActivity activity) {
        super(activity);
        this.activity = activity;
        setTitle(Strings.authors);
        setKey("editBookInfo:authors");
    }

    @Nullable
    @Override
    public String getSummary() {
        return activity.book.authorsString(", ");
    }

    @Override
    protected void onClick() {
        final Intent intent = new Intent(getContext(), EditAuthorsDialogActivity.class);
        BookIntents.putBook(intent, activity.book);
        activity.startActivity(intent);
    }

    @Override
    public void refresh() {
        // This only redraws the row. getSummary rereads activity.book, so there is no cached text
        // to clear after the book is updated.
        notifyChanged();
    }
}
