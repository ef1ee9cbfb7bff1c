package org.zenvovel.filesystem;

import java.io.InputStream;

import app.list.Closeables;

/**
 * Reads through the file's input stream. failed() means the stream is null; close releases it
 * and rewind opens it again.
 */
final class StreamBasedWrapper extends InputStreamWrapper {
  private final UriFile file;
  private InputStream stream;

  StreamBasedWrapper(UriFile file) {
    this.file = file;
    open();
  }

  private void open() {
    try {
      // Any failure to open, not only IOException, leaves stream null, which failed() reports.
      stream = file.openInputStream();
    } catch (Throwable t) {
      stream = null;
    }
  }

  @Override
  public void close() {
    Closeables.closeQuietly(stream);
    stream = null;
  }

  @Override
  public void rewind() {
    // Rewind reopens from the start. If reopening fails, failed() becomes true.
    close();
    open();
  }

  @Override
  public boolean failed() {
    return stream == null;
  }

  @Override
  public long skip(long count) {
    if (failed()) {
      return -1;
    }
    try {
      long skipped = 0;
      while (skipped < count) {
        // skip may stop short. A result of 0 or less ends the loop, so fewer than count bytes can
        // be reported near the end of the file.
        final long length = stream.skip(count - skipped);
        if (length <= 0) {
          break;
        }
        skipped += length;
      }
      return skipped;
    } catch (Throwable t) {
      // After an error the stream is released, and every later call returns -1 until rewind.
      close();
      return -1;
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int length) {
    if (failed()) {
      return -1;
    }
    try {
      // As in the channel-based wrapper, end of file is 0 and -1 means failure only.
      return Math.max(0, stream.read(buffer, offset, length));
    } catch (Throwable t) {
      close();
      return -1;
    }
  }
}
