package org.zenvovel.network;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.zenvovel.R;

/**
 * Stand-in for the network library, the online catalogue browser the reading menu's network
 * library item (NETWORK_LIBRARY) opens. The tree holds no network-library code and the catalogues
 * cannot be had here, so this screen only says that the network library is not available.
 */
public final class NetworkLibraryActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		final TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(R.string.network_library_unavailable);
		setContentView(text);
	}
}
