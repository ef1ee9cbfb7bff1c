/*
 * Stands for a path inside the application's assets, read through AssetManager. The path is
 * relative with no leading slash and is empty for the assets root; only the asset: URI adds the
 * slash. Folders are told from files by whether AssetManager.list gives any names, existence by
 * trying to open the entry, and size by reading it through, so each of these calls goes back to
 * the assets.
 */
package org.zenvovel.filesystem;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A file or folder in the application's assets, with an asset: URI. Read only.
 */
final class ResourceFile extends UriFile {
  private final String path;

  private ResourceFile(Context context, String path) {
    // The path gets a leading slash in the URI only: "books/a.epub" gives the URI path
    // "/books/a.epub".
    super(context, new Uri.Builder().scheme("asset").authority("").path("/" + path).build());
    this.path = path;
    init();
  }

  static ResourceFile fromPath(Context context, String path) {
    return new ResourceFile(context, path);
  }

  static ResourceFile createChild(ResourceFile parent, String name) {
    // Under the root, whose path is empty, the child path is the name alone, "a" and not "/a".
    return new ResourceFile(parent.applicationContext, parent.path.length() == 0 ? name : parent.path + '/' + name);
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return applicationContext.getAssets().open(path);
  }

  @Override
  public UriFile containingFolder() {
    return getParent();
  }

  @Override
  public UriFile getParent() {
    // The assets root has no parent.
    if (path.length() == 0) {
      return null;
    }
    final int slash = path.lastIndexOf('/');
    // "books/a.epub" gives "books"; "a.epub" has no slash and gives "", the root.
    return new ResourceFile(applicationContext, slash != -1 ? path.substring(0, slash) : "");
  }

  @Override
  public String getShortName() {
    // With no slash, lastIndexOf gives -1 and the whole path is the name.
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public FileSource containingRegularFile() {
    // Assets cannot be written, so no regular file contains them.
    return null;
  }

  @Override
  public String getEntryPath() {
    return path;
  }

  @Override
  public boolean exists() {
    // Folders are checked first because they cannot be opened as a stream.
    if (isDirectory()) {
      return true;
    }
    try (InputStream stream = openInputStream()) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  public boolean isDirectory() {
    try {
      final String[] names = applicationContext.getAssets().list(path);
      // A file, an empty folder and a missing path all give no names here, so none of them counts
      // as a folder.
      return names != null && names.length > 0;
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  public long lastModified() {
    // No modification time is kept for assets; every asset reports 0.
    return 0;
  }

  /**
   * Counted by reading, since compressed assets do not tell their length; 0 when unreadable.
   */
  @Override
  public long size() {
    long size = 0;
    try (InputStream stream = openInputStream()) {
      final byte[] buffer = new byte[8192];
      for (int length = stream.read(buffer); length != -1; length = stream.read(buffer)) {
        size += length;
      }
    } catch (IOException e) {
      return 0;
    }
    return size;
  }

  @Override
  protected List<UriFile> directoryEntries() {
    try {
      final String[] names = applicationContext.getAssets().list(path);
      final List<UriFile> entries = new ArrayList<>(names.length);
      for (String name : names) {
        entries.add(createChild(this, name));
      }
      return entries;
    } catch (IOException e) {
      return Collections.emptyList();
    }
  }
}
