/*
 * Opens a tapped map entry in an external app through the activity's local HTTP server.
 * performAction starts the server with a callback that moves to the UI thread and tries the
 * entry's path and MIME type pairs. Only pairs whose type matches a known ExternalViewer get an
 * HttpdUris URI and an ACTION_VIEW intent, and the first intent an app accepts ends the search. If
 * intents were tried and none started, the server is stopped and a toast is shown.
 */
package org.zenvovel.app.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.bookview.BookView;
import app.bookview.HighlightPlugin;
import list.ExternalViewer;
import app.resources.ids.StringResourceIds;

import entry.Listable;
import entry.MapEntry;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.httpd.HttpdUris;

class ExternalLinkAction extends HighlightPlugin {
    ExternalLinkAction(BookView view) {
        super(view, MapEntry.class);
    }

    private static void openFirstMatch(Listable entry, FBReaderTextActivity activity) {
        // Known viewer names go into a set so each entry's MIME type can be checked with one
        // lookup.
        final Set<String> viewers = new HashSet<>();
        for (ExternalViewer viewer : ExternalViewer.viewers) {
            viewers.add(viewer.toString());
        }
        boolean tried = false;
        final MapEntry mapEntry = (MapEntry) entry;
        // Map keys are paths and values are MIME types; pairs are tried in the map's iteration
        // order.
        for (Object item : mapEntry.values.entrySet()) {
            final Map.Entry valueEntry = (Map.Entry) item;
            final String path = (String) valueEntry.getKey();
            final String mimeType = (String) valueEntry.getValue();
            if (path == null || !viewers.contains(mimeType)) {
                continue;
            }
            final Uri uri = HttpdUris.create(
                    activity.httpdServer,
                    mimeType,
                    path
            );
            // A null URI stops the whole search with the link-unavailable toast, and later pairs
            // are not tried.
            if (uri == null) {
                Toast.makeText(activity, StringResourceIds.linkUnavailable, Toast.LENGTH_LONG).show();
                return;
            }
            tried = true;
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            try {
                activity.startActivityForResult(intent, 31);
                return;
            } catch (ActivityNotFoundException e) {
                continue;
            }
        }
        // If no pair matched at all, nothing is shown and stopHttpServer is not called.
        if (tried) {
            activity.stopHttpServer();
            Toast.makeText(activity, StringResourceIds.noViewerFound, Toast.LENGTH_LONG).show();
        }
    }

    private static void openOnUi(FBReaderTextActivity activity,
                          Listable entry) {
        activity.runOnUiThread(
                () -> openFirstMatch(entry, activity)
        );
    }

    @Override
    protected void performAction(Listable entry, Listable.Group group) {
        final FBReaderTextActivity activity = ((TextWidgetExt) view).getActivity();
        if (activity == null) {
            return;
        }
        activity.startHttpServer(() -> openOnUi(activity, entry));
    }
}
