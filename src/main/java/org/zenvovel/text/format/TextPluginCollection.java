package org.zenvovel.text.format;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.fbreader.plugin.FormatPlugin;

import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.FormatDetector;

/**
 * The registered plugins, found by MIME type through their fileType. Holds the FB2 and ePub
 * plugins; subclasses register more.
 */
public abstract class TextPluginCollection {
	/**
	 * MIME type to the fileType of the plugin that reads it.
	 */
	private static final Map<String, String> FILE_TYPES = new HashMap<>();
	static {
		FILE_TYPES.put("application/x-fictionbook+xml", "fb2");
		FILE_TYPES.put("application/fb2+zip", "fb2");
		FILE_TYPES.put("application/epub+zip", "ePub");
		// PDF, CBZ and DjVu have no plugin here, so these types find one only if a subclass
		// registers it.
		FILE_TYPES.put("application/pdf", "PDF");
		FILE_TYPES.put("application/x-cbz", "CBZ");
		// CBR maps to the CBZ file type, so both kinds of comic archive go to the same plugin.
		FILE_TYPES.put("application/x-cbr", "CBZ");
		FILE_TYPES.put("image/vnd.djvu", "DjVu");
	}

	protected final Context context;
	private final List<FormatPlugin> plugins = new ArrayList<>();

	protected TextPluginCollection(Context context, File storageDir) {
		// Only the application context is kept, so the collection does not hold on to an activity
		// passed in.
		this.context = context.getApplicationContext();
		addPlugin(new Fb2FormatPlugin(context, storageDir));
		addPlugin(new EpubFormatPlugin(context, storageDir));
	}

	protected final void addPlugin(FormatPlugin plugin) {
		plugins.add(plugin);
	}

	/**
	 * The plugin for the file's detected MIME type; null when there is none.
	 */
	protected final FormatPlugin detectPlugin(UriFile file) {
		return getPlugin(FormatDetector.getInstance(context).detectMime(file));
	}

	/**
	 * The first registered plugin for that MIME type; null when there is none.
	 */
	public FormatPlugin getPlugin(String mime) {
		// An unknown MIME type gives a null fileType, which no plugin's fileType equals, so null
		// is returned.
		final String fileType = FILE_TYPES.get(mime);
		// Registration order decides: FB2 and ePub come first, so a later plugin with the same
		// fileType is never chosen.
		for (FormatPlugin plugin : plugins) {
			if (plugin.fileType.equals(fileType)) {
				return plugin;
			}
		}
		return null;
	}
}
