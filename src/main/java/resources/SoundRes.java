package resources;

import org.zenvovel.R;

// Sounds.
public abstract class SoundRes {
    /**
     * Played when reading aloud starts.
     */
    public static int startSound = R.raw.tts_start;
}
