/*
 * Opens a ParcelFileDescriptor from a FileSource and owns it for use in try-with-resources, where
 * close releases it quietly.
 */
package pdf;

import android.os.ParcelFileDescriptor;

import app.list.Closeables;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.zenvovel.filesystem.FileSource;

public class PdfFileHandle implements Closeable {
	private final ParcelFileDescriptor descriptor;

	public PdfFileHandle(FileSource fileSource) throws FileNotFoundException {
		ParcelFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = fileSource.openFileDescriptor();
		} catch (IOException e) {
			Closeables.closeQuietly(fileDescriptor);
			throw e;
		}
		// The descriptor is assigned only after openFileDescriptor returned without throwing.
		descriptor = fileDescriptor;
	}

	public ParcelFileDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public void close() {
		Closeables.closeQuietly(descriptor);
	}
}
