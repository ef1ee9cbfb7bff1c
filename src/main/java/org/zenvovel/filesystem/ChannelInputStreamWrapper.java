/*
 * Reads a FileSource through a FileChannel opened on its file descriptor, logging each step for
 * the URI. close only returns the open wrapper to the shared cache for reuse, while
 * closePermanently releases the channel, stream and descriptor. A null channel marks the wrapper
 * as failed, and any error in read, skip or rewind switches it to that state.
 */
package org.zenvovel.filesystem;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import app.list.Closeables;

final class ChannelInputStreamWrapper extends StreamWrapperBase {
  private ParcelFileDescriptor descriptor;
  private FileInputStream stream;
  private FileChannel channel;

  ChannelInputStreamWrapper(FileSource file) {
    super(file);
    open();
  }

  private void open() {
    final UriFile.UriLogger logger = UriFile.loggers.get(file.uri);
    try {
      if (logger != null) {
        logger.log("opening " + this);
      }
      descriptor = file.openFileDescriptor();
      stream = new FileInputStream(descriptor.getFileDescriptor());
      channel = stream.getChannel();
      if (logger != null) {
        logger.log("opened " + this + " => " + failed());
      }
    } catch (Throwable t) {
      if (logger != null) {
        logger.log("opening exception " + this + " => " + t);
      }
      // Releases whatever was opened before the error and leaves channel null, so failed() is
      // true.
      closePermanently();
    }
  }

  @Override
  void closePermanently() {
    final UriFile.UriLogger logger = UriFile.loggers.get(file.uri);
    if (logger != null) {
      logger.log("closing " + this + " permanently");
    }
    Closeables.closeQuietly(channel);
    Closeables.closeQuietly(stream);
    Closeables.closeQuietly(descriptor);
    // Only the channel is cleared, because failed() tests it alone.
    channel = null;
  }

  @Override
  public void close() {
    final UriFile.UriLogger logger = UriFile.loggers.get(file.uri);
    if (logger != null) {
      logger.log("closing " + this + " temporary");
    }
    if (!failed()) {
      // The resources stay open in the cache; a failed wrapper is not stored.
      InputStreamWrapper.storeInCache(file.uri, this);
    }
  }

  @Override
  public boolean failed() {
    return channel == null;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) {
    final UriFile.UriLogger logger = UriFile.loggers.get(file.uri);
    if (failed()) {
      if (logger != null) {
        logger.log("reading failure " + this);
      }
      return -1;
    }
    try {
      // At end of data channel.read gives -1, which becomes 0 here, so -1 signals only failure.
      return Math.max(0, channel.read(ByteBuffer.wrap(buffer, offset, length)));
    } catch (Throwable t) {
      if (logger != null) {
        logger.log("reading exception " + this + " => " + t);
      }
      closePermanently();
      return -1;
    }
  }

  @Override
  public void rewind() {
    final UriFile.UriLogger logger = UriFile.loggers.get(file.uri);
    if (logger != null) {
      logger.log("rewinding " + this);
    }
    try {
      // On a failed wrapper the null channel throws here, which leads to a fresh open below.
      channel.position(0);
      if (0L == channel.position()) {
        return;
      }
      if (logger != null) {
        logger.log("rewinding failure " + channel.position() + " != 0L");
      }
    } catch (Throwable t) {
      if (logger != null) {
        logger.log("rewinding exception " + this + " => " + t);
      }
      // cannot rewind => close and open again
    }
    closePermanently();
    open();
  }

  @Override
  public long skip(long count) {
    if (failed()) {
      return -1;
    }
    try {
      final long position = channel.position();
      // Returns the distance actually moved; e.g. position 100 and count 50 give 50. A negative
      // target throws and makes the wrapper failed.
      channel.position(position + count);
      return channel.position() - position;
    } catch (Throwable t) {
      final UriFile.UriLogger logger = UriFile.loggers.get(file.uri);
      if (logger != null) {
        logger.log("skipping exception " + this + " => " + t);
      }
      closePermanently();
      return -1;
    }
  }
}
