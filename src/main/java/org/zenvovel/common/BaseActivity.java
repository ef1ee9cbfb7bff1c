package org.zenvovel.common;

import android.os.Bundle;

import org.zenvovel.md.HostActivity;

/**
 * An activity whose content is the layout layoutId() names, set in onCreate.
 */
public abstract class BaseActivity extends HostActivity {
	protected abstract int layoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so the host activity's setup runs first.
		setContentView(layoutId());
	}
}
