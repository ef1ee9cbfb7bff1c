/*
 * Adds an engine label and a voice name to VoiceData, and shortens the label for display.
 */
package tts;

import java.util.Locale;

abstract class NamedEngineOption extends VoiceData {
	final String engineName;
	final String voiceName;

	NamedEngineOption(String packageName, Locale locale, String engineName, String voiceName) {
		super(locale, packageName);
		this.engineName = engineName;
		this.voiceName = voiceName;
	}

	String shortEngineName() {
		// Keeps the first whitespace-separated word; for example, "Sample Speech Engine" gives
		// "Sample".
		return engineName.split("\\s+")[0];
	}
}
