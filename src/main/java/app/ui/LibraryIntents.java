/*
 * Builds intents to open the library screen or one book. libraryIntent picks the activity class
 * from the stored library view type. openBook puts the book into a VIEW intent and starts it at
 * once.
 */
package app.ui;

import app.intent.IntentAction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.library.view.LibraryActivity;
import org.zenvovel.plugin.library.LibraryConfig;

public abstract class LibraryIntents {

	public static Intent libraryIntent(Context context) {
		// Any view type other than classic opens the plugin's LibraryActivity.
		final Class activityClass =
			LibraryConfig.getInstance(context).viewType.getValue() == LibraryConfig.LibraryViewType.classic
				? LibraryActivity.class
				: org.zenvovel.plugin.library.LibraryActivity.class;
		return new Intent(
			context,
			activityClass
		);
	}

	public static void openBook(Activity activity, Book book) {
		final Intent intent = IntentAction.VIEW.createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		BookIntents.putBook(intent, book);
		activity.startActivity(intent);
	}
}
