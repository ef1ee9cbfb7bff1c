package provider;

/**
 * The updates of the library provider; each is the last segment of its uri.
 */
public enum LibraryUpdateQuery {
    /**
     * Renaming a constant changes the uri it answers to.
     */
    mark_as_opened,
    mark_hyperlink_as_visited,
    rescan,
    resolve_conflict,
    save_highlighting_style,
    add_book_to_recently_opened,
    set_option_for_book,
    set_default_highlighting_style_id,
    set_status,
    store_position
}
