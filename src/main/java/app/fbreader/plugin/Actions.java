package app.fbreader.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import app.actions.LazyCover;

import org.zenvovel.book.Book;
import org.zenvovel.filesystem.UriFile;

public abstract class Actions {
	private static final WeakReference EMPTY_REFERENCE = new WeakReference(null);
	/**
	 * Keyed by file uri. EMPTY_REFERENCE marks a failed or null load, which is never retried. A
	 * cleared weak reference means the cover is loaded again.
	 */
	private static final Map coverCache = Collections.synchronizedMap(new WeakHashMap());
	
    public static LazyCover findCover(Book book,Context context) {
        if (book == null)
			 return null;
        	
        // Lookups for the same book are serialized.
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
		   final WeakReference r = (WeakReference) coverCache.get(file.uri);
		      if (r == EMPTY_REFERENCE)
		          return null;
		      
		      if (r != null) {
		          final LazyCover c = (LazyCover) r.get();
		          if (c != null)
		              return c;
		      }

		      if  (!file.exists())
		          return null;
		      
		      LazyCover actionList = null;
		      try {
		          actionList = PluginCollection.getInstance(context).getPluginForFile(file)
		              .readCover(file);
		      } catch (Exception e) {
		      }

		      
		      // Any exception, including finding no plugin, is cached as EMPTY_REFERENCE. A
		      // missing file returns earlier and is not cached, so it is checked again next time.
		      coverCache.put(file.uri, actionList != null ? new WeakReference(actionList) : EMPTY_REFERENCE);
		      return actionList;
    }
}
