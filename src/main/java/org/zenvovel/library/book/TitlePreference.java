/*
 * Edits the book's title through a text dialog, using the Book object itself as storage. getText
 * reads the title, and setText writes it and saves the book in the library at once, so nothing is
 * kept in shared preferences.
 */
package org.zenvovel.library.book;

import bookres.Strings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;

import org.zenvovel.book.Book;
import org.zenvovel.library.ProviderLibrary;

class TitlePreference extends EditTextPreference implements Refreshable {
    private final Book book;

    TitlePreference(@NonNull Context c, @NonNull Book book) {
        super(c);
        setTitle(Strings.title);
        setDialogTitle(Strings.title);
        this.book = book;
        setKey("editBookInfo:title");
    }

    @Nullable
    @Override
    public String getSummary() {
        // The summary is the current title, so a refresh shows titles merged into the book from
        // library updates.
        return getText();
    }

    @Override
    public void refresh() {
        notifyChanged();
    }

    @Override
    public String getText() {
        return book.getTitle();
    }

    @Override
    public void setText(@Nullable final String title) {
        book.setTitle(title);
        ProviderLibrary.getInstance(getContext()).saveBook(book);
    }
}
