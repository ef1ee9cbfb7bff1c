package org.zenvovel.md;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.zenvovel.common.CrashHandler;

/**
 * The app's activity base: an uncaught exception on its UI thread is reported by a CrashHandler.
 */
public abstract class HostActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler(this));
	}
}
