package app.list;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Closeables {
    /**
     * Null is ignored, and so is any failure while closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Copies the file into the directory under the name, or under its own name when the name is
     * null. Gives the copy, or null when the copy fails.
     */
    public static File copyToDirectory(File file, File directory, String name) {
        final File copy = new File(directory, name != null ? name : file.getName());
        // An existing file with that name in the directory is overwritten. Both streams close on
        // success and on failure.
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            final byte[] buffer = new byte[8192];
            int count;
            // read gives -1 at the end of the file, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return copy;
        } catch (IOException e) {
            // A partly written copy is not left behind.
            copy.delete();
            return null;
        }
    }
}
