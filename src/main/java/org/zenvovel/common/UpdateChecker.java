/*
 * Fetches update and sale information from a configurable web service and keeps the JSON response
 * both in memory and in a cache file. requestUpdates queues loadUpdates on a single background
 * thread. loadUpdates reuses the file if it was written in the last 8 hours, marking it "cached";
 * otherwise it POSTs device details and stores the reply before passing it to the listener on that
 * thread. getSale, getSaleIcon, getSaleText and getStoreLink read only the stored response and
 * return null when anything is missing or fails.
 */
package org.zenvovel.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.key.KeyBase;
import locale.LocaleResolver;
import app.storage.FileLocations;
import license.LicenseManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.zenvovel.book.HashUtils;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.StringOption;
import org.zenvovel.book.ToStringUtils;
import org.zenvovel.util.PackageInfoUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    private static volatile UpdateChecker instance;
    /**
     * A single thread means queued requests run one after another, so two loadUpdates calls never
     * overlap.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Filled either by readCache from the file or by a successful fetch. It is volatile so readers
     * on other threads see the value the worker thread wrote.
     */
    private volatile JSONObject cachedResponse;
    private final Context appContext;

    private UpdateChecker(@NonNull Context context) {
        // Only the application context is held, so the long-lived singleton does not keep an
        // activity alive.
        this.appContext = context.getApplicationContext();
    }

    private File getCacheFile() {
        File dir = FileLocations.getInstance(appContext).getCacheDir();
        return new File(dir, "update_response.json");
    }

    private JSONObject readCache() {
        // Once the memory copy is set, the file is not read again through this method, so a newer
        // file is ignored until the process restarts.
        if (cachedResponse != null) {
            return cachedResponse;
        }
        File cacheFile = getCacheFile();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile), "utf-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            cachedResponse = new JSONObject(sb.toString());
        } catch (Exception ignore) {}
        return cachedResponse;
    }

    public static UpdateChecker getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context);
        }
        return instance;
    }

    @WorkerThread
    private static void deliver(@NonNull ResponseListener listener, @Nullable JSONObject response) {
        listener.onResponse(response);
    }

    private void loadUpdates(@NonNull ResponseListener listener) {
        File cacheFile = getCacheFile();
        try {
            if (cacheFile.exists()) {
                // the stored response is reused for 8 hours
                long freshSince = System.currentTimeMillis() - 3600 * 8 * 1000;
                if (freshSince <= cacheFile.lastModified()) {
                    JSONObject response = readCache();
                    // If readCache returned null, this put throws; the empty catch then lets
                    // control fall through to a network fetch.
                    response.put("cached", true);
                    listener.onResponse(response);
                    return;
                }
            }
        } catch (Exception ignore) {}

        try {
            // fetchFromServer runs synchronously on this worker thread. Any IOException or
            // JSONException, such as a timeout or an HTTP error status, makes the listener receive
            // null instead.
            fetchFromServer(response -> deliver(listener, response));
        } catch (Exception e) {
            listener.onResponse(null);
            e.printStackTrace();
        }
    }

    private static Date parseDate(String content) throws ParseException {
        try {
            // The XXX pattern parses offsets written with a colon, such as "+02:00". Throwable is
            // caught because platforms that do not know XXX reject the pattern itself.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(content);
        } catch (Throwable ignore) {}
        // Removes the colon from a trailing offset, so "+02:00" becomes "+0200", which the Z
        // pattern accepts. If this parse also fails, the ParseException reaches the caller.
        content = content.replaceAll("([\\+\\-]\\d\\d):(\\d\\d)$", "$1$2");
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(content);
    }

    private void fetchFromServer(@NonNull ResponseListener listener) throws IOException, JSONException {
        URL url = new URL(serviceUrlOption(appContext).getValue());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        // Both timeouts are 2 seconds, which keeps the worker from blocking long; a timeout
        // surfaces as an exception and a null response.
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(2000);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        // Because Accept-Encoding is set explicitly, the response is not decompressed
        // transparently, which is why Content-Encoding is checked before reading.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("Accept-Language",
                LocaleResolver.resolveLocale(appContext, Locale.getDefault()).getLanguage());
        conn.setRequestProperty("User-Agent",
                PackageInfoUtil.userAgent(appContext));
        conn.setDoOutput(true);
        // The request body is a small JSON object: os "android", edition "premium" or "free"
        // according to the license, and package "apk".
        try (OutputStream os = conn.getOutputStream()) {
            JSONObject data = new JSONObject();
            data.put("os", "android");
            data.put("edition",
                    LicenseManager.getInstance(appContext).isPremium()
                            ? "premium" : "free");
            data.put("package", "apk");
            final byte[] input = data.toString().getBytes("utf-8");
            os.write(input, 0, input.length);
        }
        // getInputStream throws for error statuses, so only successful replies are parsed.
        try (InputStream in = conn.getInputStream()) {
            InputStream responseStream = "gzip".equals(conn.getHeaderField("Content-Encoding"))
                    ? new GZIPInputStream(in) : in;
            try (BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "utf-8"))) {
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks; joining the lines without separators still leaves
                // valid JSON.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                final JSONObject response = new JSONObject(sb.toString());
                // The memory copy is updated before the file write, so it is already set even if
                // writeCache throws.
                UpdateChecker.this.cachedResponse = response;
                writeCache(response);
                listener.onResponse(response);
            }
        }
    }

    /**
     * The address of the update service.
     */
    public static StringOption serviceUrlOption(Context context) {
        // Read from the "Network" group under "updateServiceUrl", with the built-in address as the
        // default when nothing is stored.
        return ConfigManager.getInstance(context).getStringOption("Network", "updateServiceUrl", "https://updates.example/service/look_for_updates");
    }

    private void writeCache(JSONObject data) throws IOException {
        File cacheFile = getCacheFile();
        // The whole file is overwritten, and its new modification time restarts the 8-hour reuse
        // window.
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(cacheFile), "utf-8")) {
            osw.write(data.toString());
        }
    }

    public void requestUpdates(@NonNull ResponseListener listener) {
        // Returns at once; the listener is called later on the executor thread, not on the
        // caller's thread.
        executor.execute(() -> loadUpdates(listener));
    }

    @Nullable
    public JSONObject getSale() {
        try {
            JSONObject response = readCache();
            // A missing "sale" object, or a null cache, throws here and ends in the catch,
            // returning null.
            JSONObject saleContent = response.getJSONObject("sale");

            String content = saleContent.getString("start");
            Date startDate = parseDate(content);

            content = saleContent.getString("end");
            Date endDate = parseDate(content);

            // the sale is no longer offered in its last 20 minutes
            Date currentDate = new Date();
            // With a sale from 10:00 to 12:00, it is offered at 11:39 but not at 11:41, because
            // the cut-off is end minus 1,200,000 ms. after() is strict, so the exact start instant
            // is not yet inside the sale.
            if (!currentDate.after(startDate) || currentDate.getTime() > endDate.getTime() - 20 * 60 * 1000) {
                return null;
            }

            return saleContent;
        } catch (Exception ignore) {}
        return null;
    }

    @Nullable
    public Bitmap getSaleIcon(int size) {
        try {
            JSONObject saleContent = getSale();
            // The "icon" field holds Base64 text, which is decoded as a stream straight into the
            // bitmap decoder.
            String content = saleContent.getString("icon");
            try (
                ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes("ASCII"));
                InputStream is = new android.util.Base64InputStream(bais, android.util.Base64.DEFAULT)
            ) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // A size of zero or less keeps the decoded size; a positive size scales to a
                // size×size square without filtering. If decoding yields null, the scale call
                // throws and the method returns null.
                if (size > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
                }
                return bitmap;
            }
        } catch (Exception ignore) {}
        return null;
    }

    @Nullable
    public String getSaleText(String tag) {
        try {
            JSONObject saleContent = getSale();
            // tag selects an entry of the active sale's "texts" object; an unknown tag throws and
            // gives null.
            return saleContent.getJSONObject("texts").getString(tag);
        } catch (Exception ignore) {}
        return null;
    }

    /**
     * A value type whose equality, hash and string form all come from the same title, href and
     * feed triple returned by getValues.
     */
    public static final class StoreLink extends KeyBase {
        @NonNull private final String title;
        @NonNull private final String href;
        @NonNull private final String feed;

        public StoreLink(@NonNull String title, @NonNull String href, @NonNull String feed) {
            this.title = title;
            this.href = href;
            this.feed = feed;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }

            Class<?> objectClass = o.getClass();
            // Only an exact StoreLink class compares equal.
            if (StoreLink.class != objectClass) {
                return false;
            }

            final StoreLink other = (StoreLink) o;
            return Arrays.equals(getValues(), other.getValues());
        }

        private Object[] getValues() {
            return new Object[]{title, href, feed};
        }

        @NonNull
        public String getFeed() {
            return feed;
        }

        @NonNull
        public String getHref() {
            return href;
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtils.hash(StoreLink.class, getValues());
        }

        @Override
        public final String toString() {
            return ToStringUtils.format(getValues(), StoreLink.class, "a;b;c");
        }
    }

    @Nullable
    public StoreLink getStoreLink() {
        try {
            JSONObject response = readCache();
            // optJSONObject gives null when "storeLink" is absent or not an object. optString
            // fills missing fields with "", so a returned link may hold empty strings.
            JSONObject link = response.optJSONObject("storeLink");
            if (link != null) {
                return new StoreLink(
                        link.optString("title"),
                        link.optString("href"),
                        link.optString("feed")
                );
            }
        } catch (Exception ignore) {}
        return null;
    }

    public interface ResponseListener {
        /**
         * Runs on the background worker thread; response is null when the fetch failed.
         */
        @WorkerThread
        void onResponse(@Nullable JSONObject response);
    }
}
