package fullscreen;

import android.view.View;

/**
 * Hides and shows the system bars around a view through its system UI flags. A view in fullscreen
 * mode keeps the sticky immersive flag while a request shows its bars, until they hide again.
 */
public abstract class FullscreenHelper {
	private static final int HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	/**
	 * True once the view is in fullscreen mode, its bars hidden or shown on request; false for a
	 * null view.
	 */
	public static boolean isFullscreen(View view) {
		// The sticky flag stays set after any setFullscreen call, whether bars are shown or
		// hidden.
		return view != null && (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;
	}

	/**
	 * Puts the view in fullscreen mode: true hides the status and navigation bars (a swipe shows
	 * them for a while), false shows them.
	 */
	public static void setFullscreen(View view, boolean fullscreen) {
		if (view == null) {
			return;
		}
		// The sticky flag is added even when showing the bars, so the view stays in fullscreen
		// mode.
		final int flags = view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// Only the fullscreen and hide-navigation flags change; all other flags are kept.
		view.setSystemUiVisibility(fullscreen ? flags | HIDDEN_FLAGS : flags & ~HIDDEN_FLAGS);
	}

	public static void setNavigationBarsVisible(View view, boolean visible) {
		if (view == null) {
			return;
		}
		final int flags = view.getSystemUiVisibility();
		// Changes only the navigation flag; the sticky and fullscreen flags stay as they are.
		view.setSystemUiVisibility(visible
			? flags & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			: flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
