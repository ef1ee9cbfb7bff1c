package org.zenvovel.format;

/**
 * A book that cannot be read or opened; the message is shown to the user.
 */
public class BookException extends Exception {
    /**
     * The message reaches the user as given.
     */
    public BookException(String message) {
        super(message);
    }
}
