package org.zenvovel.md;

import org.zenvovel.R;

public abstract class Layouts {
	public static final int fragment_activity = R.layout.fragment_activity;
}
