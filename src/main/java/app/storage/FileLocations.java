/*
 * Resolves app storage directories and reads the folder lists configured in the "Files" config
 * section, turning newline-separated URI strings into parsed URIs or openable file sources. A
 * single lazily created instance keeps the application context, and every option and directory
 * lookup goes through it. Directory getters create their folders before returning them, preferring
 * external app storage and falling back to internal storage.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.StringOption;
import org.zenvovel.config.StringListOption;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.filesystem.FileSource;

public final class FileLocations {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static volatile FileLocations instance;
    private final Context appContext;

    private FileLocations(Context context) {
        // Keeps the application context rather than the one passed in, so a short-lived caller
        // context is not retained.
        this.appContext = context.getApplicationContext();
    }

    public static FileLocations getInstance(Context context) {
        if (instance == null) {
            instance = new FileLocations(context);
        }
        return instance;
    }

    /**
     * Parses each configured string as a URI and opens it through UriFile; entries that throw, or
     * that are not FileSource instances, are skipped, so an empty result means nothing usable
     * rather than an error.
     */
    private List<FileSource> getLocalFilesFrom(StringListOption stringlistoption) {
        List<FileSource> list = new ArrayList<>();
        Iterator<String> iterator = stringlistoption.getValue().iterator();
        do {
            if (!iterator.hasNext()) {
                return list;
            }
            String s = iterator.next();
            try {
                UriFile urifile = UriFile.createFileByUri(appContext, Uri.parse(s));
                if (urifile instanceof FileSource) {
                    list.add((FileSource) urifile);
                }
            } catch (Exception exception) {
            }
        } while (true);
    }

    /**
     * Unlike getLocalFilesFrom, this keeps every string that parses, without checking that the
     * location can be opened.
     */
    private List<Uri> getUrisFrom(StringListOption stringListOption) {
        List<Uri> children = new ArrayList<>();
        for (String str : stringListOption.getValue()) {
            try {
                children.add(Uri.parse(str));
            } catch (Exception e) {
            }
        }
        return children;
    }

    public List<FileSource> getBooksFiles() {
        return getLocalFilesFrom(getBooksPathOption());
    }

    public StringListOption getBooksPathOption() {
        return ConfigManager.getInstance(appContext).getListOption("Files", "booksPath", Collections.emptyList(), "\n");
    }

    public List<Uri> getBooksUris() {
        return getUrisFrom(getBooksPathOption());
    }

    /**
     * Prefers external app storage; when that is null or cannot be made a directory, it falls back
     * to internal files storage.
     */
    public File getStorageDir() {
        File file = appContext.getExternalFilesDir(null);
        if (file != null) {
            file.mkdirs();
            if (file.exists() && file.isDirectory()) {
                return file;
            }
        }
        File file2 = appContext.getFilesDir();
        file2.mkdirs();
        return file2;
    }

    public FileSource getDownloadsFolderFile() {
        try {
            // A value that fails to parse, open or cast to FileSource yields null rather than an
            // exception.
            return (FileSource) UriFile.createFileByUri(appContext, Uri.parse(getDownloadsFolderOption().getValue()));
        } catch (Exception e) {
            return null;
        }
    }

    public StringOption getDownloadsFolderOption() {
        return ConfigManager.getInstance(appContext).getStringOption("Files", "downloadsFolder", "");
    }

    public Uri getDownloadsFolderUri() {
        try {
            return Uri.parse(getDownloadsFolderOption().getValue());
        } catch (Exception exception) {
            return null;
        }
    }

    public List<FileSource> getFontFiles() {
        return getLocalFilesFrom(getFontsPathOption());
    }

    public StringListOption getFontsPathOption() {
        return ConfigManager.getInstance(appContext).getListOption("Files", "fontsPath", Collections.emptyList(), "\n");
    }

    /**
     * Logs live in internal storage, so the name app gives .../files/logs/app.log.
     */
    public String getLogFilePath(String logName) {
        File logDir = new File(appContext.getFilesDir(), "logs");
        logDir.mkdirs();
        return new File(logDir, logName + ".log").getPath();
    }

    public File getCacheDir() {
        File cacheDir = new File(getStorageDir(), "cache");
        cacheDir.mkdirs();
        return cacheDir;
    }

    /**
     * Stored under the key BooksDirectory, separate from the booksPath list that getBooksUris
     * reads.
     */
    public StringListOption getBooksDirectoryOption() {
        return ConfigManager.getInstance(appContext).getListOption("Files", "BooksDirectory", Collections.emptyList(), "\n");
    }
}
