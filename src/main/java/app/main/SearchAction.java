package app.main;

import org.zenvovel.widget.ReaderView;

/**
 * Starts the activity's text search when the action is triggered.
 */
class SearchAction extends Action {

    SearchAction(MainActivityBase activity) {
        super(activity);
    }

    @Override
    public boolean isEnabled() {
        final ReaderView pageView = activity.getReadingView();
        // Needs a view, an open book and a search item.
        return pageView != null && pageView.getBook() != null && activity.hasSearchItem();
    }

    @Override
    protected void run(Object... params) {
        // The params are ignored.
        activity.startSearch();
    }
}
