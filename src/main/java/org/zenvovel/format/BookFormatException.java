package org.zenvovel.format;

/**
 * The file's format is unknown or its content does not follow it.
 */
public class BookFormatException extends BookException {
    /**
     * For unknown formats and broken content. Catch BookException to handle every case.
     */
    public BookFormatException(String message) {
        super(message);
    }
}
