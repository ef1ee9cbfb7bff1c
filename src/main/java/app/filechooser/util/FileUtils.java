/*
 * Decides how file-chooser entries are shown, filtered, validated and deleted. One readability
 * test feeds both icon choice and filter matching, and deletion runs on its own thread over the
 * file service's listings.
 */
package app.filechooser.util;

import app.filechooser.io.FileItem;

import group.pals.android.lib.ui.filechooser.R;
import group.pals.android.lib.ui.filechooser.services.b_2;

import java.io.File;
import java.util.List;

/**
 * File utilities.
 */
public abstract class FileUtils {
    /**
     * Files need read permission; java.io.File directories need both read and execute; any other
     * non-file item counts as readable.
     */
    private static boolean isUnreadable(FileItem f) {
        if (f.isFile()) {
            return !f.canRead();
        } else if (f instanceof File) {
            File ff = ((File) f);
            return !(ff.canExecute() && ff.canRead());
        }

        return false;
    }

    /** Creates a thread to delete a file. */
    public static Thread createDeleteTask(final FileItem file, final b_2 fileService, final boolean recursive) {
        // The thread is returned unstarted, so the caller must start it; an interrupt stops the
        // walk at the next entry checked.
        return new Thread() {
            @Override
            public void run() {
                deleteRecursive(file);
            }

            private void deleteRecursive(FileItem fil) {
                if (isInterrupted()) return;

                if (fil.isFile()) {
                    fil.delete();
                } else if (fil.isDirectory()) {
                    if (!recursive) {
                        fil.delete();

                        return;
                    }

                    try {
                        // A null listing means the folder is deleted directly without visiting
                        // children; any Throwable from listing or deleting ends work on this
                        // folder without propagating.
                        final List<FileItem> list = fileService.e(fil);
                        if (list == null) {
                            // no listing available, so just delete the folder
                            fil.delete();

                            return;
                        }

                        for (FileItem ff : list) {
                            if (isInterrupted()) return;

                            if (ff.isFile()) {
                                ff.delete();
                            } else if (ff.isDirectory()) {
                                if (recursive) {
                                    deleteRecursive(ff);
                                } else {
                                    ff.delete();
                                }
                            }
                        }

                        fil.delete();
                    } catch (Throwable err) {
                    }
                }
            }
        };
    }

    public static int getItemIcon(FileItem f, b_2.a_2 mode) {
        if ((f == null) || !f.exists()) return R.drawable.ic_item_file;

        if (f.isFile()) {
            // The whole name must match, case-insensitively, with at least one character before
            // the dot: "a.PNG" gives the image icon, ".png" does not.
            if (f.getName().matches("(?si).+\\.(jpe?g|png)")) {
                return R.drawable.ic_item_image;
            }

            return R.drawable.ic_item_file;
        }

        if (f.isDirectory()) {
            // Only java.io.File directories in DirectoriesOnly mode can get the locked icon, and
            // only when readable but not writable.
            if (mode == b_2.a_2.DirectoriesOnly && f instanceof File) {
                if (f.canWrite() || isUnreadable(f)) {
                    return R.drawable.ic_item_folder;
                }

                return R.drawable.ic_item_folder_locked;
            }

            return R.drawable.ic_item_folder;
        }

        return R.drawable.ic_item_file;
    }

    /** Checks whether a file match a pattern. */
    public static boolean matchesFilter(FileItem f, String filter) {
        // Null, missing or unreadable items never pass; readable directories always pass, and
        // files pass when the filter is null or matches the whole name.
        if ((f == null) || !f.exists()) return false;

        if (isUnreadable(f)) return false;

        if (f.isFile()) {
            return (filter == null) || f.getName().matches(filter);

        } else if (f.isDirectory()) {
            return true;
        }

        return false;
    }

    /** Checks whether filename is valid. */
    public static boolean isValidName(String filename) {
        if (filename == null) return false;

        filename = filename.trim();
        // Surrounding spaces are ignored, but at least one other character must remain and none of
        // \ / ? % * : | " < > may appear; "  " and "a:b" both fail.
        return filename.matches("[^\\\\/?%*:|\"<>]+");
    }
}
