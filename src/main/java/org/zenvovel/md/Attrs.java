package org.zenvovel.md;

// Theme attributes the screens read colours from.
public abstract class Attrs {
    public static int selectedBackground = android.R.attr.colorActivatedHighlight;
    // The tap zones editor's grid dots.
    public static int gridDot = android.R.attr.colorAccent;
}
