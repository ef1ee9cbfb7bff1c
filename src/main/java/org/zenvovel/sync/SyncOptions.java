/*
 * Holds the sync settings as one shared instance, made on the first get from the given context;
 * enabled is the "Sync" boolean option, false by default.
 */
package org.zenvovel.sync;

import android.content.Context;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;

/**
 * Settings of the book sync.
 */
public final class SyncOptions {
	private static volatile SyncOptions instance;

	public static SyncOptions get(Context context) {
		if (instance == null) {
			instance = new SyncOptions(context);
		}
		return instance;
	}

	public final BooleanOption enabled;

	private SyncOptions(Context context) {
		enabled = ConfigManager.getInstance(context).getBooleanOption("Sync", "enabled", false);
	}
}
