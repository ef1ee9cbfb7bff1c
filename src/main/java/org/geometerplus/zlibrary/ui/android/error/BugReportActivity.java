package org.geometerplus.zlibrary.ui.android.error;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the stack trace of a crash, as CrashHandler gives it in the fbreader.stacktrace extra.
 */
public class BugReportActivity extends Activity {
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		final TextView text = new TextView(this);
		// A missing extra gives null, which leaves the view empty.
		text.setText(getIntent().getStringExtra("fbreader.stacktrace"));
		// Selectable so the trace can be copied out.
		text.setTextIsSelectable(true);
		// The scroll view lets a trace longer than the screen be read.
		final ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
