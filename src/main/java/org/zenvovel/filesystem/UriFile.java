/*
 * Abstract file addressed by a URI, with static factories that turn paths, parent files or URIs
 * into path, resource, directory or archive-entry files. Each file records archive-type bits
 * derived from its extension. Archive entries are listed, opened and sized through a settable
 * archive manager, with the java.util.zip one as fallback. Per-URI loggers registered here are
 * read by the stream wrappers, and equality and hashing rest on the URI alone.
 */
package org.zenvovel.filesystem;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public abstract class UriFile {
  public static interface UriLogger {
    void log(String message);
  }

  /**
   * Synchronized because wrappers on any thread read it; there is one logger per URI, and a new
   * one replaces the old.
   */
  static final Map<Uri,UriLogger> loggers = Collections.synchronizedMap(new HashMap<>());

  public void setLogger(UriLogger logger) {
    loggers.put(uri, logger);
  }

  public static enum ArchiveEntryType {
    none(0),
    epubEntry(1);

    public final int code;

    ArchiveEntryType(int code) {
      this.code = code;
    }

    /**
     * Linear search over the constants; an unknown code gives null.
     */
    public static ArchiveEntryType fromCode(int code) {
      for (ArchiveEntryType entryType : ArchiveEntryType.values()) {
        if (entryType.code == code) {
          return entryType;
        }
      }
      return null;
    }
  }

  public static interface ArchiveManager {
    String[] entryNames(UriFile archive);
    long entrySize(UriFile archive, String entry);
    InputStream openStream(UriFile archive, ArchiveEntryType type) throws IOException;
    InputStream openEntry(UriFile archive, String name, ArchiveEntryType type) throws IOException;
  }

  /**
   * Static, so one manager serves every file; the helpers below check it on each call, so setting
   * it later affects files already created.
   */
  private static ArchiveManager archiveManager;

  public static boolean isArchiveManagerSet() {
    return archiveManager != null;
  }

  public static void setArchiveManager(ArchiveManager manager) {
    archiveManager = manager;
  }

  /**
   * When no archive manager is set, the java.util.zip one reads the archive.
   */
  public static String[] archiveEntryNames(UriFile archive) {
    if (archiveManager == null) {
      return ZipArchiveManager.INSTANCE.entryNames(archive);
    }
    return archiveManager.entryNames(archive);
  }

  public static void copyToFile(InputStream in, FileSource dst) throws IOException {
    // The try block closes the output, but the input is left open for the caller. Copying stops at
    // the first read that returns zero or fewer bytes.
    try (final OutputStream out = dst.openOutputStream()) {
      final byte[] buffer = new byte[8192];
      while (true) {
        final int length = in.read(buffer);
        if (length <= 0) {
          return;
        }
        out.write(buffer, 0, length);
      }
    }
  }

  public static boolean removeFile(UriFile file) {
    return file instanceof FileSource && ((FileSource)file).remove();
  }

  public static UriFile createEmptyFile(UriFile file, String name) {
    if (file instanceof FileSource) {
      return ((FileSource)file).createChildFile(name);
    } else {
      return null;
    }
  }

  public static UriFile createResourceFile(@NonNull Context context, String path) {
    return ResourceFile.fromPath(context, path);
  }

  public static UriFile createFile(@NonNull Context context, UriFile parent, String entryPath) {
    // With no parent, a leading '/' marks an absolute file path; anything else, including an empty
    // path, names a resource.
    if (parent == null) {
      if (entryPath.length() != 0 && entryPath.charAt(0) == '/') {
        return new PathFile(context, entryPath);
      } else {
        return createResourceFile(context, entryPath);
      }
    } else if (parent.isArchive()) {
      return ArchiveFile.createArchiveFile(parent, entryPath);
    } else if (parent instanceof ResourceFile) {
      return ResourceFile.createChild((ResourceFile) parent, entryPath);
    } else if (parent.isDirectory()) {
      if (parent instanceof PathFile) {
        return new PathFile(context, ((PathFile)parent).getPath() + '/' + entryPath);
      } else if (parent instanceof DirectoryFile) {
        return DirectoryFile.createChild((DirectoryFile)parent, entryPath);
      } else {
        return null;
      }
    } else {
      // A plain file is tried as an archive; this returns null unless zip entries can be listed.
      return ArchiveFile.createArchiveFile(parent, entryPath);
    }
  }

  public static UriFile createFileForMigration(@NonNull Context context, UriFile parent, boolean isArchiveEntry, String entryPath) {
    if (parent == null) {
      if (entryPath.length() != 0 && entryPath.charAt(0) == '/') {
        return new PathFile(context, entryPath);
      } else {
        return createResourceFile(context, entryPath);
      }
    }

    // Trusts the caller's flag instead of checking the parent's type, so a parent of any kind is
    // handed to the archive factory.
    if (isArchiveEntry) {
      return ArchiveFile.createArchiveFile(parent, entryPath);
    }

    if (parent instanceof ResourceFile) {
      return ResourceFile.createChild((ResourceFile)parent, entryPath);
    } else if (parent instanceof PathFile) {
      return new PathFile(context, ((PathFile)parent).getPath() + '/' + entryPath);
    } else if (parent instanceof DirectoryFile) {
      return DirectoryFile.createChild((DirectoryFile)parent, entryPath);
    } else {
      return null;
    }
  }

  public static UriFile createSibling(@NonNull Context context, UriFile file, String name) {
    // The whole path is replaced by name, while scheme and authority are kept.
    return createFileByUri(context, file.uri.buildUpon().path(name).build());
  }

  public static UriFile createFolders(UriFile parent, String folders) {
    if (!(parent instanceof FileSource)) {
      return null;
    }
    FileSource file = (FileSource)parent;
    // Empty tokens from leading, trailing or doubled slashes are skipped; e.g. "a//b/" creates "a"
    // and then "b" inside it. Any failed step returns null.
    for (String token : folders.split("/")) {
      if (!"".equals(token)) {
        file = file.createFolder(token);
        if (file == null) {
          return null;
        }
      }
    }
    return file;
  }

  public static UriFile createFileByUri(@NonNull Context context, Uri uri) {
    try {
      // A null scheme makes this switch throw, and the catch turns that into null.
      switch (uri.getScheme()) {
        case "file":
          return new PathFile(context, uri.getPath());
        case "asset":
          return createResourceFile(context, trimmedPath(uri));
        case "content":
          return DirectoryFile.fromUri(context, uri);
        case "zip-entry":
        case "tar-entry":
          // The authority holds the encoded archive URI written by the ArchiveFile constructor, so
          // decoding it and recursing rebuilds the archive, nested ones included. Both entry
          // schemes yield a ZipEntryFile.
          return new ZipEntryFile(
            createFileByUri(context, Uri.parse(Uri.decode(uri.getAuthority()))),
            trimmedPath(uri)
          );
        default:
          Log.d("FBREADER", "unsupported URI " + uri);
          return null;
      }
    } catch (Throwable t) {
      Log.d("FBREADER", "failed creating file by URI " + uri, t);
      return null;
    }
  }

  public static UriFile safelyRenameTo(UriFile file, String newName) {
    if (!(file instanceof FileSource)) {
      return file;
    }
    try {
      // Each listed character becomes '_'; e.g. "a:b?.txt" becomes "a_b_.txt".
      newName = newName.replaceAll("[|\\?*<\":>+\\[\\]/'\\\\]", "_");
      if (newName.equals(file.getShortName())) {
        return file;
      }
      // Creating and deleting a probe child yields the short name the folder actually uses, and
      // that name is passed to rename. Any exception, including a containing folder that is not a
      // FileSource, returns the file unchanged.
      final FileSource testFile = ((FileSource) file.containingFolder()).createChildFile(newName);
      testFile.remove();
      return ((FileSource)file).rename(testFile.getShortName());
    } catch (Throwable t) {
      return file;
    }
  }

  private static String trimmedPath(Uri uri) {
    String path = uri.getPath();
    // Strips every leading '/', so "/OEBPS/a.html" becomes "OEBPS/a.html"; a null path stays null.
    while (path != null && path.startsWith("/")) {
      path = path.substring(1);
    }
    return path;
  }


  public final Uri uri;
  public final Context applicationContext;

  protected UriFile(@NonNull Context context, Uri uri) {
    // Only the application context is kept, not the context passed in.
    applicationContext = context.getApplicationContext();
    this.uri = uri;
  }

  /**
   * The high byte selects the archive kind (0x100 zip, 0x200 tar) and the low byte is what
   * isCompressed tests; the values set in this class leave the low byte zero.
   */
  protected int myArchiveType;

  protected void init() {
    // The extension is lower-cased, so "Book.EPUB" counts as zip.
    switch (extension()) {
      default:
        myArchiveType = 0;
        break;
      case "zip":
      case "epub":
      case "oebzip":
        myArchiveType = 0x100;
        break;
      case "tar":
        myArchiveType = 0x200;
        break;
    }
  }

  public final void forceZipArchive() {
    myArchiveType = 0x100;
  }

  public final boolean isArchive() {
    return (myArchiveType & 0xFF00) != 0;
  }

  public final boolean isCompressed() {
    return (myArchiveType & 0xFF) != 0;
  }

  public final List<UriFile> children() {
    // A missing file has no children; a directory lists its entries before any archive check.
    if (exists()) {
      if (isDirectory()) {
        return directoryEntries();
      }
      if (isArchive()) {
        return ArchiveFile.listEntries(this);
      }
    }
    return Collections.emptyList();
  }

  protected List<UriFile> directoryEntries() {
    return Collections.emptyList();
  }

  public List<String> directoryEntryNames() {
    // Uses directoryEntries rather than children, so archive entries are never named here.
    final List<UriFile> entries = directoryEntries();
    final ArrayList<String> names = new ArrayList<>(entries.size());
    for (UriFile f : entries) {
      names.add(f.getShortName());
    }
    return names;
  }

  public final String scheme() {
    return uri.getScheme();
  }

  public final String uriString() {
    return uri.toString();
  }

  public String getDisplayName() {
    return Uri.decode(uri.getPath());
  }

  public final String extension() {
    final String name = getShortName();
    // Returns the text after the last dot, lower-cased; "a.tar.gz" gives "gz", and a name without
    // a dot gives "".
    final int index = name.lastIndexOf(".");
    return index != -1 ? name.toLowerCase().substring(index + 1) : "";
  }

  // return null if not applicable
  public String sizeInfo() {
    return null;
  }

  public boolean isReadable() {
    return true;
  }

  public final InputStream openInputStream(ArchiveEntryType type) throws IOException {
    if (type == null) {
      return openInputStream();
    }
    // Typed streams get no zip fallback, unlike the entry helpers below.
    if (archiveManager == null) {
      throw new IOException("Archive entries manager is not set");
    }
    return archiveManager.openStream(this, type);
  }

  protected final InputStream getEntryInputStream(UriFile archive, String entryName) throws IOException {
    if (archiveManager == null) {
      return ZipArchiveManager.INSTANCE.openEntry(archive, entryName, ArchiveEntryType.none);
    }
    return archiveManager.openEntry(archive, entryName, ArchiveEntryType.none);
  }

  protected final long getEntrySize(UriFile archive, String entryName) {
    // The java.util.zip manager when none is set.
    return (archiveManager != null ? archiveManager : ZipArchiveManager.INSTANCE).entrySize(archive, entryName);
  }

  public abstract InputStream openInputStream() throws IOException;

  public abstract UriFile containingFolder();
  public abstract UriFile getParent();
  public abstract String getShortName();
  public abstract FileSource containingRegularFile();

  public abstract String getEntryPath();

  public abstract boolean exists();
  public abstract boolean isDirectory();
  public abstract long lastModified();
  public abstract long size();

  @Override
  public boolean equals(Object other) {
    // Compares only URIs; a null or non-UriFile argument throws inside the try and gives false.
    if (this == other) {
      return true;
    }
    try {
      return uri.equals(((UriFile)other).uri);
    } catch (Throwable t) {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return uri.hashCode();
  }

  @Override
  public String toString() {
    return "UriFile [" + Uri.decode(uri.toString()) + "]";
  }
}
