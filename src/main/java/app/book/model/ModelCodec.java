/*
 * Converts the decoded JSON values of a book descriptor into font entries and primitive arrays.
 * JSON numbers arrive as Long and are narrowed to int or byte. The array helpers feed text model
 * construction in BookModel, and the font parsers return null instead of failing on non-map input.
 */
package app.book.model;

import fonts.FontEntry;
import fonts.FontFile;

import android.net.Uri;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zenvovel.filesystem.UriFile;

import app.json.JsonParser;

public abstract class ModelCodec {

    /**
     * Returns null for a non-map, or when the u value cannot be turned into a FontFile; a t value
     * that is not a Long gives a null entry type.
     */
    static FontFile parseFontFile(Object o) {
        if (!(o instanceof Map)) {
            return null;
        }
        Map map = (Map) o;
        UriFile.ArchiveEntryType type = map.get("t") instanceof Long ? UriFile.ArchiveEntryType.fromCode((int) ((long) ((Long) map.get("t")))) : null;
        try {
            return new FontFile(Uri.parse((String) map.get("u")), type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the family name from "f" and the four files from "r", "b", "i" and "bi". Any missing
     * file is null.
     */
    static FontEntry parseEntry(Object o) {
        FontFile regular;
        FontFile bold;
        FontFile italic;
        FontFile boldItalic;
        String family = null;
        if (!(o instanceof Map)) {
            return null;
        }

        Map<String, Object> map = (Map) o;
        family = (String) map.get("f");

        regular = parseFontFile(map.get("r"));

        bold = parseFontFile(map.get("b"));

        italic = parseFontFile(map.get("i"));

        boldItalic = parseFontFile(map.get("bi"));

        return new FontEntry(family, regular, bold, italic, boldItalic);
    }

    /**
     * Any parse failure, or any other Throwable raised while parsing, yields null.
     */
    public static FontEntry parseEntryString(String json) {
        try {
            return parseEntry(JsonParser.parse(json));
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Keeps only the low 8 bits of each value, so 200 becomes -56.
     */
    static byte[] toByteArray(List list) {
        byte[] array = new byte[list.size()];
        Iterator iter = list.iterator();
        int count = 0;
        while (iter.hasNext()) {
            array[count] = (byte) ((long) ((Long) iter.next()));
            ++count;
        }
        return array;
    }

    /**
     * Narrows each Long to int, keeping list order.
     */
    static int[] toIntArray(List list) {
        int[] result = new int[list.size()];

        int index = 0;
        long current;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); result[index++] = (int) current) {
            current = (Long) iterator.next();
        }

        return result;
    }


    /**
     * Turns per-bucket counts into one bucket index per slot: [2, 0, 3] gives [0, 0, 2, 2, 2]. A
     * zero count adds no slots but still advances the bucket index.
     */
    static int[] expandCounts(List counts) {
        long bucketIndex;
        int total = 0;
        for (Object count : counts) {
            total += (((int) ((long) ((Long) count))));
        }

        int[] result = new int[total];
        int position = 0;
        bucketIndex = 0;
        for (Object count : counts) {
            int remaining = (((int) ((long) ((Long) count))));
            while (remaining > 0) {
                result[position] = (int) bucketIndex;
                --remaining;
                ++position;
            }
            ++bucketIndex;
        }
        return result;
    }


    /**
     * Produces running totals: [3, 4, 2] gives [3, 7, 9]. Each value is narrowed to int before it
     * is added, and each total is narrowed again when stored.
     */
    static int[] cumulativeSums(List list) {
        int[] result;


        result = new int[list.size()];

        long sum = 0;
        Object value;
        Iterator iterator = list.iterator();

        for (int index = 0; iterator.hasNext(); ++index) {
            value = iterator.next();
            long current = (Long) value;
            sum += (int) current;
            result[index] = (int) sum;
        }

        return result;
    }
}
