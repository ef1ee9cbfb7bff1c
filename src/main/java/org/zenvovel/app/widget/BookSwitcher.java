/*
 * Switches the reader between books and keeps stored reading positions in step with the view.
 * openBook labels and saves the book, then starts a BookOpenTask on the UI thread; that task's
 * background work calls loadBook and afterwards runs the caller's runnable. loadBook saves the old
 * book's position, hands image and external formats to their own viewers, and otherwise reopens
 * the BookView at the stored position. Position writes and syncs are queued on one single-thread
 * executor, so they run one at a time in order. loadBook and syncPosition synchronize on this
 * object, so a sync never overlaps a load.
 */
package org.zenvovel.app.widget;

import android.content.Intent;

import background.BackgroundTask;
import app.bookview.BookView;
import app.intent.IntentAction;
import list.ReadingProgress;
import app.fbreader.plugin.ExternalFormatPlugin;
import app.fbreader.plugin.ImageFormatPlugin;
import app.fbreader.plugin.PluginCollection;
import position.ReadingPosition;
import position.TextPosition;
import app.selection.PageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.Bookmark;
import org.zenvovel.format.BookException;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.reader.Statistics;
import org.zenvovel.text.format.TextFormatPlugin;
import org.geometerplus.fbreader.plugin.base.PluginActivity;

public final class BookSwitcher {

    private final BookView reader;
    /**
     * One worker thread, so queued saves and syncs for the same book cannot interleave.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    BookSwitcher(BookView reader) {
        this.reader = reader;
    }

    /**
     * A null book gives null; otherwise the library is asked for the position stored under the
     * book id.
     */
    private ReadingPosition getSavedPosition(Book book) {
        if (book == null) {
            return null;
        }
        return ProviderLibrary.getInstance(reader.getContext()).getStoredPosition(book.getId());
    }

    private void runOpenTask(FBReaderTextActivity activity, Book book, Bookmark bookmark, Runnable runnable) {
        new BookOpenTask(this, reader, activity, book, bookmark, runnable).execute();
    }

    /**
     * Runs on the executor: progress goes into the book first, then the position is stored under
     * the book id and the book is saved.
     */
    private void savePosition(Book book, ReadingProgress progress, ReadingPosition readingPosition) {
        book.setProgress(progress);
        final ProviderLibrary library = ProviderLibrary.getInstance(reader.getContext());
        library.storePosition(book.getId(), readingPosition);
        library.saveBook(book);
    }

    /**
     * Runs on the executor, and not while a book loads. It moves the main view to the stored
     * position only when the book is still open and that position differs from the current one,
     * then saves the new progress.
     */
    private synchronized void syncPosition(Book book) {
        final ReadingPosition savedPosition = getSavedPosition(book);
        final TextPosition currentPosition = reader.getSlotPosition(BookView.PageSlot.main);
        // The book check drops a sync queued for a book that has since been replaced, and the
        // equality check avoids a jump and a save when nothing moved.
        if (savedPosition == null || !book.equals(reader.getBook()) || savedPosition.position.equals(currentPosition)) {
            return;
        }

        reader.mainView.jumpTo(savedPosition.position);
        reader.redraw();
        // Progress is read after the jump and redraw, so it reflects the new page.
        book.setProgress(reader.mainView.getPosition());
        ProviderLibrary.getInstance(reader.getContext()).saveBook(book);
    }

    public void openBook(FBReaderTextActivity activity, Book book, Bookmark bookmark, Runnable postLoadingRunnable) {
        final ProviderLibrary library = ProviderLibrary.getInstance(activity);
        final Book currentBook = reader.getBook();
        // The same book with no bookmark is a no-op; the same book with a bookmark still reaches
        // loadBook, which then only applies the bookmark.
        if (currentBook != null && library.isSameBook(book, currentBook)) {
            if (bookmark == null) {
                return;
            }
        }

        // The label is saved before the open task starts, so it stays even if opening later fails.
        book.addNewLabel("read");
        library.saveBook(book);

        activity.runOnUiThread(
                () -> runOpenTask(activity, book, bookmark, postLoadingRunnable)
        );
    }

