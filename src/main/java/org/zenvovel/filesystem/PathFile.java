/*
 * Maps each file operation onto java.io.File for one local path. Every file it hands out, whether
 * parent, folder entry, new child, new folder or renamed file, is a new PathFile built from a path
 * string, so each gets its own file: URI and runs init(). New child files take numbered names
 * until File.createNewFile finds one free, and folders are made or reused through mkdirs.
 */
package org.zenvovel.filesystem;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A file or folder on a local path, with a file: URI.
 */
final class PathFile extends FileSource {
  private final File file;

  /**
   * The URI and the File are built from the same path string, and init() is called last, after
   * file is assigned.
   */
  PathFile(Context context, String path) {
    super(context, Uri.fromFile(new File(path)));
    file = new File(path);
    init();
  }

  String getPath() {
    return file.getPath();
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return new FileInputStream(file);
  }

  @Override
  public OutputStream openOutputStream() throws IOException {
    return new FileOutputStream(file);
  }

  @Override
  public ParcelFileDescriptor openFileDescriptor() throws FileNotFoundException {
    // The descriptor is opened read only; writing goes through openOutputStream instead.
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override
  public UriFile containingFolder() {
    return getParent();
  }

  @Override
  public UriFile getParent() {
    final String parent = file.getParent();
    // File.getParent gives null when the path has no parent part, as for "/" or a bare relative
    // name like "a.epub", so such a file has no parent.
    return parent != null ? new PathFile(applicationContext, parent) : null;
  }

  @Override
  public String getShortName() {
    return file.getName();
  }

  @Override
  public String getEntryPath() {
    return file.getPath();
  }

  @Override
  public boolean exists() {
    return file.exists();
  }

  @Override
  public boolean isDirectory() {
    return file.isDirectory();
  }

  @Override
  public long lastModified() {
    return file.lastModified();
  }

  @Override
  public long size() {
    return file.length();
  }

  @Override
  protected List<UriFile> directoryEntries() {
    // File.list gives null when the path is not a folder or cannot be read; that comes back as an
    // empty list rather than an error.
    final String[] names = file.list();
    if (names == null) {
      return Collections.emptyList();
    }
    final List<UriFile> entries = new ArrayList<>(names.length);
    for (String name : names) {
      entries.add(new PathFile(applicationContext, new File(file, name).getPath()));
    }
    return entries;
  }

  @Override
  public FileSource createChildFile(String name) {
    // "a.epub" is tried first, then "a (1).epub", "a (2).epub" and so on.
    final int dot = name.lastIndexOf('.');
    // dot > 0 keeps a leading dot in the base: "a.epub" splits into "a" and ".epub", while
    // ".hidden" has no extension and its next try is ".hidden (1)".
    final String base = dot > 0 ? name.substring(0, dot) : name;
    final String ext = dot > 0 ? name.substring(dot) : "";
    // At most 100 names are tried, the plain name and then (1) to (99); if all exist the result is
    // null.
    for (int i = 0; i < 100; ++i) {
      final File child = new File(file, i == 0 ? name : base + " (" + i + ")" + ext);
      try {
        // createNewFile creates the file only when the name is free and returns false when it is
        // taken, so the loop moves to the next number. An IOException, for example from a missing
        // folder, ends the search at once with null.
        if (child.createNewFile()) {
          return new PathFile(applicationContext, child.getPath());
        }
      } catch (IOException e) {
        return null;
      }
    }
    return null;
  }

  @Override
  public FileSource createFolder(String name) {
    final File child = new File(file, name);
    // mkdirs returns false for a folder that already exists, so isDirectory lets an existing
    // folder be returned; a regular file of that name fails both and gives null.
    return child.mkdirs() || child.isDirectory() ? new PathFile(applicationContext, child.getPath()) : null;
  }

  @Override
  public FileSource rename(String newName) {
    final File target = new File(file.getParentFile(), newName);
    // The target stays in the same parent folder; on failure this unchanged file is returned, not
    // null.
    return file.renameTo(target) ? new PathFile(applicationContext, target.getPath()) : this;
  }

  @Override
  public boolean remove() {
    // File.delete removes a folder only when it is empty, and returns false otherwise.
    return file.delete();
  }
}
