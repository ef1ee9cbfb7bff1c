/*
 * Drives the page navigation panel of a plugin view: a slider, a page label, a thumbnail strip,
 * jump buttons and a return button. show binds the controls, stores the view's current position in
 * the panel's tag and syncs everything through updateControls; refresh resyncs while the panel is
 * visible. Pages are shown 1-based, while the slider, thumbnails and gotoPage use zero-based
 * indices, so values shift by one at each boundary. The slider and jump buttons go through
 * updatePage, which either scrolls the thumbnails or moves the document, then rewrites the label
 * and jump buttons.
 */
package app.ui.pager;

import animation.ViewAnimations;

import app.toc.ContentsTree;
import toc.TextSpan;

import android.view.View;
import android.widget.TextView;

import app.list.Views;
import app.settings.NavigationSettings;

import com.google.android.material.slider.Slider;

import app.render.PagePosition;

import org.geometerplus.fbreader.plugin.base.PluginView;
import org.geometerplus.fbreader.plugin.base.ThumbnailView;

import org.zenvovel.R;

public abstract class PageNavigator {

    /**
     * Clearing the listeners first stops repeated show calls from stacking slider listeners. The
     * method ends by applying the saved thumbnail preference.
     */
    private static void bindControls(View view, PluginView pluginView) {
        Slider slider = (Slider) Views.requireView(view, R.id.page_slider);
        TextView pageLabel = (TextView) Views.requireView(view, R.id.page_label);
        slider.clearOnChangeListeners();
        slider.addOnChangeListener(new SliderChangeListener(view, pluginView, slider));

        ThumbnailView thumbnails = (ThumbnailView) Views.requireView(view, R.id.thumbnails);
        thumbnails.setListener(new ThumbnailView.Listener() {
            @Override
            public void onCurrentPageChanged(int index) {
                slider.setValue(index);
                int page = index + 1;
                int total = Math.round(slider.getValueTo()) + 1;
                pageLabel.setText(PageNavigator.buildPageLabel(pluginView, page, total));
                PageNavigator.refreshJumpButtons(view, pluginView, page, total);
                view.postInvalidate();
            }

            @Override
            public void onPageSelected(int page) {
                pluginView.gotoPage(page, false);
            }
        });

        View returnButton = Views.requireView(view, R.id.navigation_reset);
        returnButton.setOnClickListener(v -> PageNavigator.onReturnClick(view, pluginView, v));
        View showButton = Views.requireView(view, R.id.show_thumbnails);
        showButton.setOnClickListener(v -> PageNavigator.showThumbnails(view, pluginView, v));
        View hideButton = Views.requireView(view, R.id.hide_thumbnails);
        hideButton.setOnClickListener(v -> PageNavigator.hideThumbnails(view, pluginView, v));

        NavigationSettings settings = NavigationSettings.getInstance(view.getContext());
        setThumbnailsVisible(view, pluginView, settings.showNavigationThumbnails.getBoolean());
    }

