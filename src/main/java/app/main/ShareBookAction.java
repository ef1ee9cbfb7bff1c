/*
 * Shares the book that is open in the reading view. isEnabled asks BookSharing whether a readable
 * file exists, which is false when there is no book. run first requests fullscreen, then passes
 * the book to BookSharing.shareBook, where a null book finds no file and sends nothing.
 */
package app.main;

import org.zenvovel.widget.ReaderView;

class ShareBookAction extends Action {

    ShareBookAction(MainActivityBase activity) {
        super(activity);
    }

    @Override
    public boolean isEnabled() {
        final ReaderView pageView = activity.getReadingView();
        return pageView != null && BookSharing.hasReadableFile(activity, pageView.getBook());
    }

    @Override
    protected void run(Object... params) {
        activity.requestFullscreen(true);
        final ReaderView pageView = activity.getReadingView();
        if (pageView != null) {
            BookSharing.shareBook(activity, pageView.getBook());
        }
    }
}
