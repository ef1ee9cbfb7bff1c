/*
 * Describes one concrete voice of an engine, serialized as version-21 JSON. populate asks each
 * engine for its voices to build the per-locale lists used by VoiceData.groupByLocale. When an
 * engine reports no voices, it adds EngineOption entries for the available locales instead.
 * applySettings picks the voice by name on a live engine, falling back to the locale and then to
 * the system default.
 */
package tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import settings.TtsSettings;

import app.list.Label;

import org.zenvovel.tts.tts.TtsUtils;
import org.zenvovel.tts.tts.TtsUtils.LocaleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceOption extends NamedEngineOption {
	VoiceOption(String packageName, Locale locale, String voiceName, String engineName) {
		super(packageName, locale, engineName, voiceName);
	}

	static void populate(Context context, TreeMap<LocaleInfo, ArrayList<VoiceData>> voicesByLangMap, ArrayList<Label<TextToSpeech, TextToSpeech.EngineInfo>> engines) {
		// The map is cleared first, so earlier contents are lost; each LocaleInfo key gets its
		// list on first use.
		voicesByLangMap.clear();
		// Read once per call; when false, voices that need a network connection are skipped.
		boolean networkAllowed = TtsSettings.getInstance(context).voiceSettings.allowsNetworkVoices();
		for (Label<TextToSpeech, TextToSpeech.EngineInfo> engineLabel : engines) {
			// An engine whose getVoices throws or returns null is treated as having no voices.
			Set<Voice> voices = getVoices(engineLabel.first);
			if (voices.isEmpty()) {
				// no voices reported: fall back to the available locales
				for (Locale loc : Locale.getAvailableLocales()) {
					int available = TtsUtils.isLocaleAvailable(engineLabel.first, loc);
					// Only availability results of 1 or more add the locale; 0 and negative
					// results skip it.
					if (available >= 1) {
						// Rebuilt from language and country only, so locales that differ just by
						// variant fall under the same key and the same EngineOption.
						loc = new Locale(loc.getLanguage(), loc.getCountry());
						LocaleInfo localeInfo = new LocaleInfo(loc);
						ArrayList<VoiceData> langVariants = voicesByLangMap.get(localeInfo);
						if (langVariants == null) {
							langVariants = new ArrayList<VoiceData>();
							voicesByLangMap.put(localeInfo, langVariants);
						}
						EngineOption option = new EngineOption(
							engineLabel.second.name,
							loc,
							engineLabel.second.label
						);
						// Because EngineOption.equals compares locale and package, each engine
						// appears once per reduced locale.
						if (langVariants.contains(option)) continue;
						langVariants.add(option);
					}
				}
				continue;
			}
			for (Voice voice : voices) {
				if (!networkAllowed && voice.isNetworkConnectionRequired()) {
					continue;
				}
				LocaleInfo localeInfo = new LocaleInfo(voice.getLocale());
				ArrayList<VoiceData> langVariants = voicesByLangMap.get(localeInfo);
				if (langVariants == null) {
					langVariants = new ArrayList<VoiceData>();
					voicesByLangMap.put(localeInfo, langVariants);
				}
				VoiceOption option = new VoiceOption(
					engineLabel.second.name,
					voice.getLocale(),
					voice.getName(),
					engineLabel.second.label
				);
				// Voices are added without a duplicate check.
				langVariants.add(option);
			}
		}
	}

	static VoiceOption fromJson(JSONObject js) throws JSONException {
		Locale locale = new Locale(
			js.getString("localeLang"),
			js.getString("localeCountry")
		);
		String packageName = js.getString("package");
		String engineName = js.getString("engineName");
		String voiceName = js.getString("voiceName");
		return new VoiceOption(packageName, locale, voiceName, engineName);
	}

	private static Set<Voice> getVoices(TextToSpeech tts) {
		Set<Voice> voices = null;
		try {
			voices = tts.getVoices();
		} catch (Throwable t) {
		}
		// Never returns null, so callers can iterate directly.
		return voices != null ? voices : Collections.<Voice>emptySet();
	}

	@Override
	public TextToSpeech createEngine(Context context, TextToSpeech.OnInitListener listener) {
		return new TextToSpeech(context, listener, packageName);
	}

	@Override
	public boolean dropsFinalPeriod() {
		// True only for Russian locales whose package starts with the checked prefix.
		return "ru".equals(locale.getLanguage()) && packageName.startsWith("com.google");
	}

	@Override
	public void applySettings(TextToSpeech tts) {
		if (TtsUtils.isLocaleAvailable(tts, locale) < 0) {
			setDefaultLanguage(tts);
		} else {
			// An exact name match selects that voice; if none matches, the engine is set to the
			// locale instead.
			for (Voice voice : getVoices(tts)) {
				if (voiceName.equals(voice.getName())) {
					tts.setVoice(voice);
					return;
				}
			}
			tts.setLanguage(locale);
		}
	}

	@Override
	public int matchScore(VoiceData vd) {
		// An equal voice name scores 999 even across different packages; otherwise the base
		// scoring applies.
		if (vd instanceof VoiceOption && voiceName.equals(((VoiceOption)vd).voiceName))
			return 999;
		return super.matchScore(vd);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject js = new JSONObject();
		// Version 21 makes VoiceData.fromJson dispatch to VoiceOption.fromJson.
		js.put("version", 21);
		js.put("package", packageName);
		js.put("voiceName", voiceName);
		js.put("engineName", engineName);
		js.put("localeLang", locale.getLanguage());
		js.put("localeCountry", locale.getCountry());
		return js;
	}

	@Override
	public String toString() {
		// With no display country the text is "Engine, voice"; otherwise it is "Engine, Country,
		// voice".
		if ("".equals(locale.getDisplayCountry())) {
			return String.format("%s, %s", shortEngineName(), voiceName);
		} else {
			return String.format("%s, %s, %s", shortEngineName(), locale.getDisplayCountry(), voiceName);
		}
	}
}
