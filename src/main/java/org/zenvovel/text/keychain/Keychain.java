package org.zenvovel.text.keychain;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.ConfigOption;

@Keep
public class Keychain {
	private final String keychainId;
	private final Context applicationContext;

	public Keychain(@NonNull Context applicationContext, @NonNull String keychainId) {
		this.applicationContext = applicationContext.getApplicationContext();
		this.keychainId = keychainId;
	}

	private ConfigOption option(String key) {
		return ConfigManager.instance(applicationContext).stringOption("keychain::" + keychainId, key, "");
	}

	public String get(@NonNull String key) {
		final String data = option(key).getValue();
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
		final List<String> allKeys = ConfigManager.instance(applicationContext).optionNames("keychain::" + keychainId);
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
			final ConfigOption option = option(key);
			option.setValue(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void remove(@NonNull String key) {
		option(key).setValue("");
	}
}
