package org.geometerplus.android.fbreader.api;

import android.content.Context;
import android.content.Intent;

/**
 * The reader's event feed for client apps of the plugin API: each event ("startReading",
 * "stopReading") goes out as a broadcast that carries its name.
 */
public abstract class ApiServerImplementation {
	public static void sendEvent(Context context, String event) {
		// The action is the package name plus ".action.API_EVENT"; the event name travels in the
		// "event" extra.
		context.sendBroadcast(new Intent(context.getPackageName() + ".action.API_EVENT").putExtra("event", event));
	}
}
