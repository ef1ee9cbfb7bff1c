package org.zenvovel.nativelib;

import android.content.Context;

/**
 * The native formats library. It is not part of this build: archives are read by the
 * java.util.zip manager that UriFile falls back to, so there is nothing to load.
 */
public abstract class NativeFormats {
	public static void initialize(Context context) {
	}
}
