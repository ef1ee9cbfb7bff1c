/*
 * Describes an engine by package and locale with no specific voice; populate uses it for engines
 * that report no voices. It serializes to and from version-16 JSON, and createEngine passes the
 * package to TextToSpeech.
 */
package tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.zenvovel.tts.tts.TtsUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EngineOption extends NamedEngineOption {
	EngineOption(String packageName, Locale locale, String engineName) {
		// voiceName is empty, so OptionComparator orders these options by engine name and country
		// only.
		super(packageName, locale, engineName, "");
	}

	/**
	 * Reads the same keys toJson writes. A missing key throws JSONException, which VoiceData.parse
	 * turns into null.
	 */
	static EngineOption fromJson(JSONObject js) throws JSONException {
		Locale locale = new Locale(
			js.getString("localeLang"),
			js.getString("localeCountry")
		);
		String packageName = js.getString("package");
		String engineName = js.getString("engineName");
		return new EngineOption(packageName, locale, engineName);
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only locale and package and ignores engineName. VoiceOption.populate
		// relies on this through contains to skip duplicate locales for one engine.
		return
			o instanceof EngineOption &&
			locale.equals(((EngineOption)o).locale) &&
			packageName.equals(((EngineOption)o).packageName);
	}

	@Override
	public TextToSpeech createEngine(Context context, TextToSpeech.OnInitListener listener) {
		return new TextToSpeech(context, listener, packageName);
	}

	@Override
	public void applySettings(TextToSpeech tts) {
		if (TtsUtils.isLocaleAvailable(tts, locale) < 0) {
			setDefaultLanguage(tts);
		} else {
			tts.setLanguage(locale);
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject js = new JSONObject();
		// Version 16 makes VoiceData.fromJson dispatch to EngineOption.fromJson. Changing it breaks reading of saved
		// choices.
		js.put("version", 16);
		js.put("package", packageName);
		js.put("engineName", engineName);
		js.put("localeLang", locale.getLanguage());
		js.put("localeCountry", locale.getCountry());
		return js;
	}

	@Override
	public String toString() {
		// When the locale has no display country, only the first word of the engine name is shown.
		if ("".equals(locale.getDisplayCountry())) {
			return shortEngineName();
		} else {
			return String.format("%s, %s", shortEngineName(), locale.getDisplayCountry());
		}
	}
}
