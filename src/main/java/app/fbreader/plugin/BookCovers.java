/*
 * Finds a lazily loaded cover for a book by trying its files in order and returning the first one
 * a plugin yields. The result is cached per file URI, including the case where no cover was found,
 * so repeated lookups skip the plugin.
 */
package app.fbreader.plugin;

import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import app.actions.LazyCover;

import org.zenvovel.book.Book;
import org.zenvovel.filesystem.UriFile;

public abstract class BookCovers {
	/**
	 * A single shared marker for "no cover". loadCover compares against it by identity, so it must
	 * stay this one instance.
	 */
	private static final WeakReference<LazyCover> EMPTY_REFERENCE = new WeakReference<>(null);
	/**
	 * Weak keys drop an entry once its Uri is unreachable. Weak values let covers be collected,
	 * and a cleared value causes a reload.
	 */
	private static final Map<Uri, WeakReference<LazyCover>> coverCache = Collections.synchronizedMap(new WeakHashMap<>());
	
    public static LazyCover findCover(Book book,Context context) {
        if (book == null)
			 return null;
        	
        // Locks on the book so concurrent lookups for the same book run one at a time.
        synchronized (book) {
	        for (UriFile file : book.files(context)) {
	        	final LazyCover cover = loadCover(file,context);
	        	if (cover != null)
	        		return cover;
	        }
        }
        
        return null;
    }

    
    private static LazyCover loadCover(UriFile file,Context context) {
		   final WeakReference<LazyCover> r = coverCache.get(file.uri);
		      if (r == EMPTY_REFERENCE)
		          return null;
		      
		      if (r != null) {
		          final LazyCover c = r.get();
		          if (c != null)
		              return c;
		      }

		      // A missing file returns null without caching anything, so it is tried again on a
		      // later call.
		      if  (!file.exists())
		          return null;
		      
		      LazyCover cover = null;
		      // Any exception, such as an unknown format thrown by getPluginForFile, is swallowed
		      // and cached as no cover.
		      try {
		          cover = PluginCollection.getInstance(context).getPluginForFile(file)
		              .readCover(file);
		      } catch (Exception e) {
		      }

		      
		      coverCache.put(file.uri, cover != null ? new WeakReference<>(cover) : EMPTY_REFERENCE);
		      return cover;
    }
}
