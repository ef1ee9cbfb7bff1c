package app.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether the reader may read book files now. Where reading storage needs a permission that is
 * not granted yet, it is requested and the answer is false until a later check.
 */
public abstract class AccessCheck {
	public static boolean isAllowed(Activity activity) {
		// Before API 23 the permission is granted at install; from API 33 on there is no general
		// storage read permission, and books come through URI grants.
		if (Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT >= 33) {
			return true;
		}
		// The SDK range checked above ensures checkSelfPermission is available here.
		if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The answer arrives in the activity's onRequestPermissionsResult under request code 0;
		// this call still returns false.
		activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
		return false;
	}
}
