package fullscreen;

import android.view.View;

/**
 * Hides and shows the system bars around a view through its system UI flags.
 */
public abstract class FullscreenHelper {
	private static final int FULLSCREEN_FLAGS =
		View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/**
	 * False for a null view.
	 */
	public static boolean isFullscreen(View view) {
		return view != null && (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
	}

	/**
	 * Fullscreen hides the status and navigation bars; a swipe shows them for a while.
	 */
	public static void setFullscreen(View view, boolean fullscreen) {
		if (view == null) {
			return;
		}
		final int flags = view.getSystemUiVisibility();
		view.setSystemUiVisibility(fullscreen ? flags | FULLSCREEN_FLAGS : flags & ~FULLSCREEN_FLAGS);
	}

	public static void setNavigationBarsVisible(View view, boolean visible) {
		if (view == null) {
			return;
		}
		final int flags = view.getSystemUiVisibility();
		view.setSystemUiVisibility(visible
			? flags & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			: flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
