/*
 * Shows and edits the book's text encoding as a list choice. The choices are the encodings the
 * book's format plugin supports, sorted by display name. The current value is worked out from
 * BookPaths.getEncoding on each read instead of from stored preferences, and a new choice is set
 * on the book and saved in the library.
 */
package org.zenvovel.library.book;

import app.fbreader.plugin.PluginCollection;

import bookres.Strings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookPaths;
import org.zenvovel.encoding.Encoding;
import org.zenvovel.library.ProviderLibrary;

class EncodingPreference extends ListPreference implements Refreshable {
    private final Book book;

    /**
     * Orders alphabetically by display name, case-sensitively, as String.compareTo does.
     */
    private static int compareEncodings(@NonNull Encoding left, @NonNull Encoding right) {
        return left.DisplayName.compareTo(right.DisplayName);
    }

    EncodingPreference(@NonNull Context c, @NonNull Book book) {
        super(c);
        setTitle(Strings.encoding);
        setDialogTitle(Strings.encoding);
        this.book = book;

        boolean enabled = true;
        final List<Encoding> encodings;
        try {
            final PluginCollection coll = PluginCollection.getInstance(c);
            encodings = new ArrayList<>(
                    coll.getBookPlugin(book, enabled).supportedEncodings().encodings());
        } catch (Exception e) {
            // getBookPlugin throws BookException without declaring it. With no entries there is
            // nothing to choose.
            setEnabled(false);
            return;
        }
        Collections.sort(encodings, EncodingPreference::compareEncodings);

        // Encoding names become the entry values and display names the entries the user sees, at
        // matching indexes after sorting.
        final CharSequence[] encodingKeys = new CharSequence[encodings.size()];
        final CharSequence[] encodingValues = new CharSequence[encodings.size()];
        int i = 0;
        for (Encoding enc : encodings) {
            encodingValues[i] = enc.DisplayName;
            encodingKeys[i] = enc.Name;
            ++i;
        }
        setEntries(encodingValues);
        setEntryValues(encodingKeys);
        // A single choice is still shown but cannot be changed.
        setEnabled(encodings.size() > 1 && enabled);
        setKey("editBookInfo:encoding");
    }

    @Override
    public void refresh() {
        notifyChanged();
    }

    @Override
    public CharSequence getEntry() {
        final String value = getValue();
        final int index = findIndexOfValue(value);
        // A value not found among the entry values gives an empty summary.
        return index >= 0 ? getEntries()[index] : "";
    }

    @Override
    public CharSequence getSummary() {
        return getEntry();
    }

    /**
     * With no entries the value is empty, and with one entry that entry is the value. With
     * several, the book's encoding is lower-cased before lookup, so "UTF-8" is looked up as
     * "utf-8". The first entry is used when the book has no encoding.
     */
    @Override
    public String getValue() {
        final CharSequence[] keys = getEntryValues();
        if (keys == null) {
            return "";
        }
        switch (keys.length) {
            case 0:
                return "";
            case 1:
                return String.valueOf(keys[0]);
            default:
                final String encoding = BookPaths.getEncoding(getContext(), book);
                return encoding != null ? encoding.toLowerCase() : String.valueOf(keys[0]);
        }
    }

    @Override
    public void setValue(@Nullable final String value) {
        // Compared ignoring case, so picking the encoding already in effect does not save the book
        // again.
        if (!value.equalsIgnoreCase(BookPaths.getEncoding(getContext(), book))) {
            book.setEncoding(value);
            ProviderLibrary.getInstance(getContext()).saveBook(book);
        }
    }
}
