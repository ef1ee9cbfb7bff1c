/*
 * Wraps a FileSource output stream with boolean results. A null stream means closed, which happens
 * when opening fails, when the file is not a FileSource, or after close.
 */
package org.zenvovel.filesystem;

import android.content.Context;

import androidx.annotation.Keep;

import java.io.OutputStream;

import app.list.Closeables;

@Keep
public final class OutputStreamWrapper {
  private volatile OutputStream stream = null;

  public OutputStreamWrapper(Context context, UriFile file) {
    if (file instanceof FileSource) {
      try {
        stream = ((FileSource) file).openOutputStream();
      } catch (Throwable e) {
      }
    }
  }

  public void close() {
    try {
      // Flush errors are ignored so that the close below still runs.
      stream.flush();
    } catch (Throwable e) {
    }
    Closeables.closeQuietly(stream);
    stream = null;
  }

  public boolean isClosed() {
    return stream == null;
  }

  public boolean write(byte[] buffer) {
    if (isClosed()) {
      return false;
    }
    try {
      stream.write(buffer);
      return true;
    } catch (Throwable e) {
      // Any write error closes the stream, so later writes return false at once.
      close();
      return false;
    }
  }

  public boolean write(int oneByte) {
    if (isClosed()) {
      return false;
    }
    try {
      stream.write(oneByte);
      return true;
    } catch (Throwable e) {
      close();
      return false;
    }
  }
}
