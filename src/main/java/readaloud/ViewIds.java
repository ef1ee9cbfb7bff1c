/*
 * Copies the read-aloud panel's view ids from R into static fields, each named as its R.id entry,
 * so a renamed id needs its field renamed too.
 */
package readaloud;

import org.zenvovel.R;

// View ids of the read-aloud panel (org.zenvovel.tts.ReadAloudPanel).
public abstract class ViewIds {
    public static int read_aloud_panel = R.id.read_aloud_panel;
    /**
     * The playback buttons come first: back, forward, play, pause, stop and cancel, then play with
     * the timer.
     */
    public static int back_button = R.id.back_button;
    public static int forward_button = R.id.forward_button;
    public static int play_button = R.id.play_button;
    public static int pause_button = R.id.pause_button;
    public static int stop_button = R.id.stop_button;
    public static int cancel_button = R.id.cancel_button;
    public static int play_with_timer_button = R.id.play_with_timer_button;
    public static int settings_button = R.id.settings_button;
    public static int select_voice_button = R.id.select_voice_button;
    public static int system_settings_button = R.id.system_settings_button;
    /**
     * Show and hide buttons come in pairs, one pair for the details and one for the timer;
     * CollapseClickListener is given a hide and a show details button.
     */
    public static int show_details_button = R.id.show_details_button;
    public static int hide_details_button = R.id.hide_details_button;
    public static int show_timer_button = R.id.show_timer_button;
    public static int hide_timer_button = R.id.hide_timer_button;
    public static int clear_timer_button = R.id.clear_timer_button;
    /**
     * The compact, details, timer and error panels; the error panel has its own message view
     * below.
     */
    public static int compact_panel = R.id.compact_panel;
    public static int details_panel = R.id.details_panel;
    public static int timer_panel = R.id.timer_panel;
    public static int error_panel = R.id.error_panel;
    public static int error_message = R.id.error_message;
    public static int progress = R.id.progress;
    public static int voice = R.id.voice;
    public static int language = R.id.language;
    /**
     * Each slider id is followed by the id of its value view, speed first, then pitch.
     */
    public static int speed_slider = R.id.speed_slider;
    public static int speed_value = R.id.speed_value;
    public static int pitch_slider = R.id.pitch_slider;
    public static int pitch_value = R.id.pitch_value;
    /**
     * Timer controls: the switch, the minutes field with a prefix and a suffix view, and a label;
     * PluralIds.minutes notes that the panel puts its own field in place of %d.
     */
    public static int timer_switch = R.id.timer_switch;
    public static int timer_minutes = R.id.timer_minutes;
    public static int timer_minutes_prefix = R.id.timer_minutes_prefix;
    public static int timer_minutes_suffix = R.id.timer_minutes_suffix;
    public static int timer_label = R.id.timer_label;
}
