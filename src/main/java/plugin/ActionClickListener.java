/*
 * Handles clicks on the plugin navigation toolbar by button id. Back and forward run their history
 * step through a BackgroundTask and refresh the PluginView only when a step was taken. Close ends
 * navigation, and restore returns to the position captured when the listener was built. One
 * listener is shared by all four buttons, so the clicked view's id picks the action.
 */
package plugin;

import app.res.InfoViewIds;

import background.BackgroundTask;

import android.view.View;

import org.geometerplus.fbreader.plugin.base.PluginView;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * The plugin view being controlled; onClick's parameter shadows this name, so this.view is
     * needed to reach it.
     */
    private final PluginView view;

    /**
     * Position recorded when the toolbar was shown; the restore button jumps back to it.
     */
    private final PluginView.Position position;

    public ActionClickListener(PluginView pluginView, PluginView.Position viewPosition) {
        this.view = pluginView;
        this.position = viewPosition;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == InfoViewIds.back) {
            new BackgroundTask(this.view) {

                @Override
                protected Boolean doInBackground() {
                    final PluginView pluginView = (PluginView) widget;
                    // Checking and stepping together lets the result report whether history
                    // actually moved.
                    if (pluginView.canGoBack()) {
                        pluginView.goBack();
                        return true;
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Object o) {
                    handleResult((Boolean) o);
                }

                protected void handleResult(Boolean result) {
                    super.onPostExecute(result);
                    // Refreshes only after a real move; a false result leaves the view untouched.
                    if (result) ((PluginView) widget).refresh();
                }
            }.execute();
        } else if (id == InfoViewIds.forward) {
            new BackgroundTask(this.view) {

                @Override
                protected Boolean doInBackground() {
                    final PluginView pluginView = (PluginView) widget;
                    if (pluginView.canGoForward()) {
                        pluginView.goForward();
                        return true;
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Object o) {
                    handleResult((Boolean) o);
                }

                protected void handleResult(Boolean result) {
                    super.onPostExecute(result);
                    if (result) ((PluginView) widget).refresh();
                }
            }.execute();
        } else if (id == InfoViewIds.close) {
            this.view.closeNavigation();
        } else if (id == InfoViewIds.restore) {
            this.view.gotoPosition(position);
        }
    }

}
