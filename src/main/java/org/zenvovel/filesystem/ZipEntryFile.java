package org.zenvovel.filesystem;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a zip archive, read through the archive manager.
 */
final class ZipEntryFile extends ArchiveFile {
  /**
   * Builds one entry object per name reported for the archive; nothing is opened here.
   */
  static List<UriFile> listEntries(UriFile archive) {
    final String[] names = archiveEntryNames(archive);
    final List<UriFile> entries = new ArrayList<>(names.length);
    for (String name : names) {
      entries.add(new ZipEntryFile(archive, name));
    }
    return entries;
  }

  ZipEntryFile(UriFile archive, String entryPath) {
    super("zip-entry", archive, entryPath);
  }
}
