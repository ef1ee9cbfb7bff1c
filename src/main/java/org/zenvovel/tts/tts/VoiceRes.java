/*
 * Copies the voice choice screen's resource ids from R into static int fields, so callers reach
 * them through this class.
 */
package org.zenvovel.tts.tts;

import org.zenvovel.R;

// Resources of the voice choice screen.
public abstract class VoiceRes {
    public static int tts_select_voice_title = R.string.tts_select_voice_title;
    public static int tts_language = R.string.tts_language;
    public static int tts_voice = R.string.tts_voice;
    public static int tts_system_settings = R.string.tts_system_settings;
    public static int tts_system_settings_summary = R.string.tts_system_settings_summary;
    /**
     * Sample phrases, each "language|phrase".
     */
    public static int tts_sample_phrases = R.array.tts_sample_phrases;
    /**
     * A drawable id, unlike the strings above: the icon of the button that plays a sample phrase.
     */
    public static int tts_play_sample = R.drawable.ic_tts_play_sample;
    /**
     * A colour resource id, not a string.
     */
    public static int text_primary = R.color.tts_text_primary;
}
