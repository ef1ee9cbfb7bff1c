package app.toolbar;

import position.BookPosition;

import app.res.InfoViewIds;

import app.bookview.BookView;

import android.view.View;

/**
 * One instance serves all four toolbar buttons and dispatches on the clicked view's id.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    private final BookView host;
    private final BookPosition position;

    public ToolbarClickListener(final BookView host, final BookPosition position) {
        super();
        this.host = host;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        final var id = v.getId();
        if (id == InfoViewIds.backwardButton) {
            this.host.stepScrollBackward();
        } else if (id == InfoViewIds.forwardButton) {
            this.host.stepScrollForward();
        } else if (id == InfoViewIds.finishButton) {
            this.host.finishScroll();
            // The buttons sit in the panel, which closes with the search.
            ((View) v.getParent()).setVisibility(View.GONE);
        } else if (id == InfoViewIds.returnButton) {
            // position is null when the panel belongs to a non-main view, and the return button
            // then does nothing.
            if (this.position != null) {
                this.host.jumpToPosition(this.position);
            }
        }
    }
}
