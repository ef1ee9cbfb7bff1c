package tar;

import java.util.ArrayList;
import java.util.List;

import org.zenvovel.filesystem.ArchiveFile;
import org.zenvovel.filesystem.UriFile;

/**
 * An entry of a tar archive, read through the archive manager like a zip entry. The default zip
 * manager lists no tar entries; a manager that reads tar does.
 */
public final class TarEntryFile extends ArchiveFile {
  /**
   * One entry per name, in the order archiveEntryNames gives them; an archive with no names gives
   * an empty list.
   */
  public static List<UriFile> listEntries(UriFile archive) {
    final String[] names = archiveEntryNames(archive);
    final List<UriFile> entries = new ArrayList<>(names.length);
    for (String name : names) {
      entries.add(new TarEntryFile(archive, name));
    }
    return entries;
  }

  public TarEntryFile(UriFile archive, String entryPath) {
    super("tar-entry", archive, entryPath);
  }
}
