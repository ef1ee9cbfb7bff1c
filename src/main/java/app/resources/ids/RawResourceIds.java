package app.resources.ids;

// Raw resource ids, named after their values.
public abstract class RawResourceIds {

    /**
     * Name matches value: 0x7f0e0003 is 2131623939.
     */
    public static int raw_7f0e0003 = 2131623939;
    public static int raw_7f0e0004 = 2131623940;
    public static int raw_7f0e000b = 2131623947;
}
