/*
 * Holds the generated R.string ids for the library's view type names, its section titles and the
 * remove-book question; each field is a resource id, resolved through the app's resources.
 */
package resources;

import org.zenvovel.R;

// Titles of the library view types, sources and questions.
public abstract class Strings {
    /**
     * The four viewType ids name the cards, classic, covers and list views.
     */
    public static int viewTypeCards = R.string.view_type_cards;
    public static int viewTypeClassic = R.string.view_type_classic;
    public static int viewTypeCovers = R.string.view_type_covers;
    public static int viewTypeList = R.string.view_type_list;
    /**
     * The library_ prefixed ids follow, one for each title.
     */
    public static int allAuthors = R.string.library_all_authors;
    public static int allSeries = R.string.library_all_series;
    public static int allTitles = R.string.library_all_titles;
    public static int favorites = R.string.library_favorites;
    public static int fileSystem = R.string.library_file_system;
    public static int found = R.string.library_found;
    public static int importFiles = R.string.library_import_files;
    public static int recentlyAdded = R.string.library_recently_added;
    public static int recentlyOpened = R.string.library_recently_opened;
    public static int removeBookQuestion = R.string.library_remove_book_question;
}
