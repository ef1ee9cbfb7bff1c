/*
 * Tracks how many items fall under each section label for an Android SectionIndexer. Labels are
 * kept sorted and unique with a count each; increment and decrement add or drop a label as its
 * count moves between zero and one. The position methods map between section indexes and item
 * positions by summing counts in label order. All methods synchronize on the indexer, and the
 * sections array is cached until the set of labels changes.
 */
package app.list;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CountingSectionIndexer implements SectionIndexer
{

    /**
     * Sorted by label with no duplicates, which binarySearch in increment and decrement needs.
     */
    private final List entries;
    /**
     * Volatile, so a reset by one thread is seen by others; reset only when a label is added or
     * removed, not when a count changes.
     */
    private volatile Object[] sectionsCache;

    public CountingSectionIndexer()
    {
        entries = new ArrayList();
    }

    public synchronized void increment(String s)
    {
        int i;
        CountedSection entry;

        entry = new CountedSection(s);
        i = Collections.binarySearch(entries, entry);
        if(i >= 0)
            ((CountedSection)entries.get(i)).count++;
        else
        {
            // binarySearch returns -(insertion point) - 1 when missing, so -(-3) - 1 = 2 inserts
            // at index 2 and keeps the order.
            i = -i - 1;
            entries.add(i, entry);
            sectionsCache = null;
        }
    }

    /**
     * A label that is not present is ignored; a count of 1 removes the label.
     */
    public synchronized void decrement(String s)
    {
        int i;
        CountedSection countedSection;

        countedSection = new CountedSection(s);
        i = Collections.binarySearch(entries, countedSection);
        if(i >= 0)
        {
            CountedSection existing = (CountedSection) entries.get(i);
            if(existing.count > 1)
                existing.count--;
            else
            {
                entries.remove(i);
                sectionsCache = null;
            }
        }
    }

    public synchronized void clear()
    {
        entries.clear();
        sectionsCache = null;
    }

    @Override
    public synchronized int getPositionForSection(int section)
    {
        // Sums counts of sections before the given index; with counts A=2, B=3, C=1, section 2
        // gives 2 + 3 = 5, and any index past the end gives the total, 6.
        int position = 0, entryIndex = 0;
        Iterator entryIterator;

        for(entryIterator = entries.iterator();
            entryIterator.hasNext(); entryIndex++)
        {
            CountedSection entry = (CountedSection) entryIterator.next();

            if(entryIndex >= section)
                break;
            position += entry.count;
        }

        return position;
    }

    @Override
    public synchronized int getSectionForPosition(int position)
    {
        // Returns the first section whose running total exceeds position; with counts 2, 3, 1,
        // position 3 gives 1 because 2 is not above 3 but 5 is, while position 6 or more gives the
        // section count, 3.
        int count = 0, entry = 0;
        Iterator entryIterator;

        for(entryIterator = entries.iterator(); entryIterator.hasNext(); entry++)
        {
            CountedSection countedSection = (CountedSection) entryIterator.next();

            count += countedSection.count;
            if(count > position)
                break;
        }

        return entry;
    }

    @Override
    public synchronized Object[] getSections()
    {
        // The cached array is returned as is, so every caller shares it; its elements print as
        // their labels through toString.
        if(sectionsCache == null)
            sectionsCache = entries.toArray();

        return sectionsCache;
    }

    private static class CountedSection implements Comparable
    {

        final String text;
        int count;

        CountedSection(String text)
        {
            this.text = text;
            this.count = 1;
        }

        /**
         * Case-sensitive String ordering; a null label throws NullPointerException.
         */
        public int compareToSection(CountedSection o)
        {
            return text.compareTo(o.text);
        }

        @Override
        public int compareTo(Object o)
        {
            return compareToSection((CountedSection) o);
        }

        @Override
        public String toString()
        {
            return text;
        }
    }
}