    public synchronized void loadBook(FBReaderTextActivity activity, Book book, Bookmark bookmark, boolean force) {
        final ProviderLibrary library = ProviderLibrary.getInstance(activity);
        final Book previousBook = reader.getBook();

        // force bypasses this shortcut and reopens the same book from scratch.
        if (!force && previousBook != null && library.isSameBook(book, previousBook)) {
            if (bookmark != null) {
                reader.applyBookmark(bookmark, false);
            }
            return;
        }

        activity.stopPageTurnAndScroll();
        // The old book's position is read here, on this thread, before the reader switches; only
        // the write is deferred.
        savePositionInBackground();

        try {
            // PDF and comic books go to the plugin reader, with the book and bookmark; DjVu books
            // to their plugin's package.
            final PluginCollection.PluginMatch match = PluginCollection.getInstance(activity).openBook(book, false);
            if (match.plugin instanceof ImageFormatPlugin) {
                activity.runOnUiThread(() -> PluginActivity.open(activity, book, bookmark));
                return;
            }
            if (match.plugin instanceof ExternalFormatPlugin) {
                activity.runOnUiThread(() -> ((ExternalFormatPlugin) match.plugin).open(activity, match.file));
                return;
            }
            TextFormatPlugin plugin = (TextFormatPlugin) PluginCollection.getInstance(activity).getBookPlugin(book, false);
        } catch (Exception e) {
            // Any failure in plugin lookup shows the error and leaves the previous book open.
            activity.showBookOpeningError(null);
            return;
        }

        try {
            // Opening with nulls closes the current book; a failure there is ignored so the new
            // book can still open, and the page cache is then cleared of the old book's pages.
            reader.openBook(null, null);
        } catch (BookException e) {
            // ignored
        }

        reader.clearPageCache();
        System.gc();
        System.gc();
        final ReadingPosition savedPosition = getSavedPosition(book);
        try {
            // With no stored position, the book opens at a null position.
            reader.openBook(book, savedPosition != null ? savedPosition.position : null);
            new Statistics(activity).onBookOpened(book);

        } catch (BookException e) {
            // On failure the reader is reset to no book and the activity reports the error; the
            // book is neither saved again nor added to recent.
            try {
                reader.openBook(null, null);
            } catch (BookException ignore) {
            }
            activity.onBookException(e);
            return;
        }
        library.saveBook(book);
        // The bookmark is applied after opening, so it overrides the stored position.
        if (bookmark != null) {
            reader.applyBookmark(bookmark, false);
        }
        library.addToRecent(book);

        activity.runOnUiThread(activity::updateBookmarkState);
        reader.redraw();
    }

    /**
     * Snapshots the book, the view, the position and the progress on the calling thread, so the
     * queued write uses the timestamp of now. It returns early with no book, no view, no position,
     * or when the stored position already equals the current one.
     */
    public void savePositionInBackground() {
        final Book book = reader.getBook();
        final PageView mainView = reader.mainView;
        if (book == null || mainView == null) {
            return;
        }
        final TextPosition currentPosition = reader.getSlotPosition(BookView.PageSlot.main);
        if (currentPosition == null) {
            return;
        }
        final ReadingPosition savedPosition = getSavedPosition(book);
        if (savedPosition != null && savedPosition.position.equals(currentPosition)) {
            return;
        }
        final ReadingPosition position = new ReadingPosition(
                currentPosition, System.currentTimeMillis());
        final ReadingProgress progress = mainView.getPosition();
        executor.execute(
                () -> savePosition(book, progress, position)
        );
    }

    /**
     * A null book or the same book queues a sync of the open book; a different book is opened in a
     * new activity through a VIEW intent with transitions disabled.
     */
    public void syncBook(FBReaderTextActivity activity, Book book) {
        final Book currentBook = reader.getBook();
        if (currentBook == null) {
            return;
        }
        final ProviderLibrary library = ProviderLibrary.getInstance(activity);
        if (book == null || library.isSameBook(book, currentBook)) {
            executor.execute(
                    () -> syncPosition(currentBook)
            );
        } else {
            final Intent intent = IntentAction.VIEW.createIntent(activity);
            BookIntents.putBook(intent, book);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Background wrapper: the load runs with force false, and on completion the base post-execute
     * runs before the optional runnable.
     */
    class BookOpenTask extends BackgroundTask {
        final BookSwitcher switcher;
        private final FBReaderTextActivity activity;
        private final Book book;
        private final Bookmark bookmark;
        private final Runnable runnable;

        public BookOpenTask(BookSwitcher switcher, BookView widget, FBReaderTextActivity activity, Book book, Bookmark bookmark, Runnable runnable) {
            super(widget);
            this.switcher = switcher;
            this.activity = activity;
            this.book = book;
            this.bookmark = bookmark;
            this.runnable = runnable;
        }

        @Override
        protected Void doInBackground() {
            switcher.loadBook(activity, book, bookmark, false);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            onOpenFinished((Void) result);
        }

        protected void onOpenFinished(Void result) {
            super.onPostExecute(result);
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
