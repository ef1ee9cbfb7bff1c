package app.fbreader.plugin;

import android.content.Context;

import java.io.File;

/**
 * A format read by a separate application, the package named in getPluginPackage.
 */
public abstract class ExternalFormatPlugin extends FormatPlugin {
	protected ExternalFormatPlugin(Context context, File storageDir, String fileType, int nameResId) {
		super(context, storageDir, fileType, nameResId);
	}

	public abstract String getPluginPackage();
}
