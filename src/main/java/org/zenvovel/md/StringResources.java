package org.zenvovel.md;

import org.zenvovel.R;

public abstract class StringResources {
    public static int positiveButton = R.string.buy;
}
