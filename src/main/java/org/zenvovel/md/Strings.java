package org.zenvovel.md;

import org.zenvovel.R;

public abstract class Strings {
	public static final int yes = R.string.yes;
	public static final int no = R.string.no;
}
