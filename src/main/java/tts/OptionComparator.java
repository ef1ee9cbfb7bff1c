/*
 * Orders voice choices so that options that are not NamedEngineOption come first. Named options
 * are then ordered by engine name, display country and voice name, each with plain
 * String.compareTo.
 */
package tts;

import java.util.Comparator;

public class OptionComparator implements Comparator<VoiceData> {
	public int compareOptions(VoiceData option1, VoiceData option2) {
		boolean isNamedEngineOption1 = option1 instanceof NamedEngineOption;
		boolean isNamedEngineOption2 = option2 instanceof NamedEngineOption;

		// Two unnamed options compare as equal; for example, two DefaultVoiceData instances give
		// 0.
		if (!isNamedEngineOption1) {
			return isNamedEngineOption2 ? -1 : 0;
		} else if (!isNamedEngineOption2) {
			return 1;
		}

		NamedEngineOption named1 = (NamedEngineOption) option1;
		NamedEngineOption named2 = (NamedEngineOption) option2;

		int enginesCompare = named1.engineName.compareTo(named2.engineName);
		if (enginesCompare != 0) return enginesCompare;

		int countriesCompare = named1.locale.getDisplayCountry().compareTo(
			named2.locale.getDisplayCountry()
		);
		if (countriesCompare != 0) return countriesCompare;

		return named1.voiceName.compareTo(named2.voiceName);
	}

	@Override
	public int compare(VoiceData o1, VoiceData o2) {
		return compareOptions(o1, o2);
	}
}
