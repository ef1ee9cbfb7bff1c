/*
 * Represents one entry inside a zip or tar archive as a UriFile whose URI holds the archive's
 * encoded URI as authority and the entry path as path. The factory methods pick the zip or tar
 * variant from the archive's type bits, and probe for zip entries when the type is unknown. Reads
 * and sizes go through the archive-manager helpers inherited from UriFile.
 */
package org.zenvovel.filesystem;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import java.util.Collections;
import java.util.List;

import tar.TarEntryFile;

public abstract class ArchiveFile extends UriFile {
  protected final UriFile archive;
  protected final String entryPath;

  protected ArchiveFile(String scheme, UriFile archive, String entryPath) {
    super(archive.applicationContext, new Uri.Builder()
      .scheme(scheme)
      .authority(Uri.encode(archive.uri.toString()))
      .path(entryPath)
      .build());
    this.archive = archive;
    this.entryPath = entryPath;
    // Runs after the fields are set because init reads the extension through getShortName, which
    // uses entryPath; an entry with a .zip extension becomes an archive itself.
    init();
  }

  /**
   * Strips leading "./", collapses "/./" to "/" and removes each "dir/../" pair; e.g.
   * "./a/./b/../c" becomes "a/b/../c", then "a/c". A "/../" at the very start stops the loop.
   */
  public static String normalizePath(String path) {
    while (path.startsWith("./")) {
      path = path.substring(2);
    }
    while (true) {
      int index = path.lastIndexOf("/./");
      if (index == -1) {
        break;
      }
      path = path.substring(0, index) + path.substring(index + 2);
    }
    while (true) {
      final int index = path.indexOf("/../");
      if (index <= 0) {
        break;
      }
      final int slash = path.lastIndexOf('/', index - 1);
      if (slash == -1) {
        path = path.substring(index + 4);
        continue;
      }
      path = path.substring(0, slash) + path.substring(index + 3);
    }
    return path;
  }

  static List<UriFile> listEntries(UriFile archive) {
    switch (archive.myArchiveType & 0xFF00) {
      default:
        return Collections.emptyList();
      case 0x100:
        return ZipEntryFile.listEntries(archive);
      case 0x200:
        return TarEntryFile.listEntries(archive);
    }
  }

  public static ArchiveFile createArchiveFile(UriFile archive, String entryPath) {
    if (archive == null) {
      return null;
    }
    entryPath = normalizePath(entryPath);
    // With no archive bits set, the file is accepted as zip only if zip entries can be listed, and
    // its type is then forced so later calls skip the probe.
    switch (archive.myArchiveType & 0xFF00) {
      default:
        if (!ZipEntryFile.listEntries(archive).isEmpty()) {
          archive.forceZipArchive();
          return new ZipEntryFile(archive, entryPath);
        } else {
          return null;
        }
      case 0x100:
        return new ZipEntryFile(archive, entryPath);
      case 0x200:
        return new TarEntryFile(archive, entryPath);
    }
  }

  @Override
  public String getDisplayName() {
    return getParent().getDisplayName() + ":" + entryPath;
  }

  @Override
  public String getEntryPath() {
    return entryPath;
  }

  @Override
  public UriFile containingFolder() {
    return getParent();
  }

  @Override
  public UriFile getParent() {
    return archive;
  }

  @Override
  public FileSource containingRegularFile() {
    UriFile p = archive;
    // Climbs parent links until a real file is reached; the result is null when the chain has
    // none.
    while (p != null && !(p instanceof FileSource)) {
      p = p.getParent();
    }
    return (FileSource)p;
  }

  @Override
  public String getShortName() {
    return entryPath.substring(entryPath.lastIndexOf('/') + 1);
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public long lastModified() {
    final FileSource parent = containingRegularFile();
    return parent != null ? parent.lastModified() : 0;
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return getEntryInputStream(archive, entryPath);
  }

  @Override
  public boolean exists() {
    return archive.exists() && size() != -1;
  }

  /**
   * -1 when the archive has no such entry.
   */
  @Override
  public long size() {
    return getEntrySize(archive, entryPath);
  }
}
