/*
 * Opens the book information screen for the book shown in the reading view. Both isEnabled and run
 * need a reading view that holds a book, and run checks again so that a call made after the book
 * closes does nothing.
 */
package app.main;

import android.content.Intent;

import app.intent.IntentAction;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.widget.ReaderView;

public class BookInfoAction extends Action {

    BookInfoAction(MainActivityBase activity) {
        super(activity);
    }

    @Override
    public boolean isEnabled() {
        final ReaderView pageView = activity.getReadingView();
        return pageView != null && pageView.getBook() != null;
    }

    @Override
    protected void run(Object... params) {
        final ReaderView pageView = activity.getReadingView();
        final Book book = pageView != null ? pageView.getBook() : null;
        if (book == null) {
            return;
        }

        final Intent intent = IntentAction.BOOK_INFO.createIntent(activity);
        BookIntents.putBook(intent, book);
        // The receiving screen must read this exact key. Every launch from here sets it to true.
        intent.putExtra("fbreader.from.reading.mode", true);
        activity.startActivity(intent);
    }
}
