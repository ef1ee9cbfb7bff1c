/*
 * Stores string values per named keychain in the app config, each encrypted by KeychainCipher
 * under a key whose alias is the keychain id, so separate keychains use separate keys. Values sit
 * in config group "keychain::" plus the id, and get, put and remove all reach the same entry
 * through option(); an empty stored string means no value.
 */
package org.zenvovel.text.keychain;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.StringOption;

@Keep
public class Keychain {
	private final String keychainId;
	private final Context applicationContext;

	public Keychain(@NonNull Context applicationContext, @NonNull String keychainId) {
		// Keeps the application context rather than the one passed in, so a long-lived keychain
		// does not hold on to a shorter-lived Context.
		this.applicationContext = applicationContext.getApplicationContext();
		this.keychainId = keychainId;
	}

	private StringOption option(String key) {
		return ConfigManager.getInstance(applicationContext).getStringOption("keychain::" + keychainId, key, "");
	}

	public String get(@NonNull String key) {
		final String data = option(key).getValue();
		// An empty entry is what remove() writes and what option() returns by default, so both
		// read as absent.
		if (data.isEmpty()) {
			return null;
		}
		try {
			return KeychainCipher.decrypt(applicationContext, data, keychainId);
		} catch (Exception e) {
			return null;
		}
	}

	public List<String> listKeys(@NonNull String keyPrefix) {
		final List<String> allKeys = ConfigManager.getInstance(applicationContext).getNames("keychain::" + keychainId);
		final List<String> keys = new ArrayList<>();
		for (String k : allKeys) {
			if (k.startsWith(keyPrefix)) {
				keys.add(k);
			}
		}
		return keys;
	}

	public void put(@NonNull String key, String value) {
		try {
			String data = KeychainCipher.encrypt(applicationContext, value, keychainId);
			final StringOption option = option(key);
			option.setValue(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void remove(@NonNull String key) {
		option(key).setValue("");
	}
}
