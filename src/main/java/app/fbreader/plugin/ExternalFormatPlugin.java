package app.fbreader.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.util.IntentUtils;

import org.zenvovel.filesystem.UriFile;

/**
 * A format read by a separate application, the package named in getPluginPackage.
 */
public abstract class ExternalFormatPlugin extends FormatPlugin {
	protected ExternalFormatPlugin(Context context, File storageDir, String fileType, int nameResId) {
		super(context, storageDir, fileType, nameResId);
	}

	public abstract String getPluginPackage();

	/**
	 * Hands the book's file to the package (a plain file through the app's FileProvider) in place
	 * of the reader; when no installed app takes it, opens the package's store entry.
	 */
	public void open(Activity reader, UriFile file) {
		Uri uri = file.uri;
		if ("file".equals(uri.getScheme())) {
			// getUriForFile throws unless a provider with the "<package>.files" authority covers
			// the file; the other app gets a content uri instead of a file: one.
			uri = FileProvider.getUriForFile(reader, reader.getPackageName() + ".files", new File(uri.getPath()));
		}
		try {
			// The read grant lets the package open the content uri, and setPackage keeps any other
			// viewer from taking the intent.
			reader.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(getPluginPackage()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		} catch (ActivityNotFoundException e) {
			IntentUtils.openMarketDetails(reader, getPluginPackage());
		}
		// The reader closes in both cases, even when only the store entry opened.
		reader.finish();
	}
}
