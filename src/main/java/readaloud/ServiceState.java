package readaloud;

/**
 * The status the read-aloud service reports: an error the user can only close, an error the
 * system TTS settings may fix, or ready.
 */
public enum ServiceState {
    /**
     * ready is the only state that is not an error.
     */
    fatal_error, system_error, ready
}