    public static boolean isPanelVisible(PluginView pluginView) {
        View panel = findThumbnailPanel(pluginView);
        // A missing panel counts as not visible.
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Public entry point used by SliderChangeListener.
     */
    public static void onSliderChange(View view, PluginView pluginView, Slider slider, Slider source, float value, boolean fromUser) {
        onSliderMoved(view, pluginView, slider, source, value, fromUser);
    }

    private static void onSliderMoved(View view, PluginView pluginView, Slider slider, Slider source, float value, boolean fromUser) {
        // Programmatic setValue calls from updateControls and the thumbnail listener are ignored,
        // so they do not trigger navigation a second time.
        if (!fromUser) {
            return;
        }
        // For example, slider value 4.0 with valueTo 9 shows page 5 of 10.
        int displayed = Math.round(value) + 1;
        int total = Math.round(slider.getValueTo()) + 1;
        updatePage(view, pluginView, displayed, total);

        PluginView.Position pos = (PluginView.Position) view.getTag();
        View returnButton = Views.requireView(view, R.id.navigation_reset);
        // The return button is enabled only while the slider is on a page other than the one saved
        // by show.
        returnButton.setEnabled(pos != null && Math.round(value) != pos.pageIndex);
    }

    /**
     * Goes back to the position saved by show, then resyncs every control with the view's new
     * position.
     */
    private static void onReturnClick(View view, PluginView pluginView, View button) {
        PluginView.Position pos = (PluginView.Position) view.getTag();
        if (pos != null) {
            pluginView.gotoPosition(pos);
        }
        updateControls(view, pluginView);
    }

    private static void showThumbnails(View view, PluginView pluginView, View button) {
        setThumbnailsVisible(view, pluginView, true);
    }

    private static void hideThumbnails(View view, PluginView pluginView, View button) {
        setThumbnailsVisible(view, pluginView, false);
    }

    /**
     * Both jump buttons reuse updatePage with their target page, so they move the document or the
     * thumbnail strip the same way the slider does.
     */
    private static void onJumpPrevClick(View view, PluginView pluginView, int page, int total, View button) {
        updatePage(view, pluginView, page, total);
    }

    private static void onJumpNextClick(View view, PluginView pluginView, int page, int total, View button) {
        updatePage(view, pluginView, page, total);
    }

    /**
     * The panel is looked up under the plugin view's root view, so the result is null when the
     * layout lacks it.
     */
    private static View findThumbnailPanel(PluginView pluginView) {
        View root = Views.getRootView(pluginView);
        return Views.find(root, R.id.navigation_panel);
    }

    /**
     * Returns early when the strip is already in the requested state. Otherwise it toggles the
     * buttons and strip, saves the choice, and on showing scrolls the strip to
     * the current zero-based page.
     */
    private static void setThumbnailsVisible(View view, PluginView pluginView, boolean visible) {
        ThumbnailView thumbnails = (ThumbnailView) Views.requireView(view, R.id.thumbnails);
        boolean currentlyVisible = thumbnails.getVisibility() == View.VISIBLE;
        if (currentlyVisible == visible) {
            return;
        }

        View showButton = Views.requireView(view, R.id.show_thumbnails);
        View hideButton = Views.requireView(view, R.id.hide_thumbnails);
        showButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        hideButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        thumbnails.setVisibility(visible ? View.VISIBLE : View.GONE);

        NavigationSettings settings = NavigationSettings.getInstance(view.getContext());
        settings.showNavigationThumbnails.setBoolean(visible);

        if (visible) {
            PagePosition pageInfo = pluginView.getPagePosition();
            if (pageInfo != null) {
                thumbnails.setPage(pageInfo.currentPage - 1);
            }
        }
    }

    /**
     * page is 1-based here. While the strip is visible, only the strip scrolls and the document
     * stays put; otherwise the document moves only when page differs from the current page.
     */
    private static void updatePage(View view, PluginView pluginView, int page, int total) {
        ThumbnailView thumbnails = (ThumbnailView) Views.requireView(view, R.id.thumbnails);
        if (thumbnails.getVisibility() == View.VISIBLE) {
            thumbnails.setPage(page - 1);
        } else {
            PagePosition pageInfo = pluginView.getPagePosition();
            if (pageInfo != null && page != pageInfo.currentPage) {
                pluginView.gotoPage(page - 1, false);
            }
        }

        TextView pageLabel = (TextView) Views.requireView(view, R.id.page_label);
        pageLabel.setText(buildPageLabel(pluginView, page, total));
        updateJumpButtons(view, pluginView, page, total);
    }

    /**
     * A null page position is treated as page 1 of 1.
     */
    private static void updateControls(View view, PluginView pluginView) {
        Slider slider = (Slider) Views.requireView(view, R.id.page_slider);
        TextView pageLabel = (TextView) Views.requireView(view, R.id.page_label);

        PagePosition pageInfo = pluginView.getPagePosition();
        if (pageInfo == null) {
            pageInfo = new PagePosition(1, 1);
        }

        // The slider is reset only when its range or value disagrees with the document. valueTo
        // never drops below 1, so a one-page document still gets a non-empty range; its slider is
        // disabled, as there is no other page to slide to.
        if (Math.round(slider.getValueTo()) != pageInfo.pageCount - 1 || Math.round(slider.getValue()) != pageInfo.currentPage - 1) {
            slider.setValueTo(Math.max(pageInfo.pageCount - 1, 1));
            slider.setValue(pageInfo.currentPage - 1);
        }
        slider.setEnabled(pageInfo.pageCount > 1);

        PluginView.Position pos = (PluginView.Position) view.getTag();
        View returnButton = Views.requireView(view, R.id.navigation_reset);
        returnButton.setEnabled(pos != null && pageInfo.currentPage - 1 != pos.pageIndex);

        updatePage(view, pluginView, pageInfo.currentPage, pageInfo.pageCount);
    }

    static String buildPageLabel(PluginView pluginView, int page, int total) {
        return formatPageLabel(pluginView, page, total);
    }

    /**
     * Builds text such as "5/10", then appends two spaces and the title when the span of the
     * zero-based page has one.
     */
    private static String formatPageLabel(PluginView pluginView, int page, int total) {
        StringBuilder text = new StringBuilder();
        text.append(page);
        text.append("/");
        text.append(total);
        TextSpan span = pluginView.getTextSpan(page - 1);
        if (span != null && span.title != null) {
            text.append("  ");
            text.append(span.title);
        }
        return text.toString();
    }

    static void refreshJumpButtons(View view, PluginView pluginView, int page, int total) {
        updateJumpButtons(view, pluginView, page, total);
    }

    /**
     * Places both buttons from the contents neighbors of the zero-based page, where ids are
     * zero-based pages and null or -1 means none. For example, on page 7 with last at id 6 and
     * previous at id 2, last is page 7 itself, so prev targets page 3 and shows 4; next at id 11
     * targets page 12 and shows 5. Both buttons hide when there is no text model or no neighbors.
     */
    private static void updateJumpButtons(View view, PluginView pluginView, int page, int total) {
        TextView prevButton = (TextView) Views.requireView(view, R.id.jump_previous);
        TextView nextButton = (TextView) Views.requireView(view, R.id.jump_next);
        ContentsTree textModel = pluginView.getTextModel();
        ContentsTree.BookmarkNeighbors links = textModel != null ? textModel.getNeighbors(page - 1) : null;
        if (links == null) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            return;
        } else {
            int prevPage = 1;
            if (links.last == null || links.last.id.intValue() == -1) {
                prevPage = 1;
            } else {
                prevPage = links.last.id.intValue() + 1;
                // the previous entry is the current page: step one entry further back
                if (prevPage == page) {
                    if (links.previous != null && links.previous.id.intValue() != -1) {
                        prevPage = links.previous.id.intValue() + 1;
                    } else {
                        prevPage = 1;
                    }
                }
            }
            // With no earlier entry on page 1, prevPage stays 1 and the button hides.
            if (prevPage == page) {
                prevButton.setVisibility(View.GONE);
            } else {
                // The button text is the page distance, never less than 1.
                int delta = Math.max(1, page - prevPage);
                prevButton.setVisibility(View.VISIBLE);
                prevButton.setText(String.valueOf(delta));
                int finalPrevPage = prevPage;
                prevButton.setOnClickListener(v -> PageNavigator.onJumpPrevClick(view, pluginView, finalPrevPage, total, v));
            }

            if (links.next == null || links.next.id.intValue() == -1) {
                nextButton.setVisibility(View.GONE);
                return;
            } else {
                int nextPage = links.next.id.intValue() + 1;
                int delta = Math.max(1, nextPage - page);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(String.valueOf(delta));
                nextButton.setOnClickListener(v -> PageNavigator.onJumpNextClick(view, pluginView, nextPage, total, v));
                return;
            }
        }
    }

