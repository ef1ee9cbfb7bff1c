package org.zenvovel.httpd;

import android.net.Uri;

public final class HttpdUris {
    /**
     * Static helpers only; it is never instantiated.
     */
    private HttpdUris() {
    }

    /**
     * The URI a viewer opens the file at through the server; null without a listening server.
     */
    public static Uri create(HttpdServer server, String mimeType, String path) {
        // Gives null rather than throwing when no server is listening; the server itself builds
        // the uri for a given MIME type and path.
        return server != null ? server.add(mimeType, path) : null;
    }
}
