/*
 * Wraps one book file and the external plugin that handles it as a service-kind item whose id is
 * the file's URI string and whose cover is supplied later through setCover.
 */
package app.fbreader.plugin;

import org.zenvovel.filesystem.UriFile;

import app.actions.ActionList;
import app.actions.ItemSource;

public final class BookCoverSource extends ItemSource {
    public final UriFile file;

    public final ExternalFormatPlugin plugin;

    /**
     * Volatile so getCover, which takes no lock, sees a cover stored by setCover on another
     * thread.
     */
    private volatile ActionList cover;

    BookCoverSource(UriFile file, ExternalFormatPlugin plugin) {
        this.file = file;
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return file.uri.toString();
    }

    @Override
    public final ActionList getCover() {
        return cover;
    }

    @Override
    public ItemSource.Kind getKind() {
        return ItemSource.Kind.SERVICE;
    }

    /**
     * Synchronized so the check and the store happen as one step; a null cover is ignored, and
     * notifyCoverChanged runs only when a cover is actually stored.
     */
    public final synchronized void setCover(ActionList newCover) {
        if (newCover != null && !isCoverSet()) {
            cover = newCover;
            notifyCoverChanged();
        }
    }
}
