/*
 * Keeps PDF passwords in a process-wide map and, encrypted, in a config option group. savePassword
 * writes both under the book-id key, while findPassword tries that key and then the paths of the
 * book's local files, checking memory before the config. Whatever findPassword decrypts is cached
 * in memory under the book-id key.
 */
package pdf;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zenvovel.book.Book;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.text.keychain.KeychainCipher;

public class PdfPasswordStore {
	private static volatile PdfPasswordStore instance;
	private final Context appContext;
	private final Map<String, String> passwords = Collections.synchronizedMap(new HashMap<>());

	private PdfPasswordStore(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Created lazily; later calls reuse the first instance and ignore their context argument.
	 */
	public static PdfPasswordStore getInstance(Context context) {
		if (instance == null) {
			instance = new PdfPasswordStore(context);
		}
		return instance;
	}

	final void savePassword(Book book, String password) {
		// Null or empty passwords are never stored.
		if (password == null || password.isEmpty()) {
			return;
		}
		String key = "book://" + book.getId();
		passwords.put(key, password);
		try {
			String encoded = KeychainCipher.encrypt(appContext, password, "PDFPasswordKeyAlias");
			ConfigManager.getInstance(appContext).getStringOption("PDFPassword", key, "").setValue(encoded);
		} catch (Exception e) {
			// If encryption or the config write fails, the password survives only in memory for
			// this process.
			e.printStackTrace();
		}
	}

	// Looks up the password by book id first, then by the paths of the book's local files
	final String findPassword(Book book) {
		List<String> keys = new ArrayList<>();
		keys.add("book://" + book.getId());
		for (Uri uri : book.uris()) {
			if ("file".equals(uri.getScheme())) {
				keys.add(uri.getPath());
			}
		}
		for (String key : keys) {
			String password = passwords.get(key);
			if (password != null) {
				return password;
			}
			String encoded = ConfigManager.getInstance(appContext).getStringOption("PDFPassword", key, "").getValue();
			// An empty value, the option's default, means nothing was stored under this key.
			if (encoded.isEmpty()) {
				continue;
			}
			try {
				String decoded = KeychainCipher.decrypt(appContext, encoded, "PDFPasswordKeyAlias");
				// A password found under a file path is cached under the book-id key, so the next
				// lookup hits the first key.
				passwords.put(keys.get(0), decoded);
				return decoded;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
