/*
 * Hosts the book info editor, holding both the book being edited and the preference screen the
 * fragment builds. The book comes from the saved state or the launching intent. While started, the
 * activity listens to library events, merges any update to the same book into the held object and
 * redraws every Refreshable row. The reload menu action rereads the file's info, refreshes the
 * rows and saves the book.
 */
package org.zenvovel.library.book;

import bookres.Ids;
import bookres.Menus;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookEvent;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.BookPaths;
import org.zenvovel.common.BaseActivity;
import org.zenvovel.common.TitleUtil;
import org.zenvovel.library.AbstractLibrary;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.md.Layouts;

public class EditBookInfoActivity extends BaseActivity implements AbstractLibrary.LibraryEventListener {
    /**
     * The preference rows read this book, and library callbacks change it.
     */
    volatile Book book;
    volatile PreferenceScreen preferenceScreen;

    /**
     * Merges into the held book rather than replacing it, because several rows keep their own
     * reference to this same Book object. Nothing happens until the fragment has built its screen.
     */
    private void updateBookInfo(@Nullable Book newBook) {
        final PreferenceScreen ps = preferenceScreen;
        if (ps == null || newBook == null) {
            return;
        }
        final ProviderLibrary library = ProviderLibrary.getInstance(this);
        if (library.isSameBook(newBook, book)) {
            book.updateFrom(newBook);
            TitleUtil.setBookTitle(this, book);
            // Only rows implementing Refreshable redraw; plain rows such as the description are
            // left as they are.
            for (int i = ps.getPreferenceCount() - 1; i >= 0; --i) {
                Preference p = ps.getPreference(i);
                if (p instanceof Refreshable) {
                    ((Refreshable) p).refresh();
                }
            }
        }
    }

    @Override
    public void onStatusChanged(AbstractLibrary.LibraryStatus status) {
    }

    @Override
    public void onBookEvent(BookEvent event) {
        if (event.type == BookEvent.BookEventType.Updated
                && ProviderLibrary.getInstance(this).isSameBook((Book) event.getBook(), book)) {
            updateBookInfo((Book) event.getBook());
        }
    }

    @Override
    protected int layoutId() {
        return Layouts.fragment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The book must be restored before super.onCreate, because that call recreates the
        // fragment, which reads activity.book.
        if (savedInstanceState != null) {
            book = BookIntents.bookFromBundle(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding a new one
        // here would duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        book = BookIntents.bookFromIntent(getIntent());
        if (book == null) {
            finish();
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(org.zenvovel.md.Ids.fragment_container, new EditBookInfoFragment())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.edit_book_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (book != null && item.getItemId() == Ids.reload_book_info) {
            BookPaths.reloadInfo(this, book);
            // The held book passed with itself passes the same-book check, so this call only
            // refreshes the title and the rows with the reloaded info.
            updateBookInfo(book);
            ProviderLibrary.getInstance(this).saveBook(book);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (book != null) {
            BookIntents.putBook(outState, book);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (book == null) {
            return;
        }
        final ProviderLibrary library = ProviderLibrary.getInstance(this);
        // Catches up on changes saved while this activity was stopped, such as tags saved by the
        // tags dialog, before listening resumes.
        updateBookInfo(library.getBookById(book.getId()));
        library.addListener(this);
    }

    @Override
    public void onStop() {
        ProviderLibrary.getInstance(this).removeListener(this);
        super.onStop();
    }
}
