package app.fbreader.plugin;

import android.content.Context;

import java.io.File;

import app.comics.source.CachedPageSource;
import app.comics.source.CoverLoader;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.UriFile;

/**
 * Reads no metainfo. The page reader works in tempDirectory, the cover reader in a folder in it.
 */
public class CbzFormatPlugin extends ImageFormatPlugin {
    public CbzFormatPlugin(Context context,File tempDirectory) {
		super(context,tempDirectory,"CBZ",ResourceIds.cbzPluginName);
	}

	/**
	 * Leaves the book's title, authors and other fields unchanged.
	 */
	public void readMetainfo(AbstractBook book, UriFile file) { }

	public CoverLoader createContentReader() {
		// A folder of its own: the cover loader empties it, and an open CBR's pages stay in tempDirectory.
		return new CoverLoader(applicationContext,new File(tempDirectory,"covers"));
	}

	public CachedPageSource createMetainfoReader() {
		return new CachedPageSource(applicationContext,tempDirectory);
	}
}
