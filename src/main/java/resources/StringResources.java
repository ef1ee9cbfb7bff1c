/*
 * Holds the generated R.string ids for the library tree's node titles and summaries; each field is
 * an id to resolve through the resources, not the text itself.
 */
package resources;

import org.zenvovel.R;

// Titles and summaries of the classic library tree.
public abstract class StringResources {
    /**
     * library stands alone, with no _summary id beside it.
     */
    public static int library = R.string.tree_library;
    /**
     * Most entries come as a pair: a title id followed by its matching _summary id.
     */
    public static int favorites = R.string.tree_favorites;
    public static int favorites_summary = R.string.tree_favorites_summary;
    public static int recent_books = R.string.tree_recent_books;
    public static int recent_books_summary = R.string.tree_recent_books_summary;
    public static int by_author = R.string.tree_by_author;
    public static int by_author_summary = R.string.tree_by_author_summary;
    /**
     * unknown_author, no_series and no_tags have no _summary partner here.
     */
    public static int unknown_author = R.string.tree_unknown_author;
    public static int by_title = R.string.tree_by_title;
    public static int by_title_summary = R.string.tree_by_title_summary;
    public static int by_series = R.string.tree_by_series;
    public static int by_series_summary = R.string.tree_by_series_summary;
    public static int no_series = R.string.tree_no_series;
    public static int by_tag = R.string.tree_by_tag;
    public static int by_tag_summary = R.string.tree_by_tag_summary;
    public static int no_tags = R.string.tree_no_tags;
    /**
     * The sync ids come in five title and summary pairs: sync, sync_success, sync_failure,
     * sync_deleted and sync_tosync.
     */
    public static int sync = R.string.tree_sync;
    public static int sync_summary = R.string.tree_sync_summary;
    public static int sync_success = R.string.tree_sync_success;
    public static int sync_success_summary = R.string.tree_sync_success_summary;
    public static int sync_failure = R.string.tree_sync_failure;
    public static int sync_failure_summary = R.string.tree_sync_failure_summary;
    public static int sync_deleted = R.string.tree_sync_deleted;
    public static int sync_deleted_summary = R.string.tree_sync_deleted_summary;
    public static int sync_tosync = R.string.tree_sync_tosync;
    public static int sync_tosync_summary = R.string.tree_sync_tosync_summary;
    /**
     * file_tree and found_books each pair a title with a _summary id.
     */
    public static int file_tree = R.string.tree_file_tree;
    public static int file_tree_summary = R.string.tree_file_tree_summary;
    /**
     * directory_not_readable, like library, has no _summary partner.
     */
    public static int directory_not_readable = R.string.tree_directory_not_readable;
    public static int found_books = R.string.tree_found_books;
    public static int found_books_summary = R.string.tree_found_books_summary;
}
