package tracking;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Which activity of the app is in front, if any.
 */
public abstract class ActivityTracker {
	/**
	 * Weak, so a finished activity isn't kept alive by this field.
	 */
	private static WeakReference<Activity> resumed = new WeakReference<>(null);

	public static void onResume(Activity activity) {
		resumed = new WeakReference<>(activity);
	}

	public static void onPause(Activity activity) {
		// Only the recorded activity clears it, so a late pause can't undo a newer resume.
		if (resumed.get() == activity) {
			resumed = new WeakReference<>(null);
		}
	}
}
