/*
 * Base for a selectable speech voice, holding a locale and an engine package. It converts choices
 * to and from JSON strings, using a version field to pick the subclass. It also groups discovered
 * voices by locale and scores how closely another choice matches this one.
 */
package tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import app.list.Label;

import org.zenvovel.tts.tts.TtsUtils;
import org.zenvovel.tts.tts.TtsUtils.LocaleComparator;
import org.zenvovel.tts.tts.TtsUtils.LocaleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VoiceData {
	/**
	 * Returns null for a null string, malformed JSON, a missing field or an unknown version, so
	 * callers get null instead of an exception.
	 */
	public static VoiceData parse(String str) {
		if (str == null) {
			return null;
		}
		try {
			return fromJson(new JSONObject(str));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * populate clears the map and then fills it. Each locale's list is sorted with
	 * OptionComparator, and the keys are ordered by LocaleComparator.
	 */
	public static TreeMap<LocaleInfo, ArrayList<VoiceData>> groupByLocale(Context context, ArrayList<Label<TextToSpeech, TextToSpeech.EngineInfo>> engines) {
		TreeMap<LocaleInfo, ArrayList<VoiceData>> voicesByLangMap =
			new TreeMap<LocaleInfo, ArrayList<VoiceData>>(new LocaleComparator());
		VoiceOption.populate(context, voicesByLangMap, engines);

		OptionComparator optionComparator = new OptionComparator();
		for (ArrayList<VoiceData> langVariants : voicesByLangMap.values()) {
			Collections.sort(langVariants, optionComparator);
		}
		return voicesByLangMap;
	}

	private static VoiceData fromJson(JSONObject js) throws JSONException {
		// Only versions 16 and 21 are recognized; any other number gives null.
		switch (js.getInt("version")) {
			case 16:
				return EngineOption.fromJson(js);
			case 21:
				return VoiceOption.fromJson(js);
		}
		return null;
	}

	/**
	 * Any exception from toJson is turned into null.
	 */
	public static String serialize(VoiceData vd) {
		if (vd == null) {
			return null;
		}
		try {
			return String.valueOf(vd.toJson());
		} catch (Exception e) {
			return null;
		}
	}

	public final Locale locale;
	public final String packageName;

	protected VoiceData(Locale locale, String packageName) {
		this.locale = locale;
		this.packageName = packageName;
	}

	public abstract JSONObject toJson() throws JSONException;

	public abstract TextToSpeech createEngine(Context context, TextToSpeech.OnInitListener listener);
	public boolean dropsFinalPeriod() {
		return false;
	}
	public abstract void applySettings(TextToSpeech tts);
	protected void setDefaultLanguage(TextToSpeech tts) {
		// try to use system default language
		Locale sysLocale = Locale.getDefault();
		// Falls back to Locale.ENGLISH when the system default locale gets a negative availability
		// result.
		if (TtsUtils.isLocaleAvailable(tts, sysLocale) >= 0) {
			tts.setLanguage(sysLocale);
		} else {
			tts.setLanguage(Locale.ENGLISH);
		}
	}

	/**
	 * The same instance scores 999 and null scores 0. Otherwise the score adds one point each for:
	 * equal non-empty ISO3 language, equal non-empty ISO3 country, and equal package. A fourth
	 * point is added when both are VoiceOption with equal voice names and the same package, for a
	 * maximum of 4. For example, same language and package but a different country and voice gives
	 * 2.
	 */
	public int matchScore(VoiceData vd) {
		if (this == vd) {
			return 999;
		} else if (vd == null) {
			return 0;
		}
		int bonus = 0;
		try {
			// getISO3Language and getISO3Country can throw MissingResourceException; the empty
			// catch treats that as no match.
			String iso3 = locale.getISO3Language();
			if (iso3 != null && !iso3.equals("") && iso3.equals(vd.locale.getISO3Language()))
				++bonus;
		} catch (Exception e) {
		}
		try {
			String iso3 = locale.getISO3Country();
			if (iso3 != null && !iso3.equals("") && iso3.equals(vd.locale.getISO3Country()))
				++bonus;
		} catch (Exception e) {
		}
		if (packageName != null && packageName.equals(vd.packageName)) {
			++bonus;
			if (this instanceof VoiceOption && vd instanceof VoiceOption
				&& ((VoiceOption)this).voiceName.equals(((VoiceOption)vd).voiceName))
				++bonus;
		}
		return bonus;
	}
}
