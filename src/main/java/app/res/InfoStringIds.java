package app.res;

import org.zenvovel.R;

// Messages of the text search panel.
public abstract class InfoStringIds {
    /**
     * A string resource id, shown when a text search has no hits.
     */
    public static int notFound = R.string.text_search_not_found;
}
