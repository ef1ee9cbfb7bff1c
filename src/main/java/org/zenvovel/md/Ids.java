package org.zenvovel.md;

import org.zenvovel.R;

public abstract class Ids {
	public static final int fragment_container = R.id.fragment_container;
}
