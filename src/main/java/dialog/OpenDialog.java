package dialog;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.intent.IntentAction;
import org.geometerplus.fbreader.plugin.base.PluginView;
import org.zenvovel.R;
import org.zenvovel.book.BookIntents;

/**
 * What the plugin reader can open: the library at the book shown, or a book file to pick.
 */
public class OpenDialog {
	private final AlertDialog.Builder builder;

	public OpenDialog(Context context, PluginView view) {
		builder = new AlertDialog.Builder(context).setItems(R.array.plugin_open, (d, which) -> {
			// Item 0 opens the library, any other the file picker; the order follows
			// R.array.plugin_open.
			final Intent intent = (which == 0 ? IntentAction.LIBRARY : IntentAction.PICK_FILE).createIntent(context);
			// The book shown is passed in both cases.
			BookIntents.putBook(intent, view.getBook());
			context.startActivity(intent);
		});
	}

	public void show() {
		builder.show();
	}
}
