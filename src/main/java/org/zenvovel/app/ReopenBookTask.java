/*
 * Background task that reloads a book into a text widget; the activity starts it when a book's
 * encoding changes.
 */
package org.zenvovel.app;

import background.BackgroundTask;

import org.zenvovel.app.widget.TextWidgetExt;
import org.zenvovel.book.Book;

class ReopenBookTask extends BackgroundTask {
    final FBReaderTextActivity activity;
    final Book book;

    ReopenBookTask(FBReaderTextActivity activity, TextWidgetExt view, Book book) {
        super(view);
        this.activity = activity;
        this.book = book;
    }

    @Override
    protected Void doInBackground() {
        ((TextWidgetExt)widget).bookController.loadBook(activity, book, null, true);
        return null;
    }
}
