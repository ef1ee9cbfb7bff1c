package app.list;

public abstract class Colors {
    /** The colour with full alpha: 0x01579B gives 0xFF01579B. */
    public static int opaque(int color) {
        // Any alpha already set becomes full: 0x80FF0000 gives 0xFFFF0000.
        return color | 0xFF000000;
    }
}
