/*
 * Computes a SHA-256 digest of a file's bytes and returns it as uppercase hex, or null when the
 * file is null or opening, reading or hashing fails.
 */
package org.geometerplus.fbreader.plugin.base;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import org.zenvovel.filesystem.UriFile;

abstract class FileHasher {
	public static String computeSha256(UriFile file) {
		if (file == null) {
			return null;
		}
		try (final InputStream stream = file.openInputStream()) {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");

			final byte[] buffer = new byte[2048];
			int got;
			while ((got = stream.read(buffer)) != -1) {
				md.update(buffer, 0, got);
			}

			final Formatter f = new Formatter();
			for (byte b : md.digest()) {
				// Masking yields 0..255, so each byte prints as exactly two digits (byte -1
				// becomes FF), giving 64 characters in all.
				f.format("%02X", b & 0xff);
			}
			return f.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}
