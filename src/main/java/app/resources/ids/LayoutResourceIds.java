/*
 * Holds layout ids as public static ints: a run of literal ids plus one id read from R.layout when
 * the class is initialized. No field is final, so none is a compile-time constant or usable as a
 * switch case label.
 */
package app.resources.ids;

import org.zenvovel.R;

// Layout resource ids, named after their values.
public abstract class LayoutResourceIds {

    /**
     * A literal names its layout only while the packaged resource table assigns it that number;
     * textActivity below follows the build's numbering instead.
     */
    public static int layout_7f0c0027 = 2131492903;
    public static int layout_7f0c0036 = 2131492918;
    public static int layout_7f0c0037 = 2131492919;
    public static int layout_7f0c0038 = 2131492920;
    public static int layout_7f0c0039 = 2131492921;
    public static int layout_7f0c0056 = 2131492950;
    public static int layout_7f0c0057 = 2131492951;
    public static int layout_7f0c0058 = 2131492952;
    public static int layout_7f0c0072 = 2131492978;
    public static int layout_7f0c0079 = 2131492985;
    public static int layout_7f0c0082 = 2131492994;
    public static int layout_7f0c00a1 = 2131493025;
    public static int layout_7f0c00c6 = 2131493062;
    public static int layout_7f0c00fa = 2131493114;
    public static int layout_7f0c00fc = 2131493116;
    public static int layout_7f0c0103 = 2131493123;
    public static int layout_7f0c0104 = 2131493124;
    public static int layout_7f0c0108 = 2131493128;
    public static int layout_7f0c0109 = 2131493129;

    // The text reading screen.
    public static int textActivity = R.layout.text_activity;
}
