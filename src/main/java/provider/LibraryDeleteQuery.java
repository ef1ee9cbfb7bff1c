package provider;

/**
 * The deletions of the library provider; each is the last segment of its uri.
 */
public enum LibraryDeleteQuery {
    /**
     * Renaming a constant changes the uri it answers to.
     */
    book,
    book_from_recently_opened,
    booklabel_by_uuid,
    bookmark,
    purge_booklabels,
    purge_bookmarks
}
