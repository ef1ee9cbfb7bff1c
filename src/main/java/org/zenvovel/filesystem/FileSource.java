package org.zenvovel.filesystem;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A regular file or folder that can be written, created, renamed and removed: a local path or a
 * content document. It is its own containing regular file.
 */
public abstract class FileSource extends UriFile {
  /**
   * Subclasses call init() after their own fields are set.
   */
  protected FileSource(Context context, Uri uri) {
    super(context, uri);
  }

  /**
   * A read-only descriptor.
   */
  public abstract ParcelFileDescriptor openFileDescriptor() throws FileNotFoundException;

  /**
   * Truncates the file, creating it if it does not exist.
   */
  public abstract OutputStream openOutputStream() throws IOException;

  /**
   * Creates a new empty file in this folder. When the name is taken, the folder picks a free one
   * ("a (1).epub"), so the result's short name may differ from name. Null when nothing can be
   * created.
   */
  public abstract FileSource createChildFile(String name);

  /**
   * The existing child folder of that name, or a newly created one; null when it cannot be made.
   */
  public abstract FileSource createFolder(String name);

  /**
   * Renames in place and returns the renamed file; this file itself when the rename fails.
   */
  public abstract FileSource rename(String newName);

  /**
   * Deletes the file, or the folder if it is empty.
   */
  public abstract boolean remove();

  /**
   * Final: a writable file is always its own regular file.
   */
  @Override
  public final FileSource containingRegularFile() {
    return this;
  }
}
