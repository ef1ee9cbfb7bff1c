/*
 * Shows, hides and updates a navigation toolbar that sits beside a PluginView inside its
 * RelativeLayout parent. show posts work to the view, which finds or inflates the toolbar, stores
 * the current position as its tag, wires all four buttons to one ActionClickListener and updates
 * their enabled state. The back and forward checks run through a BackgroundTask, and restore is
 * enabled only when the page index differs from the tagged one. Hiding and refreshing act only on
 * a toolbar that is already visible.
 */
package plugin;

import app.res.InfoViewIds;
import app.res.InfoLayoutIds;

import android.util.Pair;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import background.BackgroundTask;

import app.list.Views;

import org.geometerplus.fbreader.plugin.base.PluginView;

public abstract class PluginToolbarHelper {

	private static View findOrInflateToolbar(View view) {
		final ViewParent parent = view.getParent();
		// Only a RelativeLayout parent can host the toolbar; any other parent returns null, and
		// showToolbar then does nothing.
		if (!(parent instanceof RelativeLayout))
		{
			return null;
		}
		final RelativeLayout parentLayout = (RelativeLayout) parent;
		return Views.findOrCreate(parentLayout, InfoViewIds.toolbar, () -> inflateToolbar(parentLayout));
	}

	private static View findParentView(View view) {
		final ViewParent parent = view.getParent();
		if (parent instanceof View) {
			return Views.find((View) parent, InfoViewIds.toolbar);
		}
		return null;
	}

	public static void hideParentToolbar(View view) {
		final View parentView = findParentView(view);
		if (parentView == null) return;
		if (parentView.getVisibility() != View.VISIBLE) return;
		// Posted so the visibility change runs later on the view's message queue.
		parentView.post(() -> hide(parentView));
	}

	private static View inflateToolbar(RelativeLayout layout) {
		View.inflate(layout.getContext(), InfoLayoutIds.toolbar, layout);
		return Views.requireView(layout, InfoViewIds.toolbar);
	}

	private static void hide(View view) {
		view.setVisibility(View.GONE);
	}

	private static void showToolbar(PluginView view) {
		final View toolbar = findOrInflateToolbar(view);
		if (toolbar == null) return;
		final PluginView.Position position = view.getPosition();
		final ActionClickListener listener = new ActionClickListener(view, position);
		// The tag holds the starting position that updateButtons compares against when enabling
		// restore.
		toolbar.setTag(position);
		final int[] ids = new int[]{InfoViewIds.back, InfoViewIds.close, InfoViewIds.forward, InfoViewIds.restore};
		for (int id : ids) {
			final View button = Views.requireView(toolbar, id);
			button.setOnClickListener(listener);
		}
		updateButtons(toolbar, view);
		toolbar.setVisibility(View.VISIBLE);
	}

	private static void refreshButtons(View view, PluginView plugin) {
		updateButtons(view, plugin);
	}

	public static void show(PluginView view) {
		view.post(() -> showToolbar(view));
	}

	private static void updateButtons(View toolbar, PluginView plugin) {
		new BackgroundTask(plugin) {

			@Override
			protected Pair doInBackground() {
				return new Pair<>(plugin.canGoBack(), plugin.canGoForward());
			}

			@Override
			protected void onPostExecute(Object o) {
				handleResult((Pair) o);
			}

			protected void handleResult(Pair result) {
				Views.requireView(toolbar, InfoViewIds.back).setEnabled((Boolean) result.first);
				Views.requireView(toolbar, InfoViewIds.forward).setEnabled((Boolean) result.second);
				// Any exception here, such as a missing tag, is swallowed, so restore keeps its
				// previous enabled state.
				try {
					final PluginView.Position old = (PluginView.Position) toolbar.getTag();
					final PluginView.Position current = plugin.getPosition();
					// A tagged page 3 with a current page 5 enables restore; if both are page 3,
					// restore is disabled.
					Views.requireView(toolbar, InfoViewIds.restore).setEnabled(old.pageIndex != current.pageIndex);
				} catch (Exception e) {
				}

			}
		}.execute();
	}

	public static void refreshParentButtons(PluginView view) {
		final View parentView = findParentView(view);
		if (parentView == null) return;
		if (parentView.getVisibility() != View.VISIBLE) return;
		parentView.post(() -> refreshButtons(parentView, view));
	}
}
