package cache;

import app.json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringCache {
    private final ArrayList<List<String>> groups = new ArrayList();
    public final Map<String, String> fontEntries = Collections.synchronizedMap(new HashMap());

    /**
     * Each string is replaced by its entry in fontEntries or, if it has none, by a JSON object
     * holding the string under key f. Any failure, including an out-of-range index, gives an empty
     * list.
     */
    public synchronized List<String> getNames(int groupIndex) {
        try {
            List<String> entries = groups.get(groupIndex);
            ArrayList<String> result = new ArrayList(entries.size());


            for (String entry : entries) {

                String json = fontEntries.get(entry);

                if (json == null) {
                    json = JsonParser.toJson(Collections.singletonMap("f", entry));
                }

                result.add(json);
            }

            return result;

        } catch (Exception ignored) {
            return Collections.emptyList();
        }
    }


    /**
     * This is a linear search by list equality. A new group stores a copy of entries, and groups
     * are never removed, so returned indices stay valid.
     */
    public synchronized int indexOfOrAdd(List<String> entries) {
        int i = 0;
        while (i < groups.size()) {
            if (groups.get(i).equals(entries)) return i;
            i = i + 1;
        }

        groups.add(new ArrayList(entries));
        return groups.size() - 1;
    }
}
