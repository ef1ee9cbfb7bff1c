package org.zenvovel.nativelib;

import android.content.Context;

import org.zenvovel.filesystem.UriFile;
import org.zenvovel.filesystem.ZipArchiveManager;

/**
 * Sets up the reading of book files: archive entries (ePub, CBZ, zipped FB2) are read through
 * java.util.zip, and the text is read by the Java engine of the text plugins.
 */
public abstract class NativeFormats {
	public static void initialize(Context context) {
		if (!UriFile.isArchiveManagerSet()) {
			UriFile.setArchiveManager(ZipArchiveManager.INSTANCE);
		}
	}
}
