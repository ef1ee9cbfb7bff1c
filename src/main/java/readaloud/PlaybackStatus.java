package readaloud;

import org.zenvovel.R;

// Strings of the read-aloud panel and service: error messages and the notification title.
public abstract class PlaybackStatus {
    /**
     * Resource ids; resolve them with a Context before showing an error or the notification.
     */
    public static int tts_unavailable = R.string.tts_unavailable;
    public static int noBook = R.string.tts_no_book;
    public static int initError = R.string.tts_init_error;
    public static int readAloud = R.string.tts_read_aloud;
}
