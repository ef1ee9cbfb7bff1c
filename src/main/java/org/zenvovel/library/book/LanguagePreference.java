/*
 * Shows and edits the book's language as a list choice. The choices are the language codes the app
 * knows plus "other", ordered by LocaleResolver. The current value is derived from the book's
 * language on each read, and a new choice is set on the book and saved in the library.
 */
package org.zenvovel.library.book;

import bookres.Strings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;

import languages.Languages;
import languages.LocaleResolver;

import app.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.zenvovel.book.Book;
import org.zenvovel.library.ProviderLibrary;

class LanguagePreference extends ListPreference implements Refreshable {
    private final Book book;

    @NonNull
    private static List<LocaleResolver> loadLanguages(@NonNull Context c) {
        // The TreeSet removes duplicates and orders entries by LocaleResolver's own comparison, so
        // "other" appears once, wherever it sorts.
        final Set<LocaleResolver> set = new TreeSet<>();
        for (String code : LanguageManager.get(c).languageCodes()) {
            set.add(Languages.byCode(c, code));
        }
        set.add(Languages.byCode(c, "other"));
        return new ArrayList<>(set);
    }

    LanguagePreference(@NonNull Context c, @NonNull Book book) {
        super(c);
        setTitle(Strings.language);
        setDialogTitle(Strings.language);
        this.book = book;

        final List<LocaleResolver> languages = loadLanguages(c);
        final int count = languages.size();
        final CharSequence[] values = new CharSequence[count];
        final CharSequence[] entries = new CharSequence[count];
        int i = 0;
        for (LocaleResolver lang : languages) {
            values[i] = lang.code;
            entries[i] = lang.name;
            ++i;
        }
        setEntryValues(values);
        setEntries(entries);
        setKey("editBookInfo:language");
    }

    @Override
    public void refresh() {
        notifyChanged();
    }

    @Override
    public CharSequence getEntry() {
        final String value = getValue();
        final int index = findIndexOfValue(value);
        // A value without a matching entry gives an empty summary.
        return index >= 0 ? getEntries()[index] : "";
    }

    @Override
    public CharSequence getSummary() {
        return getEntry();
    }

    @NonNull
    @Override
    public String getValue() {
        // An exact code match wins. Otherwise the first entry in list order that is among the
        // codes related to the book's language is used. Anything else, including a book with no
        // language, maps to "other".
        final String bookLang = book.getLanguage();
        if (bookLang == null) {
            return "other";
        }
        final CharSequence[] langCodes = getEntryValues();
        for (CharSequence c : langCodes) {
            if (bookLang.equals(String.valueOf(c))) {
                return bookLang;
            }
        }
        List<String> codes = LocaleResolver.relatedCodes(bookLang);
        for (CharSequence c : getEntryValues()) {
            if (codes.contains(String.valueOf(c))) {
                return String.valueOf(c);
            }
        }
        return "other";
    }

    @Override
    public void setValue(final String value) {
        // An empty value clears the language. The book is saved even when the choice has not
        // changed.
        book.setLanguage(value.length() > 0 ? value : null);
        ProviderLibrary.getInstance(getContext()).saveBook(book);
    }
}
