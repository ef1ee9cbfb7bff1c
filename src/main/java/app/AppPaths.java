package app;

import android.content.Context;

import java.io.File;

import app.storage.FileLocations;

import org.zenvovel.filesystem.FileSource;
import org.zenvovel.filesystem.UriFile;

/**
 * Named folders under the storage dir that FileLocations picks.
 */
public final class AppPaths {
    private static volatile AppPaths instance;
    private final Context appContext;

    private AppPaths(Context context) {
        // Application context, because the single instance outlives any activity passed in.
        appContext = context.getApplicationContext();
    }

    public static AppPaths get(Context context) {
        if (instance == null) {
            instance = new AppPaths(context);
        }
        return instance;
    }

    /**
     * Created if missing.
     */
    public File getDir(String name) {
        final File dir = new File(FileLocations.getInstance(appContext).getStorageDir(), name);
        // Also creates missing parents; an existing dir is left as it is.
        dir.mkdirs();
        return dir;
    }

    /**
     * The "temp" folder as a FileSource. Files imported from content URIs stay here, so it is not
     * under the cache dir.
     */
    public FileSource getTempDir() {
        return (FileSource) UriFile.createFile(appContext, null, getDir("temp").getAbsolutePath());
    }
}
