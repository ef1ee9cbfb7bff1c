/*
 * Defines the read interface handed out for a UriFile, plus a cache of idle channel wrappers keyed
 * by URI. create reuses a cached wrapper after rewinding it; otherwise it opens a channel wrapper.
 * It falls back to a stream-based wrapper when that fails or when the file is not a FileSource.
 * storeInCache takes wrappers back when they are closed.
 */
package org.zenvovel.filesystem;

import android.content.Context;
import android.net.Uri;
import android.util.LruCache;

import androidx.annotation.Keep;

import app.storage.ContentSchemeSupport;

import java.util.ArrayList;

@Keep
public abstract class InputStreamWrapper {
  public abstract void close();
  public abstract void rewind();
  public abstract boolean failed();
  public abstract long skip(long count);
  public abstract int read(byte[] buffer, int offset, int length);

  private static class WrapperCache extends LruCache<Uri,ArrayList<StreamWrapperBase>> {
    WrapperCache() {
      // Holds at most ten URIs, each counted as one entry whatever the length of its list.
      super(10);
    }

    /**
     * LruCache calls this on eviction and when an entry is removed or replaced; every wrapper in
     * the dropped list is closed for good.
     */
    @Override
    protected void entryRemoved(boolean evicted, Uri key, ArrayList<StreamWrapperBase> oldValue, ArrayList<StreamWrapperBase> newValue) {
      closeWrappers(evicted, key, oldValue, newValue);
    }

    protected void closeWrappers(boolean evicted, Uri key, ArrayList<StreamWrapperBase> oldValue, ArrayList<StreamWrapperBase> newValue) {
      for (StreamWrapperBase wrapper: oldValue) {
        wrapper.closePermanently();
      }
    }
  }
  private static WrapperCache cache = new WrapperCache();

  public static InputStreamWrapper create(Context context, UriFile file) {
    final UriFile.UriLogger logger = UriFile.loggers.get(file.uri);

    if (logger != null) {
      logger.log("creating wrapper");
    }

    if (file instanceof FileSource) {
      // Plain file URIs are refused while content-scheme access is in use, and null is returned.
      if (ContentSchemeSupport.isContentSchemeUsed(context) &&
          "file".equals(file.uri.getScheme())) {
        return null;
      }

      // The lock guards the unsynchronized lists; the last wrapper stored is the first taken.
      synchronized (cache) {
        final ArrayList<StreamWrapperBase> wrappers = cache.get(file.uri);
        if (wrappers != null && !wrappers.isEmpty()) {
          final int size = wrappers.size();
          final InputStreamWrapper wrapper = wrappers.remove(size - 1);
          if (logger != null) {
            logger.log("got wrapper " + wrapper + " from cache");
          }
          wrapper.rewind();
          return wrapper;
        }
      }

      final FileSource f = (FileSource) file;
      {
        final ChannelInputStreamWrapper wrapper = new ChannelInputStreamWrapper(f);
        if (!wrapper.failed()) {
          if (logger != null) {
            logger.log("new channel-based wrapper " + wrapper);
          }
          return wrapper;
        }
      }

      if (logger != null) {
        logger.log("new stream-based wrapper");
      }
      return new StreamBasedWrapper(f);
    }

    if (logger != null) {
      logger.log("other wrapper");
    }
    return new StreamBasedWrapper(file);
  }

  static void storeInCache(Uri uri, StreamWrapperBase wrapper) {
    final UriFile.UriLogger logger = UriFile.loggers.get(uri);
    if (logger != null) {
      logger.log("storing wrapper " + wrapper);
    }

    // Appending keeps the existing list, so put runs only for a new URI and never replaces a list.
    synchronized (cache) {
      final ArrayList<StreamWrapperBase> wrappers = cache.get(uri);
      if (wrappers != null) {
        wrappers.add(wrapper);
      }
      else {
        final ArrayList<StreamWrapperBase> list = new ArrayList<>();
        list.add(wrapper);
        cache.put(uri, list);
      }
    }
  }
}
