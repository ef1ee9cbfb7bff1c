/*
 * Lists the provider's queries as enum constants; since each name is its uri segment, renaming or
 * misspelling a constant changes the uri it stands for.
 */
package provider;

/**
 * The queries of the library provider; each is the last segment of its uri.
 */
public enum LibraryQuery {
    status,
    book_by_id,
    book_by_file,
    book_by_hash,
    book_by_uri,
    option_for_book,
    default_highlighting_style_id,
    highlighting_style_by_id,
    book_recently_opened_by_index,
    stored_position,
    has_books_for_query,
    has_series,
    list_highlighting_styles,
    is_hyperlink_visited,
    list_labels,
    latest_open_timestamp,
    mime_for_file,
    list_books_recently_added,
    list_books_recently_opened,
    /**
     * Although these two save, they are listed among the queries, not in LibraryUpdateQuery.
     */
    save_book,
    save_bookmark_and_return,
    list_series,
    list_authors,
    list_bookmarks_for_query,
    bookmarks_count,
    list_books_for_query,
    books_count,
    can_remove_book,
    list_tags,
    list_titles_for_query,
    list_deleted_booklabel_uuids,
    list_deleted_bookmark_uids,
    list_first_title_letters
}
