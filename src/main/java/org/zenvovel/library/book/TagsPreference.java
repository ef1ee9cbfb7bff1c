/*
 * Adds a tags row to the book info screen. Its summary lists the owning activity's book tags
 * joined by commas, read anew on each draw, and a tap opens EditTagsDialogActivity with that book
 * in the intent.
 */
package org.zenvovel.library.book;

import bookres.Strings;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.preference.Preference;

import org.zenvovel.book.BookIntents;

class TagsPreference extends Preference implements Refreshable {
    private final EditBookInfoActivity activity;

    TagsPreference(EditBookInfoActivity activity) {
        super(activity);
        this.activity = activity;
        setTitle(Strings.edit_tags);
        setKey("editBookInfo:tags");
    }

    @Nullable
    @Override
    public String getSummary() {
        return activity.book.tagsString(", ");
    }

    @Override
    public void refresh() {
        notifyChanged();
    }

    @Override
    protected void onClick() {
        Intent intent = new Intent(getContext(), EditTagsDialogActivity.class);
        BookIntents.putBook(intent, activity.book);
        activity.startActivity(intent);
    }
}
