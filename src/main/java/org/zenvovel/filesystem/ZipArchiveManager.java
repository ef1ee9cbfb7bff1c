package org.zenvovel.filesystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The archive manager UriFile falls back on when none is set: reads zip archives with
 * java.util.zip, streaming through the archive's own input stream, so archives inside archives
 * and content documents work too.
 */
public final class ZipArchiveManager implements UriFile.ArchiveManager {
  public static final ZipArchiveManager INSTANCE = new ZipArchiveManager();

  /**
   * Names of the file entries, folders left out. An unreadable archive gives the names read so
   * far.
   */
  @Override
  public String[] entryNames(UriFile archive) {
    final ArrayList<String> names = new ArrayList<>();
    // Each call streams the archive from the start and finds entries by reading them in order.
    try (ZipInputStream zip = new ZipInputStream(archive.openInputStream())) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        // Folder entries, whose names end in "/", are left out.
        if (!entry.isDirectory()) {
          names.add(entry.getName());
        }
      }
    } catch (Throwable t) {
      // the names read so far
    }
    return names.toArray(new String[0]);
  }

  /**
   * -1 when there is no such entry or the archive cannot be read. An entry that does not record
   * its size is read through to count it.
   */
  @Override
  public long entrySize(UriFile archive, String entry) {
    try (ZipInputStream zip = new ZipInputStream(archive.openInputStream())) {
      final ZipEntry zipEntry = seek(zip, entry);
      if (zipEntry == null) {
        return -1;
      }
      // An entry written with a data descriptor reports size -1 until its data has been read.
      if (zipEntry.getSize() != -1) {
        return zipEntry.getSize();
      }
      long size = 0;
      final byte[] buffer = new byte[8192];
      // This counts the uncompressed bytes. zip.read returns -1 at the end of this entry, not of
      // the archive.
      for (int length = zip.read(buffer); length != -1; length = zip.read(buffer)) {
        size += length;
      }
      return size;
    } catch (Throwable t) {
      return -1;
    }
  }

  @Override
  public InputStream openStream(UriFile archive, UriFile.ArchiveEntryType type) throws IOException {
    // No stream of any type over the whole archive is offered.
    throw new IOException("Archive entry type " + type + " is not supported");
  }

  /**
   * The returned stream ends with the entry; closing it closes the archive's stream.
   */
  @Override
  public InputStream openEntry(UriFile archive, String name, UriFile.ArchiveEntryType type) throws IOException {
    final ZipInputStream zip = new ZipInputStream(archive.openInputStream());
    try {
      if (seek(zip, name) != null) {
        // The stream is positioned at the entry's data, so reading it yields only that entry.
        return zip;
      }
    } catch (Throwable t) {
      zip.close();
      // The archive stream is closed before rethrowing so it is not left open.
      throw t;
    }
    zip.close();
    throw new FileNotFoundException(name);
  }

  /**
   * Moves zip to the start of the named entry; null when there is none.
   */
  private static ZipEntry seek(ZipInputStream zip, String name) throws IOException {
    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
      // Names must match exactly, including case and folder path, and the first match wins.
      if (name.equals(entry.getName())) {
        return entry;
      }
    }
    return null;
  }
}
