/*
 * Orders FileItem entries for a listing: the ".." entry first, then directories before files, then
 * by the chosen key (size, modification time or name), with natural name order breaking ties. The
 * sort order sets a sign that reverses only the key comparison, never the ".." or directory-first
 * placement.
 */
package app.filechooser.util;

import app.filechooser.io.FileItem;
import app.list.TreeOrder;

import group.pals.android.lib.ui.filechooser.services.b_2;

import java.util.Comparator;

/**
 * Default file comparator.
 */
public class FileComparator implements Comparator {
    /**
     * One TreeOrder is shared by every comparator instance and is used only for name comparison.
     */
    private static final TreeOrder naturalOrder = new TreeOrder();

    private final b_2.c_2 sortType;
    private final b_2.b_3 sortOrder;

    public FileComparator(b_2.c_2 sortType, b_2.b_3 sortOrder) {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }

    public int compareFiles(FileItem object1, FileItem object2) {
        int result;

        // ".." always in the top
        if ("..".equals(object1.getDisplayName())) {
            if ("..".equals(object2.getDisplayName())) {
                return 0;
            }
            return -1;
        } else if ("..".equals(object2.getDisplayName())) {
            return 1;
        }

        // folders always before files
        if (object1.isDirectory() && object2.isFile()) {
            return -1;
        } else if (object1.isFile() && object2.isDirectory()) {
            return 1;
        }

        // Only Ascending gives 1; any other value, including null, gives -1.
        final int sign = sortOrder == b_2.b_3.Ascending ? 1 : -1;

        switch (sortType) {
            case SortBySize: {
                final long len1 = object1.length();
                final long len2 = object2.length();
                // With Ascending, sizes 10 and 20 give -1, so the smaller item sorts first; with
                // any other order they give 1.
                if (len1 > len2) {
                    return sign;
                }
                if (len1 < len2) {
                    return -sign;
                }
                // use natural order to sort the file names with numbers
                result = naturalOrder.compareNatural(object1.getDisplayName(), object2.getDisplayName());
                break;
            }
            case SortByDate: {
                final long date1 = object1.lastModified();
                final long date2 = object2.lastModified();
                if (date1 > date2) {
                    return sign;
                }
                if (date1 < date2) {
                    return -sign;
                }
                // use natural order to sort the file names with numbers
                result = naturalOrder.compareNatural(object1.getDisplayName(), object2.getDisplayName());
                break;
            }
            default:
                result = naturalOrder.compareNatural(object1.getDisplayName(), object2.getDisplayName());
                break;
        }

        // Only name results reach here, as the key itself or as a tie-break, so a non-ascending
        // order also reverses names of equal-sized or equally dated items.
        return sign * result;
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Throws ClassCastException if either argument is not a FileItem.
        return compareFiles((FileItem) object1, (FileItem) object2);
    }
}
