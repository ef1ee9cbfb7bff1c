/*
 * Holds a table of public, non-final static int constants for other code to read by name. The
 * values are unique and ascend in listed order, mostly in steps of one, with a few values skipped.
 */
package app.ui;

public abstract class StringIds {
    /**
     * Values run consecutively from 2131886667 through 2131886684 before the first gap.
     */
    public static int string7f12024b = 2131886667;
    public static int string7f12024c = 2131886668;
    public static int string7f12024d = 2131886669;
    public static int string7f12024e = 2131886670;
    public static int string7f12024f = 2131886671;
    public static int string7f120250 = 2131886672;
    public static int string7f120251 = 2131886673;
    public static int string7f120252 = 2131886674;
    public static int string7f120253 = 2131886675;
    public static int string7f120254 = 2131886676;
    public static int string7f120255 = 2131886677;
    public static int string7f120256 = 2131886678;
    public static int string7f120257 = 2131886679;
    public static int string7f120258 = 2131886680;
    public static int string7f120259 = 2131886681;
    public static int string7f12025a = 2131886682;
    public static int string7f12025b = 2131886683;
    public static int string7f12025c = 2131886684;
    /**
     * Three values after 2131886684 are skipped, and the next line skips two more.
     */
    public static int string7f120260 = 2131886688;
    public static int string7f120263 = 2131886691;
    public static int string7f120264 = 2131886692;
    public static int string7f120265 = 2131886693;
    public static int string7f120266 = 2131886694;
    public static int string7f120267 = 2131886695;
    public static int string7f120268 = 2131886696;
    public static int string7f120269 = 2131886697;

    /**
     * The blank line above breaks nothing in the sequence: 2131886697 is followed directly by
     * 2131886698.
     */
    public static int string7f12026a = 2131886698;
    public static int string7f12026b = 2131886699;
    public static int string7f12026c = 2131886700;
    public static int string7f12026d = 2131886701;
    public static int string7f12026e = 2131886702;
    public static int string7f12026f = 2131886703;
    public static int string7f120270 = 2131886704;
    public static int string7f120271 = 2131886705;
    public static int string7f120272 = 2131886706;
    public static int string7f120273 = 2131886707;
    public static int string7f120274 = 2131886708;
    public static int string7f120275 = 2131886709;
    /**
     * One value, 2131886710, is left out between this field and the one before it.
     */
    public static int string7f120277 = 2131886711;
    public static int string7f120278 = 2131886712;
    public static int string7f120279 = 2131886713;
    public static int string7f12027a = 2131886714;
    public static int string7f12027b = 2131886715;
    /**
     * Two values, 2131886716 and 2131886717, are skipped before this field; the rest run
     * consecutively to the end.
     */
    public static int string7f12027e = 2131886718;
    public static int string7f12027f = 2131886719;
    public static int string7f120280 = 2131886720;
    public static int string7f120281 = 2131886721;
}
