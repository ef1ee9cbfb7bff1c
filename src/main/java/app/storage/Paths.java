/*
 * Compares and unwraps URIs across the file, asset, content and archive-entry schemes.
 * getWrappedUri peels off one archive layer, and getOutermostUri repeats this until it reaches a
 * URI that is not an archive entry. isSameOrUnder relies on that unwrapping to test containment,
 * comparing paths for file and asset URIs and document ids for content URIs. isInAnyRoot then runs
 * that test against every configured books root.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.zenvovel.filesystem.UriFile;

public abstract class Paths {
    /**
     * Any failure to open the URI gives null instead of a name.
     */
    public static String getFileName(Context context, Uri uri) {
        try {
            return UriFile.createFileByUri(context, uri).getDisplayName();
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * With excludeSelf true, a URI is not counted as under itself. An archive entry is checked
     * through its container with excludeSelf false, so an entry of the root archive counts.
     */
    public static boolean isSameOrUnder(Uri uri, Uri root, boolean excludeSelf) {
        if (uri.equals(root)) {
            return !excludeSelf;
        }

        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        if ("zip-entry".equals(scheme) || "tar-entry".equals(scheme)) {
            return isSameOrUnder(getWrappedUri(uri), root, false);
        }
        if (!scheme.equals(root.getScheme())) {
            return false;
        }
        if (scheme.equals("file") || scheme.equals("asset")) {
            // The trailing slash makes root /a/b match /a/b/c but not /a/bc; the case where uri
            // equals root was handled earlier.
            return uri.getPath().startsWith(root.getPath() + "/");
        }
        if (!scheme.equals("content")) {
            return false;
        }
        String documentId;
        try {
            // Document URIs give their own id, and tree-only URIs throw here and fall back to the
            // tree id; when neither works, the URIs cannot be compared.
            documentId = DocumentsContract.getDocumentId(uri);
        } catch (Exception ignored) {
            try {
                documentId = DocumentsContract.getTreeDocumentId(uri);
            } catch (Exception ignored2) {
                return false;
            }
        }

        try {
            String rootDocumentId;
            try {
                rootDocumentId = DocumentsContract.getDocumentId(root);
            } catch (Exception ignored) {
                rootDocumentId = DocumentsContract.getTreeDocumentId(root);
            }

            if (documentId == null || rootDocumentId == null) {
                return false;
            }
            if (documentId.equals(rootDocumentId)) {
                return !excludeSelf;
            }
            // The same slash rule as for paths: root id primary:Books covers primary:Books/x but
            // not primary:Books2.
            return documentId.startsWith(rootDocumentId + "/");
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isInAnyRoot(Context context, Uri uri) {
        // excludeSelf is true, so a books root itself does not count as being inside a root.
        for (Uri rootUri : FileLocations.getInstance(context).getBooksUris()) {
            if (isSameOrUnder(uri, rootUri, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An archive entry stores its encoded container URI as its authority. Every other scheme, or
     * none, gives null.
     */
    public static Uri getWrappedUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        switch (scheme) {
            case "zip-entry":
            case "tar-entry":
                try {
                    return Uri.parse(Uri.decode(uri.getAuthority()));
                } catch (Throwable any) {
                    return null;
                }
            default:
                return null;
        }
    }

    public static Uri getOutermostUri(Uri uri) {
        Uri wrappedUri;
        while (true) {
            // Each pass removes one archive layer; a URI with no wrapper comes back unchanged.
            wrappedUri = getWrappedUri(uri);
            if (wrappedUri == null) {
                break;
            }
            uri = wrappedUri;
        }
        return uri;
    }
}
