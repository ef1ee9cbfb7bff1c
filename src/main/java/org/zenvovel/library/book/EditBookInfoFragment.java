/*
 * Builds the editable book info list for EditBookInfoActivity. It creates the preference screen
 * and gives it to the activity, so library updates can refresh the rows. It then adds rows for
 * title, authors, tags, language and encoding, plus a read-only description when the image format
 * plugin can read one.
 */
package org.zenvovel.library.book;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.fbreader.plugin.FormatPlugin;
import app.fbreader.plugin.ImageFormatPlugin;
import app.fbreader.plugin.PluginCollection;
import bookres.Strings;

import org.zenvovel.book.Book;
import org.zenvovel.common.TitleUtil;

public final class EditBookInfoFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final EditBookInfoActivity activity = (EditBookInfoActivity) getActivity();
        final Book book = activity.book;
        // With no book, no screen is created, so the activity's preferenceScreen stays null and
        // its updateBookInfo does nothing.
        if (book == null) {
            return;
        }
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
        setPreferenceScreen(screen);
        activity.preferenceScreen = screen;

        TitleUtil.setBookTitle(activity, book);

        screen.addPreference(new TitlePreference(activity, book));
        screen.addPreference(new AuthorsPreference(activity));
        screen.addPreference(new TagsPreference(activity));
        screen.addPreference(new LanguagePreference(activity, book));
        screen.addPreference(new EncodingPreference(activity, book));
        // The description the image format plugin reads from the file (a PDF's subject), when there is one
        try {
            final FormatPlugin plugin = PluginCollection.getInstance(activity).getBookPlugin(book, true);
            // Any other plugin yields no description, and the row is skipped.
            final String description = plugin instanceof ImageFormatPlugin ? ((ImageFormatPlugin) plugin).readAnnotation(book) : null;
            if (description != null) {
                final Preference row = new Preference(activity);
                row.setTitle(Strings.description);
                row.setSummary(description);
                screen.addPreference(row);
            }
        } catch (Exception e) {
            // getBookPlugin throws BookException without declaring it.
        }

        // This loop runs after every row is added, so the optional description row also loses the
        // empty icon gutter.
        for (int i = 0; i < screen.getPreferenceCount(); ++i) {
            Preference p = screen.getPreference(i);
            p.setIconSpaceReserved(false);
        }
    }
}
