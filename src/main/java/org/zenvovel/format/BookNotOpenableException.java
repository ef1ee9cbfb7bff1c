package org.zenvovel.format;

/**
 * The format is known, but this file cannot be opened.
 */
public class BookNotOpenableException extends BookException {
    /**
     * Catch BookException to handle this and format errors alike.
     */
    public BookNotOpenableException(String message) {
        super(message);
    }
}
