package org.geometerplus.android.fbreader.api;

import android.content.Context;

/**
 * The reader's event feed for client apps. No client API is served here, so events go nowhere.
 */
public abstract class ApiServerImplementation {
	public static void sendEvent(Context context, String event) {
	}
}
