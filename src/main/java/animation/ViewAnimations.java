/*
 * Fades panels in and out through the view's property animator, with an optional action run
 * afterwards.
 */
package animation;

import android.view.View;

/**
 * Shows and hides panels with a short fade.
 */
public abstract class ViewAnimations {
	public static void animateShow(View view, boolean fade, Runnable end) {
		// Without fade the alpha starts at 1, so the animation changes nothing but still runs the
		// end action.
		view.setAlpha(fade ? 0 : 1);
		view.setVisibility(View.VISIBLE);
		view.animate().alpha(1).withEndAction(end != null ? end : () -> { });
	}

	public static void animateHide(View view, boolean fade, Runnable end) {
		// Without fade the alpha goes to 1, so the view stays opaque until it is set gone.
		view.animate().alpha(fade ? 0 : 1).withEndAction(() -> {
			view.setVisibility(View.GONE);
			if (end != null) {
				end.run();
			}
		});
	}
}
