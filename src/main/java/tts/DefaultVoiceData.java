/*
 * Stands for the device's default speech engine for a locale. It creates an engine with no package
 * name and sets the locale when available, otherwise falling back through setDefaultLanguage.
 * detectDefault turns the live default engine's current voice into a concrete VoiceOption.
 */
package tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import org.zenvovel.tts.tts.TtsUtils;

import java.util.Locale;

import org.json.JSONObject;

public class DefaultVoiceData extends VoiceData {
	public DefaultVoiceData(Locale locale) {
		// packageName is null, so VoiceData.matchScore never gives this option the package bonus.
		super(locale, null);
	}

	@Override
	public TextToSpeech createEngine(Context context, TextToSpeech.OnInitListener listener) {
		return new TextToSpeech(context, listener);
	}

	@Override
	public void applySettings(TextToSpeech tts) {
		// A negative availability result sends the engine to the system default or English
		// instead.
		if (TtsUtils.isLocaleAvailable(tts, locale) < 0) {
			setDefaultLanguage(tts);
		} else {
			try {
				tts.setLanguage(locale);
			} catch (Throwable t) {
				// ignore
			}
		}
	}

	@Override
	public JSONObject toJson() {
		return null;
	}

	/**
	 * engineName stays empty when the default package is not among the listed engines or the
	 * lookup throws. Any other failure, such as a null voice, returns this option itself.
	 */
	public VoiceData detectDefault(TextToSpeech tts) {
		try {
			String packageName = tts.getDefaultEngine();
			String engineName = "";
			try {
				for (TextToSpeech.EngineInfo info : tts.getEngines()) {
					if (packageName.equals(info.name)) {
						engineName = info.label;
						break;
					}
				}
			} catch (Throwable t) {
			}
			try {
				tts.setLanguage(locale);
			} catch (Throwable t) {
			}
			Voice voice = tts.getVoice();
			return new VoiceOption(packageName, voice.getLocale(), voice.getName(), engineName);
		} catch (Throwable t) {
			return this;
		}
	}

	@Override
	public String toString() {
		return String.format("%s %s", locale.getDisplayLanguage(), "default");
	}
}