    /**
     * Returns false without touching anything when the root view has no navigation panel. The tag
     * is set before updateControls, so the return button compares against the position captured at
     * this moment.
     */
    public static boolean show(PluginView pluginView, boolean animate) {
        View panel = findThumbnailPanel(pluginView);
        if (panel == null) {
            return false;
        }

        bindControls(panel, pluginView);
        View addBookmarkButton = Views.requireView(panel, R.id.navigation_bookmark);
        // The bookmark button is shown only when the view has a document.
        addBookmarkButton.setVisibility(pluginView.getDocument() != null ? View.VISIBLE : View.GONE);
        panel.setTag(pluginView.getPosition());
        if (animate) {
            ViewAnimations.animateShow(panel, true, null);
        } else {
            panel.setVisibility(View.VISIBLE);
        }

        updateControls(panel, pluginView);
        return true;
    }

    /**
     * Does nothing when the panel is missing or already not visible.
     */
    public static void hide(PluginView pluginView, boolean animate) {
        View panel = findThumbnailPanel(pluginView);
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animate) {
            ViewAnimations.animateHide(panel, false, null);
        } else {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the work while the panel is hidden; the next show call resyncs the controls anyway.
     */
    public static void refresh(PluginView pluginView) {
        View panel = findThumbnailPanel(pluginView);
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return;
        }
        updateControls(panel, pluginView);
    }
}
