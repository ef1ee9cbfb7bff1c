/*
 * A series title paired with an optional decimal position in that series. Entries sort by index
 * only, with a null index counting as zero, while equality compares titles as well, so compareTo
 * can return 0 for unequal entries.
 */
package org.zenvovel.book;

import app.list.LinkMatcher;
import java.math.BigDecimal;

public final class SeriesEntry implements Comparable<SeriesEntry> {
    public final SeriesTitle title;
    public final BigDecimal index;

    public static BigDecimal parseIndex(String strIndex) {
        BigDecimal index = null;
        if (strIndex != null) {
            try {
                // Example: "2.50" becomes 2.5 and "2.0" becomes 2, so equal numbers end up with
                // equal scale. Text that is not a number leaves the result null.
                index = new BigDecimal(strIndex).stripTrailingZeros();
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        return index;
    }

    SeriesEntry(String title, BigDecimal index) {
        this.title = new SeriesTitle(title);
        this.index = index;
    }

    public static SeriesEntry create(String title, String strIndex) {
        // A null title gives no entry at all, while a null or unparsable index only leaves index
        // null.
        return title != null ? new SeriesEntry(title, parseIndex(strIndex)) : null;
    }

    public int compareIndex(SeriesEntry other) {
        BigDecimal i0 = index;
        BigDecimal i1 = other.index;
        // Example: indexes null and 0 compare as equal, and null sorts before 1.
        i0 = i0 == null ? BigDecimal.ZERO : i0;
        i1 = i1 == null ? BigDecimal.ZERO : i1;
        return i0.compareTo(i1);
    }

    @Override
    public int compareTo(SeriesEntry other) {
        return compareIndex(other);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SeriesEntry)) {
            return false;
        }
        final SeriesEntry se = (SeriesEntry)other;
        return LinkMatcher.safeEquals(title, se.title) &&
                LinkMatcher.safeEquals(index, se.index);
    }

    @Override
    public int hashCode() {
        return LinkMatcher.safeHash(title) * 23 + LinkMatcher.safeHash(index) * 31;
    }
}
