/*
 * Registers DjVu as a format handled by an external plugin package, whose name getPluginPackage
 * returns, and reads no metainfo from the file.
 */
package app.fbreader.plugin;

import android.content.Context;

import java.io.File;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.UriFile;

public class DjvuFormatPlugin extends ExternalFormatPlugin {

	public DjvuFormatPlugin(Context context,File tempDirectory) {
		super(context,tempDirectory,"DjVu",ResourceIds.djvuPluginName);
	}

	public void readMetainfo(AbstractBook book, UriFile file) { }

    @Override
    public String getPluginPackage() {
        return "org.geometerplus.fbreader.plugin.djvu";
    }
}
