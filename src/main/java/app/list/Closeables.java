package app.list;

import java.io.Closeable;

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
}
