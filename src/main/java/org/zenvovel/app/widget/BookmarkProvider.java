/*
 * Backs a BookModel with the ProviderLibrary for the widget's context, scoped to the model's book:
 * bookmarks, highlighting styles, default style and visited hyperlinks. Position storage is left
 * to the widget's bookController: getStoredPosition returns null, and setTextPosition ignores its
 * argument and asks the controller to save the current position in the background.
 */
package org.zenvovel.app.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bookview.BookModel;
import position.BookPosition;

import org.zenvovel.book.Book;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.BookmarkQuery;
import org.zenvovel.library.ProviderLibrary;

class BookmarkProvider extends BookModel {
    private final TextWidgetExt widget;

    BookmarkProvider(TextWidgetExt widget, Book book) {
        super(widget.getContext(), book);
        this.widget = widget;
    }

    private ProviderLibrary getBookCollection() {
        return ProviderLibrary.getInstance(context);
    }

    @Override
    public int getDefaultStyleId() {
        return getBookCollection().getDefaultStyleId();
    }

    @Override
    public void removeBookmark(Bookmark bookmark) {
        getBookCollection().removeBookmark(bookmark);
    }

    @Override
    public List getBookmarks() {
        // The result is copied into a new list so it can be sorted by LatestTimestampComparator
        // without touching the library's list.
        ArrayList list = new ArrayList(getBookCollection().listBookmarks(new BookmarkQuery(book, false, 10)));
        Collections.sort(list, new Bookmark.LatestTimestampComparator());

        return list;
    }

    @Override
    public List getHighlightingStyles() {
        return getBookCollection().listHighlightingStyles();
    }

    @Override
    public boolean isHyperlinkVisited(String link) {
        return getBookCollection().isHyperlinkVisited(book, link);
    }

    @Override
    public void loadBookmarks(Listener listener) {
        final ProviderLibrary collection = getBookCollection();
        BookmarkQuery query = new BookmarkQuery(book, 20);
        List bookmarks;
        // Hands each non-empty result to the listener, advancing with query.next(), and stops at
        // the first empty result.
        while (!(bookmarks = collection.listBookmarks(query)).isEmpty()) {
            listener.onItems(bookmarks);
            query = query.next();
        }
    }

    @Override
    public void markHyperlinkVisited(String link) {
        getBookCollection().markHyperlinkAsVisited(book, link);
    }

    @Override
    public BookPosition getStoredPosition() {
        return null;
    }

    @Override
    public void addBookmark(Bookmark bookmark) {
        getBookCollection().saveBookmark(bookmark);
    }

    @Override
    public void setTextPosition(BookPosition position) {
        // The argument is unused; savePositionInBackground reads the position from the main view
        // itself.
        widget.bookController.savePositionInBackground();
    }
}
