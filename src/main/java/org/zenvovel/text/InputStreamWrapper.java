/*
 * Opens a byte stream for a file name and offers read, skip and close that return codes instead of
 * throwing; any open or I/O failure nulls the stream, after which failed() is true and calls
 * return -1.
 */
package org.zenvovel.text;

import android.content.Context;

import androidx.annotation.Keep;

import java.io.FileInputStream;
import java.io.InputStream;

import org.zenvovel.filesystem.ZLFile;

import ra.l_2;

@Keep
public final class InputStreamWrapper {
	private volatile InputStream stream;

	public InputStreamWrapper(Context context, String fileName) {
		try {
			// A null or empty name gives a failed wrapper.
			if (fileName == null || "".equals(fileName)) {
				stream = null;
			} else if (fileName.startsWith("/")) {
				stream = new FileInputStream(fileName);
			} else {
				final ZLFile zlFile = ZLFile.createFileByPath(context, fileName);
				stream = zlFile.getInputStream();
			}
		} catch (Throwable t) {
			stream = null;
		}
	}

	public void close() {
		l_2.a(stream);
		// Nulling after closing makes later reads and skips return -1.
		stream = null;
	}

	public boolean failed() {
		return stream == null;
	}

	public int read(byte[] b, int off, int len) {
		if (failed()) {
			return -1;
		}
		try {
			// Math.max turns end-of-stream (-1) into 0, so -1 only signals failure.
			return Math.max(stream.read(b, off, len), 0);
		} catch (Throwable t) {
			close();
			return -1;
		}
	}

	public long skip(long n) {
		if (failed()) {
			return -1;
		}
		try {
			return stream.skip(n);
		} catch (Throwable t) {
			close();
			return -1;
		}
	}
}
