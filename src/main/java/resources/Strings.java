package resources;

import org.zenvovel.R;

// Titles of the library view types.
public abstract class Strings {
    public static int viewTypeCards = R.string.view_type_cards;
    public static int viewTypeClassic = R.string.view_type_classic;
    public static int viewTypeCovers = R.string.view_type_covers;
    public static int viewTypeList = R.string.view_type_list;
}
