/*
 * Holds a few literal drawable ids as public static ints. Each names its drawable only while the
 * packaged resource table keeps that number.
 */
package app.resources.ids;

// Drawable resource ids, named after their values.
public abstract class CommonResourceIds {

    public static int drawable_7f0800a4 = 2131230884;
    public static int drawable_7f0800e0 = 2131230944;
    public static int drawable_7f0800f9 = 2131230969;
    public static int drawable_7f0800fb = 2131230971;

    public static int drawable_7f080169 = 2131231081;

}
