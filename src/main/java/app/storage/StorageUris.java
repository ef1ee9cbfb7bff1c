package app.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;

public abstract class StorageUris {
    /**
     * Document URIs are built from this prefix, a volume id such as primary, FOLDER_SUFFIX and
     * then the encoded relative path.
     */
    private static final String FOLDER_SCHEME = "content://com.android.externalstorage.documents/document/";
    private static final String FOLDER_SUFFIX = ":";

    private static Uri resolveStoragePath(String path, File storageDir, String documentPrefix) {
        // Tries both getPath and getAbsolutePath as the prefix, so either spelling of the storage
        // directory matches.
        Uri doc = resolveWithPrefix(path, storageDir.getPath() + "/", documentPrefix);
        if (doc != null) {
            return doc;
        }
        return resolveWithPrefix(path, storageDir.getAbsolutePath() + "/", documentPrefix);
    }

    private static Uri resolveWithPrefix(String path, String pathPrefix, String documentPrefix) {
        if (path.startsWith(pathPrefix)) {
            String relativePath = path.substring(pathPrefix.length());
            // The directory itself gives an empty relative path, which yields null rather than a
            // root document.
            if (relativePath.length() > 0) {
                try {
                    // Uri.encode also escapes slashes, so Books/a.epub becomes
                    // primary:Books%2Fa.epub after the prefix.
                    return Uri.parse(documentPrefix + Uri.encode(relativePath));
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static Uri toFileUri(Context context, String str) {
        if (str == null) {
            return null;
        }
        // With the content scheme off, the path simply becomes a file URI, with no prefix check.
        if (!ContentSchemeSupport.isContentSchemeUsed(context)) {
            return Uri.fromFile(new File(str));
        }
        Uri primary = resolveStoragePath(str, Environment.getExternalStorageDirectory(), FOLDER_SCHEME + "primary" + FOLDER_SUFFIX);
        if (primary != null) {
            return primary;
        }
        if (!str.startsWith("/storage/")) {
            return null;
        }
        // For example /storage/vol1/x splits into "", storage, vol1, x; index 2 is the volume id,
        // and more than three parts ensures something follows it.
        String[] path = str.split("/");
        if (path.length > 3 && path[2].length() > 0) {
            String device = path[2];
            return resolveWithPrefix(str, "/storage/" + device + "/", FOLDER_SCHEME + device + FOLDER_SUFFIX);
        }
        return null;
    }

    public static Uri toDocumentUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (!"file".equals(scheme)) {
            // Non-file URIs are treated as archive entries: the container is converted recursively
            // and re-encoded as the authority, while other schemes have no wrapped URI and give
            // null.
            Uri parent = toDocumentUri(context, Paths.getWrappedUri(uri));
            if (parent == null) {
                return null;
            }
            try {
                return uri.buildUpon().authority(Uri.encode(parent.toString())).build();
            } catch (Exception exception) {
                return null;
            }
        }
        // Without the content scheme this stays a file URI, for which getDocumentId below throws,
        // so the method ends with null.
        Uri fileUri = toFileUri(context, uri.getPath());
        if (fileUri == null) {
            return null;
        }
        // The first books root that contains the document wins; a failed build moves on to the
        // next root.
        for (Uri rootUri : FileLocations.getInstance(context).getBooksUris()) {
            if (Paths.isSameOrUnder(fileUri, rootUri, true)) {
                try {
                    // Keeps the document id but attaches it to the granted tree, for example id
                    // primary:Books/a.epub under the tree for primary:Books.
                    return DocumentsContract.buildDocumentUriUsingTree(rootUri, DocumentsContract.getDocumentId(fileUri));
                } catch (Exception e) {
                }
            }
        }
        Uri downloadsRoot = FileLocations.getInstance(context).getDownloadsFolderUri();
        // Reached only when no books root matched; the downloads folder is tried last, and a
        // failure here ends with null.
        if (!(downloadsRoot == null || !Paths.isSameOrUnder(fileUri, downloadsRoot, true))) {
            try {
                return DocumentsContract.buildDocumentUriUsingTree(downloadsRoot, DocumentsContract.getDocumentId(fileUri));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static BooleanOption isDatabaseMigrated(Context context) {
        return ConfigManager.getInstance(context).getBooleanOption("Files", "databaseMigrated", false);
    }

    public static void initFontPaths(Context context) {
        // Runs only while the content scheme is off and no fonts path has been set, so an existing
        // setting is never overwritten.
        if (!ContentSchemeSupport.isContentSchemeUsed(context) && FileLocations.getInstance(context).getFontsPathOption().getValue().isEmpty()) {
            List<String> uris = new ArrayList<>();
            // Converts each entry of the FontPathOption list into a file URI string, skipping any
            // entry that throws.
            for (String str : ConfigManager.getInstance(context).getListOption("Files", "FontPathOption", Collections.emptyList(), "\n").getValue()) {
                try {
                    uris.add(Uri.fromFile(new File(str)).toString());
                } catch (Exception ignored) {
                }
            }
            if (uris.isEmpty()) {
                // When no entry was usable, the default is Fonts under external storage.
                uris.add(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Fonts")).toString());
            }
            FileLocations.getInstance(context).getFontsPathOption().setValue(uris);
        }
    }

    public static Uri getDownloadsDirUri(Context context) {
        // An empty setting skips conversion, and a path that toFileUri cannot map also falls
        // through to the default.
        String str = ConfigManager.getInstance(context).getOption("Files", "DownloadsDirectory", "").getValue();
        Uri uri = null;
        if (!"".equals(str)) {
            uri = toFileUri(context, str);
        }
        if (uri != null) {
            return uri;
        }
        // The default is Books in primary external storage, as a document URI or a file URI to
        // match the scheme setting.
        if (ContentSchemeSupport.isContentSchemeUsed(context)) {
            try {
                return Uri.parse(FOLDER_SCHEME + "primary" + FOLDER_SUFFIX + "Books");
            } catch (Exception exception) {
                return uri;
            }
        } else {
            return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Books"));
        }
    }
}
