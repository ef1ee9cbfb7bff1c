package org.zenvovel.md;

// Theme attributes the library screens read colours from.
public abstract class Attrs {
    public static int selectedBackground = android.R.attr.colorActivatedHighlight;
}
