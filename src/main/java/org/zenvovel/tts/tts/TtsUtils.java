/*
 * Helpers for choosing and storing text-to-speech voices and for handling locales. loadVoice
 * resolves a book's voice from the book's own stored option first, then from the per-language
 * setting for the book's locale, and falls back to a default voice. saveVoice writes to both
 * stores, so the choice also becomes the default for that language. getLocaleForLanguage builds
 * the locale, adding a country from a small table. LocaleInfo and LocaleComparator let language
 * lists be compared by ISO3 code and sorted with the device language first.
 */
package org.zenvovel.tts.tts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import settings.TtsSettings;

import tts.VoiceData;
import tts.DefaultVoiceData;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.zenvovel.book.Book;
import org.zenvovel.library.ProviderLibrary;

public abstract class TtsUtils {

	/**
	 * Country added to a bare language code, so "en" becomes en_US.
	 */
	private static final HashMap<String, String> countryByLanguage = new HashMap<>();

	static {
		countryByLanguage.put("en", "US");
		countryByLanguage.put("bn", "BD");
		countryByLanguage.put("es", "ES");
		countryByLanguage.put("fr", "FR");
		countryByLanguage.put("zh", "CN");
	}

	/**
	 * Opens the system text-to-speech settings screen in a new task; any failure, such as a
	 * missing screen, is ignored.
	 */
	public static void openTtsSettings(Activity context) {
		final Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Throwable t) {
			// ignore
		}
	}

	public static HashMap<String, String> loadStringMap(Context context, int resourceId) {
		String[] data = context.getResources().getStringArray(resourceId);
		HashMap<String, String> result = new HashMap<>(data.length);
		for (String key_value : data) {
			// Each entry has the form "key|value" and is split at the first bar only, so later
			// bars stay in the value; every entry needs at least one bar.
			String[] kv = key_value.split("\\|", 2);
			result.put(kv[0], kv[1]);
		}
		return result;
	}

	static Locale getLocaleForLanguage(String language) {
		Locale locale = Locale.getDefault();
		// null or "other" gives the device default locale. The device's own language does too,
		// keeping its country.
		if (language == null || "other".equals(language)) {
			return locale;
		}
		try {
			if (language.equals(locale.getLanguage())) {
				return locale;
			}
			String country = countryByLanguage.get(language.toLowerCase());
			if (country != null) {
				// For example, "fr" gives fr_FR, while "de", which is not in the table, gives a
				// locale with no country.
				locale = new Locale(language, country);
			} else {
				locale = new Locale(language);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locale;
	}

	static VoiceData loadVoice(Context context, Book book) {
		String bookOption = ProviderLibrary.getInstance(context)
				.getOptionForBook(book, "bookTTSData");
		// A voice stored for the book wins; if parse returns null, the per-language setting is
		// tried next.
		VoiceData voiceData = VoiceData.parse(bookOption);
		if (voiceData != null) {
			return voiceData;
		}
		Locale locale = TtsUtils.getLocaleForLanguage(book.getLanguage());
		bookOption = TtsSettings.getInstance(context)
				.voiceOption(locale).getValue();
		voiceData = VoiceData.parse(bookOption);
		if (voiceData != null) {
			return voiceData;
		}
		return new DefaultVoiceData(locale);
	}

	public static int isLocaleAvailable(TextToSpeech tts, Locale locale) {
		try {
			return tts.isLanguageAvailable(locale);
		} catch (Throwable t) {
			// Any engine failure reports the language as unsupported.
			return TextToSpeech.LANG_NOT_SUPPORTED;
		}
	}

	static void saveVoice(Context context, Book book, VoiceData voiceData) {
		String data = VoiceData.serialize(voiceData);
		TtsSettings settings = TtsSettings.getInstance(context);
		settings.voiceOption(TtsUtils.getLocaleForLanguage(book.getLanguage())).setValue(data);
		ProviderLibrary.getInstance(context).setBookOption(
				book,
				"bookTTSData",
				data
		);
	}

	/**
	 * Language of a locale; two instances are equal when their ISO3 language codes match.
	 */
	public static final class LocaleInfo {
		public final String displayName;
		public final String language;
		public final String iso3Language;

		public LocaleInfo(Locale locale) {
			final String language = locale.getLanguage();
			String iso3Language;
			try {
				// Locales without an ISO3 code fall back to the fixed code "xyz"; an empty
				// language then takes the ISO3 value.
				iso3Language = locale.getISO3Language();
			} catch (Throwable t) {
				iso3Language = "xyz";
			}
			this.iso3Language = iso3Language;
			this.language = language == null || "".equals(language)
					? this.iso3Language
					: language;
			displayName = locale.getDisplayLanguage();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (obj instanceof LocaleInfo) {
				return iso3Language.equals(((LocaleInfo) obj).iso3Language);
			} else {
				return false;
			}
		}
	}

	public static class LocaleComparator implements Comparator<LocaleInfo> {

		private final LocaleInfo currentLocale = new LocaleInfo(Locale.getDefault());

		/**
		 * Equal languages compare as 0, the device's default language sorts before any other, and
		 * the rest are ordered by display name.
		 */
		public int compareLocales(LocaleInfo locale1, LocaleInfo locale2) {
			if (locale1.equals(locale2)) {
				return 0;
			} else if (locale1.equals(currentLocale)) {
				return -1;
			} else if (locale2.equals(currentLocale)) {
				return 1;
			} else {
				return locale1.displayName.compareTo(locale2.displayName);
			}
		}

		@Override
		public int compare(LocaleInfo locale1, LocaleInfo locale2) {
			return compareLocales(locale1, locale2);
		}
	}
}
