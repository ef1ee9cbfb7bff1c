/*
 * Holds R.integer ids, not counts: the column count itself comes from resolving one of these
 * through the app's resources.
 */
package resources;

import org.zenvovel.R;

// Default column counts of the library views.
public abstract class Integers {
    public static int cardsColumnsLandscape = R.integer.cards_columns_landscape;
    public static int cardsColumnsPortrait = R.integer.cards_columns_portrait;
    public static int columnsLandscape = R.integer.columns_landscape;
    public static int columnsPortrait = R.integer.columns_portrait;
}
