/*
 * Supplies lists of OpdsItemView for "opds" data requests, cached per parameter map, and fills
 * them from an OPDS feed fetched on a background thread. createItems builds "size" placeholder
 * items, starts loading "src" into them, caches the list and returns a read-only view of it.
 * loadFeed fetches and parses the feed, spreads the entries over the items and redraws the widget.
 * On an exception or an empty feed it schedules the same load 10000 ms later on a shared Timer,
 * repeating until a load yields entries.
 */
package org.zenvovel.app.widget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import feed.FeedLoader;
import feed.FeedParser;
import feed.OpdsEntry;
import network.NetworkLoader;
import network.UrlLoader;
import opds.OpdsSource;
import app.selection.PageLayout;

class OpdsListProvider extends PageLayout {

    /**
     * Retries with the same item list, so later results still land in the list that createItems
     * cached.
     */
    private static class RetryFeedTask extends TimerTask {
        private final OpdsListProvider provider;
        private final String src;
        private final List items;

        public RetryFeedTask(OpdsListProvider provider, String src, List items) {
            this.provider = provider;
            this.src = src;
            this.items = items;
        }

        @Override
        public void run() {
            provider.retryLoad(src, items);
        }
    }

    private static class FeedLoadCallback extends UrlLoader.Callback {
        private final OpdsListProvider provider;
        private final OpdsSource source;
        private final FeedLoader feedLoader;

        public FeedLoadCallback(OpdsListProvider provider, String feedId, boolean isFeedId, OpdsSource source, FeedLoader feedLoader) {
            super(feedId, isFeedId);
            this.provider = provider;
            this.source = source;
            this.feedLoader = feedLoader;
        }

        @Override
        public void onStream(InputStream stream, int status) throws IOException {
            // Parses the response into the FeedLoader that loadFeed reads entries from once load
            // returns.
            new FeedParser(source, feedLoader, false).parse(stream);
        }
    }

    private final TextWidgetExt widget;
    /**
     * Keyed by the parameter map itself, so equal maps share one list of items.
     */
    private final Map cache = new HashMap();
    /**
     * Null when no retry is pending; a successful load cancels the timer and clears this.
     */
    private Timer retryTimer;

    OpdsListProvider(TextWidgetExt widget) {
        super();
        this.widget = widget;
    }

    private void retryLoad(String src, List items) {
        loadFeedAsync(src, items);
    }

    private void loadFeed(OpdsSource source, String src, List items) {
        final FeedLoader feedLoader = new FeedLoader(source, src);

        try {
            new NetworkLoader(widget.getContext()).load(new FeedLoadCallback(this, src, true, source, feedLoader));

            // Entries are read right after load returns, so the feed must be parsed by then.
            if (!feedLoader.getEntries().isEmpty()) {
                if (retryTimer != null) {
                    retryTimer.cancel();
                }
                retryTimer = null;

                final List entries = feedLoader.getEntries();

                // entries are handed out round-robin when there are more items than entries
                int entryIndex = 0;
                for (Object item: items) {
                    final OpdsItemView feedItem = (OpdsItemView) item;
                    // E.g. 5 items and 2 entries get entries 0, 1, 0, 1, 0; the widget cache is
                    // cleared and redrawn once per item.
                    feedItem.setEntry((OpdsEntry) entries.get(entryIndex));
                    entryIndex = (entryIndex + 1) % entries.size();
                    widget.clearCache();
                    widget.redraw();
                }
            } else {
                // An empty feed is thrown so it takes the same retry path as a failed load.
                throw new RuntimeException();
            }
        } catch (Exception e) {
            // The timer is created lazily and reused; each failure adds one run 10000 ms later.
            if (retryTimer == null) {
                retryTimer = new Timer();
            }
            retryTimer.schedule(new RetryFeedTask(this, src, items), 10000);

            e.printStackTrace();
        }
    }

    private void loadFeedAsync(String src, List items) {
        final OpdsSource source = OpdsSource.fromContext(widget.getContext());
        // Each load, including each retry, runs on a new thread.
        new Thread(() -> loadFeed(source, src, items)).start();
    }

    @Override
    synchronized protected List createItems(String data, Map parameters) {
        switch (data) {
            case "opds": {
                List items = (List) cache.get(parameters);
                // A missing or non-numeric "size" or a negative size throws, which returns an
                // empty list and caches nothing, so the next call tries again.
                if (items == null) {
                    try {
                        final int size = Integer.valueOf((String) parameters.get("size"));
                        items = new ArrayList(size);
                        for (int i = 0; i < size; i++) {
                            items.add(new OpdsItemView(widget));
                        }
                        loadFeedAsync((String) parameters.get("src"), items);
                    } catch (Throwable e) {
                        return Collections.emptyList();
                    }
                    cache.put(parameters, items);
                }
                // The list itself is read-only, but the items in it are still filled in later by
                // the loading thread.
                return Collections.unmodifiableList(items);
            }
        }

        return Collections.emptyList();
    }
}
