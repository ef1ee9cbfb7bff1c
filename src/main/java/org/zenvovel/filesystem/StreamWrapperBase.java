package org.zenvovel.filesystem;

/**
 * A wrapper over a FileSource that close() may keep in the shared cache; closePermanently
 * releases it for good.
 */
abstract class StreamWrapperBase extends InputStreamWrapper {
  final FileSource file;

  StreamWrapperBase(FileSource file) {
    this.file = file;
  }

  /**
   * Called when the wrapper leaves the cache for good; close() alone may keep the stream open.
   */
  abstract void closePermanently();
}
