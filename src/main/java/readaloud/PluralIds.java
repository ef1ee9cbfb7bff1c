package readaloud;

import org.zenvovel.R;

// Plurals of the read-aloud panel.
public abstract class PluralIds {
    /**
     * The sleep timer's "%d minutes"; the panel puts its own field in place of %d.
     */
    public static int minutes = R.plurals.tts_minutes;
}
