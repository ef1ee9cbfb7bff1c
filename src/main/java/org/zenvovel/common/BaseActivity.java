package org.zenvovel.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity whose content is the layout layoutId() names, set in onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
	protected abstract int layoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
	}
}
