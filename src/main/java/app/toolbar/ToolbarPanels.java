/*
 * Manages a search panel that sits beside a BookView in the same RelativeLayout. PanelPresenter
 * finds or inflates the panel when constructed, tags it with the main page position and wires one
 * ToolbarClickListener to its four buttons. Its background step looks up the key, and on success
 * it shows the panel and syncs the button states. refreshPanel re-syncs a visible panel, and
 * closePanel jumps the host to the tagged position and then hides the panel.
 */
package app.toolbar;

import position.BookPosition;
import position.TextPosition;

import app.res.InfoLayoutIds;
import app.res.InfoStringIds;
import app.res.InfoViewIds;

import background.BackgroundTask;

import app.bookview.BookView;

import app.list.Views;

import android.view.View;
import android.widget.RelativeLayout;

public abstract class ToolbarPanels {
    private static void updateButtons(final BookView host, final View panel) {
        Views.requireView(panel, InfoViewIds.backwardButton).setEnabled(host.canScrollBackward());
        Views.requireView(panel, InfoViewIds.forwardButton).setEnabled(host.canScrollForward());

        // The tag is the main page position stored by onBind, or null for a non-main view, whose
        // return button is hidden and left alone here. Return is enabled only while the main slot
        // is away from that position.
        final var position = panel.getTag();
        if (position != null) {
            Views.requireView(panel, InfoViewIds.returnButton).setEnabled(!position.equals(host.getSlotPosition(BookView.PageSlot.main)));
        }
    }

    private static View findOrInflatePanel(final View host) {
        final var parent = host.getParent();
        // Without a RelativeLayout parent there is nowhere to add the panel, so the presenter
        // skips binding.
        if (!(parent instanceof RelativeLayout)) {
            return null;
        }

        final var relativeParent = (RelativeLayout) parent;
        // Reuses a panel that already has this id, so repeated searches don't inflate a second
        // one.
        return Views.findOrCreate(relativeParent, InfoViewIds.panel, () -> ToolbarPanels.inflatePanel(relativeParent));
    }

    private static View findParentView(final View host) {
        final var parent = host.getParent();
        // Only looks the panel up, using Views.find rather than findOrCreate, and accepts any View
        // parent.
        return ((parent instanceof View)) ? Views.find((View) parent, InfoViewIds.panel) : null;
    }

    public static void closePanel(final BookView host) {
        final var parent = findParentView(host);
        if ((parent != null) && (parent.getVisibility() == View.VISIBLE)) {
            // Jumps first, then hides through post, so the hide runs on a later pass of the view's
            // message queue.
            host.jumpToCursor(((BookPosition) parent.getTag()));
            host.post(() -> ToolbarPanels.hideView(parent));
        }
    }

    private static View inflatePanel(final RelativeLayout relativeParent) {
        // Inflating with a root attaches the layout to relativeParent, so the panel can then be
        // found by id inside it.
        RelativeLayout.inflate(relativeParent.getContext(), InfoLayoutIds.panel, relativeParent);

        return Views.requireView(relativeParent, InfoViewIds.panel);
    }

    private static void hideView(final View parent) {
        parent.setVisibility(View.GONE);
    }

    public static void refreshPanel(final BookView host) {
        final var panel = findParentView(host);
        if ((panel != null) && (panel.getVisibility() == View.VISIBLE)) {
            updateButtons(host, panel);
        }
    }

    static void refreshButtons(final BookView host, final View panel) {
        updateButtons(host, panel);
    }

    static View getPanel(final View host) {
        return findOrInflatePanel(host);
    }

    static View getParentPanel(final View host) {
        return findParentView(host);
    }

    public abstract static class PanelPresenter extends BackgroundTask {
        private final BookView target;
        private final String key;

        // Binds the panel on the calling (UI) thread; the search then runs in the background.
        public PanelPresenter(final BookView host, final String key) {
            super(host);
            this.target = host;
            this.key = key;
            // Binding in the constructor means the panel and its listener exist before any search
            // result arrives.
            onBind();
        }

        private void onBind() {
            final var view = ToolbarPanels.getPanel(target);
            if (view != null) {
                TextPosition position;
                // Only the main view records a position. Other views get a null tag and a hidden
                // return button.
                if (this.target.isMainView()) {
                    position = target.getSlotPosition(BookView.PageSlot.main);
                } else {
                    position = null;
                }

                view.setTag(position);
                Views.requireView(view, InfoViewIds.returnButton).setVisibility(this.target.isMainView() ? View.VISIBLE : View.GONE);

                final var clickListener = new ToolbarClickListener(this.target, position);
                // One listener serves all four buttons and tells them apart by view id.
                for (final var id : new int[]{InfoViewIds.backwardButton, InfoViewIds.finishButton, InfoViewIds.forwardButton, InfoViewIds.returnButton}) {
                    Views.requireView(view, id).setOnClickListener(clickListener);
                }
            }
        }

        @Override
        protected Boolean doInBackground() {
            final int count = this.target.getIndexOfAnchor(this.key);
            // Any index above zero counts as found. Zero or a negative result leads to the
            // notFound message.
            return (count > 0);
        }

        @Override
        protected void onPostExecute(final Object result) {
            // Boolean.TRUE.equals also treats a null result as not found.
            if (Boolean.TRUE.equals(result)) {
                target.refreshPageState();

                // The panel is looked up again without inflating. If it is gone, only the page
                // refresh happens.
                final var view = ToolbarPanels.getParentPanel(target);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    ToolbarPanels.refreshButtons(target, view);
                }
            } else {
                this.target.showMessage(InfoStringIds.notFound);
            }
            super.onPostExecute(result);
        }
    }
}
