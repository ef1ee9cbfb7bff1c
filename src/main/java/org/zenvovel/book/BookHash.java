/*
 * Computes a book file's SHA-1 digest as a 40-character lowercase hex string by streaming the file
 * through MessageDigest in 2048-byte chunks. A file with no containing regular file gets
 * EMPTY_HASH instead of a digest. A null file, a read error or a missing algorithm gives null.
 */
package org.zenvovel.book;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import org.zenvovel.filesystem.UriFile;

public abstract class BookHash {
    /**
     * Forty '0' characters, the same length as a hex SHA-1 digest.
     */
    public static final String EMPTY_HASH = String.format("%040d", 0);

    /**
     * @return SHA-1 hash string of the file, or null if everything gone bad.
     */
    public static String computeHash(final UriFile file) {
        String result = null;
        if (file == null)
            return null;

        if (file.containingRegularFile() == null) {
            return EMPTY_HASH;
        }
        try {
            try (InputStream stream = file.openInputStream()) {
				final MessageDigest hash = MessageDigest.getInstance("SHA-1");
				final byte[] buffer = new byte[2048];
				for (int len = stream.read(buffer); len != -1; len = stream.read(buffer)) {
					hash.update(buffer, 0, len);
				}
				Formatter formatter = new Formatter();
				for (byte b : hash.digest()) {
					// Masking with 0xff prints each byte as two hex digits: -1 becomes ff rather
					// than a sign-extended value.
					formatter.format("%02x", b & 0xff);
				}
				result = formatter.toString();
			}
		} catch (IOException | NoSuchAlgorithmException e) {
            result = null;
        }
        return result;
    }
}
