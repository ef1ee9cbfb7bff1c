package tar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.zenvovel.filesystem.ArchiveFile;
import org.zenvovel.filesystem.UriFile;

/**
 * An entry of a tar archive, read through the archive manager like a zip entry. The default zip
 * manager lists no tar entries; a manager that reads tar does.
 */
public final class TarEntryFile extends ArchiveFile {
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
