package org.zenvovel.common;

import org.zenvovel.R;

/**
 * View ids shared by the dialog-styled screens.
 */
public abstract class Ids {
	/**
	 * Same values as the R ids, so the layouts must define these ids.
	 */
	public static final int close_button = R.id.close_button;
	public static final int save_button = R.id.save_button;
}
