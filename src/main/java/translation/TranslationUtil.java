/*
 * Translates text through one of two HTTP translation services and reports the outcome as a
 * notification, falling back to the service's app or website depending on the mode setting.
 * requestTranslation queues work on one shared single-thread executor, so translations run one
 * after another in submission order. translate then truncates the text, checks a per-translator
 * cache, and calls the subclass hooks: buildRequest, then parseResult or readErrorMessage. A
 * shared timer shows a progress notification only if the work is still running 600 ms after it
 * starts. The two subclasses differ in how they build the request, read the JSON reply through
 * getPath, and open their app or website.
 */
package translation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zenvovel.common.NetworkUtil;
import org.zenvovel.util.PackageInfoUtil;

import app.main.MainActivityBase;
import app.main.Notifier;
import app.main.StringRes;
import notification.NotificationBuilder;
import keys.KeyHelper;
import jsonutil.JsonParser;

abstract class TranslationUtil {
    /**
     * Shared by every translator; its lock also orders the delayed progress notification against
     * the final one.
     */
    private static final Timer timer = new Timer();
    /**
     * A single worker thread means a slow request delays every translation queued behind it, from
     * either translator.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    static ExecutorService getExecutor() {
        return executor;
    }

    static Timer getTimer() {
        return timer;
    }

    /**
     * Walks a parsed JSON tree, using String keys as map lookups and Integer keys as list indexes;
     * other key types leave the value unchanged. For example, {"translations", 0, "text"} reads
     * root.translations[0].text. A missing step yields null, and the following step then throws
     * NullPointerException, which translate's catch turns into a failure notification.
     */
    static Object getPath(Object object, Object[] path) {
        for (Object key : path) {
            if (key instanceof String) {
                object = ((Map) object).get(key);
            } else if (key instanceof Integer) {
                object = ((List) object).get((Integer) key);
            }
        }
        return object;
    }

    /**
     * Holds the flow shared by both services; subclasses supply only the service-specific hooks
     * declared at the end.
     */
    private static abstract class AbstractTranslator extends TranslationPlugin.Translator {
        /**
         * Keyed by the truncated source text, and valid only for the language pair stored in
         * lastSource and lastTarget.
         */
        private final Map<String, TranslationResult> cache = new HashMap<>();
        private volatile String lastSource;
        private volatile String lastTarget;

        AbstractTranslator(TranslationPlugin plugin, String name, String title, String server) {
            super(plugin, name, title, server);
        }

        // Reverses the eight characters starting at charStart.
        protected void swapChars(StringBuilder stringBuilder, int charStart) {
            char tmp;
            int l = charStart + 4;
            for (int i = charStart; i < l; i++) {
                // k mirrors i around the centre of the eight-character window: for charStart 65, i
                // runs 65..68 and pairs with k 72..69, so four swaps reverse the whole window.
                int k = ((charStart * 2) + 7) - i;
                tmp = stringBuilder.charAt(k);
                stringBuilder.setCharAt(k, stringBuilder.charAt(i));
                stringBuilder.setCharAt(i, tmp);
            }
        }

        /**
         * When source and target match, no network call or cache access happens: makeResult echoes
         * the text, tagged with the source language.
         */
        private TranslationResult lookupCache(TranslationRequest request) {
            // Nothing to translate when both languages are the same
            if (TranslationRequest.getSource(request).equals(TranslationRequest.getTarget(request))) {
                return makeResult(TranslationRequest.getText(request), TranslationRequest.getSource(request));
            }
            TranslationResult result;
            synchronized (cache) {
                // A change of either language makes every cached entry stale, so the whole cache
                // is dropped rather than keyed by language pair.
                if (!TranslationRequest.getSource(request).equals(lastSource) || !TranslationRequest.getTarget(request).equals(lastTarget)) {
                    lastSource = TranslationRequest.getSource(request);
                    lastTarget = TranslationRequest.getTarget(request);
                    cache.clear();
                }
                // Returns null on a miss, which tells translate to go to the network.
                result = cache.get(TranslationRequest.getText(request));
            }
            return result;
        }

        private void runTranslation(String text, final MainActivityBase activity, final TranslationPlugin.ResultCallback callback) {
            translate(text, activity, callback);
        }

        private void openSiteAction(MainActivityBase activity, TranslationRequest request, String fromLanguage) {
            openInWebsite(activity, request, fromLanguage);
        }

        private void launchAppAction(Activity activity, TranslationRequest request) {
            launchApp(activity, request);
        }

        /**
         * Runs on the executor thread; each outcome (app launch, cached or fresh result, HTTP
         * error, no network, exception) ends in at most one final notification.
         */
        private void translate(final String text, final MainActivityBase activity, final TranslationPlugin.ResultCallback callback) {
            TranslationRequest args = new TranslationRequest(text, settings.sourceLanguageOption.getValue(), settings.targetLanguageOption.getValue());
            // Only the always mode tries the app before the network; if the subclass reports a
            // launch, no request and no notification follow.
            switch (settings.modeOption.getValue()) {
                case always:
                    if (launchApp(activity, args)) {
                        activity.onSettingsChanged();
                        return;
                    }
                    break;
            }
            // Shows a progress notification with a 10-second duration if the translation is still
            // running when the timer fires.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (TranslationUtil.getTimer()) {
                        NotificationBuilder notificationBuilder = Notifier.createBuilder(activity);
                        notificationBuilder.setTitle((String) AbstractTranslator.this.get("title"));
                        notificationBuilder.setDuration(10000);
                        notificationBuilder.setMessageResource(StringRes.translating);
                        notificationBuilder.setShowProgress(true);
                        Notifier.show(activity, notificationBuilder);
                    }
                }
            };
            // Fast translations cancel this task before 600 ms pass, so no progress notification
            // flickers up.
            TranslationUtil.getTimer().schedule(timerTask, 600);
            NotificationBuilder builder = Notifier.createBuilder(activity);
            try {
                // The cache lookup and the request both use the cut-down text, so the cache key
                // matches what was actually sent.
                TranslationRequest truncated = args.truncated();
                TranslationResult result = lookupCache(truncated);
                if (result == null) {
                    if (NetworkUtil.isNetworkAvailable(activity)) {
                        HttpURLConnection connection = buildRequest(activity, truncated);
                        // Codes of 400 and above are read from the error stream, so the service's
                        // own message reaches the user through showError.
                        if (connection.getResponseCode() >= 400) {
                            builder = showError(activity, readErrorMessage(connection.getErrorStream()), args);
                        } else {
                            // Only successful replies are cached; errors are retried on the next
                            // request.
                            result = parseResult(connection.getInputStream());
                            synchronized (cache) {
                                cache.put(TranslationRequest.getText(truncated), result);
                            }
                        }
                    } else {
                        builder = showError(activity, activity.getString(StringRes.no_network), args);
                    }
                }
                if (result != null) {
                    if (callback != null) {
                        callback.onResult(result.text);
                    }
                    // When the text was cut, a fresh builder gets an action that opens the full,
                    // untruncated text on the service's website, in the detected source language.
                    if (!text.equals(TranslationRequest.getText(truncated))) {
                        builder = Notifier.createBuilder(activity);
                        String language = result.language;
                        builder.setAction(StringRes.open_in_browser,
                                () -> openSiteAction(activity, args, language));
                    }
                    builder.setMessage(result.text);
                    // The display duration of the result comes from the millis of the result
                    // option; errors use the error option instead.
                    builder.setDuration(settings.resultOption.getValue().millis);
                }
            } catch (Throwable th) {
                // Any failure, including a null path step in the JSON or a timeout, becomes a
                // generic translation-failed error.
                th.printStackTrace();
                builder = showError(activity, activity.getString(StringRes.translation_failed), args);
            }
            // Under the timer lock, a progress task that has already started finishes showing
            // before the final notification below is shown.
            synchronized (TranslationUtil.getTimer()) {
                timerTask.cancel();
            }
            // builder is null only when showError launched the app instead.
            if (builder != null) {
                builder.setTitle((String) get("title"));
                Notifier.show(activity, builder);
            }
        }

        /**
         * Returns null when the app was launched, so translate shows nothing further.
         */
        private NotificationBuilder showError(final Activity activity, String errorString, TranslationRequest args) {
            NotificationBuilder notificationBuilder;
            // In always and onError modes the app is tried and the notification is only the
            // fallback; in ask mode an open-in-app action is offered, but only when the app is
            // installed.
            switch (settings.modeOption.getValue()) {
                case always:
                case onError:
                    if (launchApp(activity, args)) {
                        return null;
                    }
                    notificationBuilder = Notifier.createBuilder(activity);
                    break;
                case ask:
                    notificationBuilder = Notifier.createBuilder(activity);
                    if (isAppInstalled(activity, args)) {
                        notificationBuilder.setAction(StringRes.open_in_app, () -> {
                            launchAppAction(activity, args);
                        });
                        break;
                    }
                    break;
                default:
                    notificationBuilder = Notifier.createBuilder(activity);
                    break;
            }
            // Error notifications use the error option's duration, separate from the result
            // duration.
            notificationBuilder.setMessage(errorString);
            notificationBuilder.setDuration(settings.errorOption.getValue().millis);
            return notificationBuilder;
        }

        /**
         * The runnable runs synchronously on the caller's thread before the translation is queued,
         * so it takes effect before any result arrives.
         */
        @Override
        final void requestTranslation(final String text, Runnable runnable, final MainActivityBase activity, final TranslationPlugin.ResultCallback callback) {
            if (runnable != null) {
                runnable.run();
            }
            TranslationUtil.getExecutor().execute(() -> {
                AbstractTranslator.this.runTranslation(text, activity, callback);
            });
        }

        /**
         * Must return a connection whose request is already written, because translate reads the
         * response code straight away.
         */
        protected abstract HttpURLConnection buildRequest(Context context, TranslationRequest args) throws IOException;

        protected abstract boolean isAppInstalled(Activity activity, TranslationRequest args);

        /**
         * Returning true means the app handled the request, which stops translate or showError
         * from showing a notification.
         */
        protected abstract boolean launchApp(Activity activity, TranslationRequest args);

        protected abstract TranslationResult makeResult(String text, String language);

        protected abstract void openInWebsite(Activity activity, TranslationRequest args, String fromLanguage);

        /**
         * The returned language is later passed to openInWebsite as the source language.
         */
        protected abstract TranslationResult parseResult(InputStream inputStream);

        protected abstract String readErrorMessage(InputStream inputStream);
    }

    /**
     * Has no companion app, so isAppInstalled and launchApp both return false and every mode falls
     * back to notifications.
     */
    static class DeepLTranslator extends AbstractTranslator {
        DeepLTranslator(TranslationPlugin plugin) {
            super(plugin, "deepl", "DeepL", "https://api.deepl.com");
        }

        @Override
        protected boolean isAppInstalled(Activity activity, TranslationRequest args) {
            return false;
        }

        @Override
        protected TranslationResult makeResult(String text, String language) {
            return new TranslationResult(text, language);
        }

        @Override
        protected String readErrorMessage(InputStream in) {
            // Reads the top-level message field of the JSON error body.
            return (String) TranslationUtil.getPath(JsonParser.parse(new InputStreamReader(in)), new Object[]{"message"});
        }

        @Override
        protected TranslationResult parseResult(InputStream in) {
            // Takes only the first entry of translations; fromHtml yields a styled CharSequence
            // rather than a String.
            Object root = JsonParser.parse(new InputStreamReader(in));
            return new TranslationResult(Html.fromHtml((String) TranslationUtil.getPath(root, new Object[]{"translations", 0, "text"})), (String) TranslationUtil.getPath(root, new Object[]{"translations", 0, "detected_source_language"}));
        }

        @Override
        protected void openInWebsite(Activity activity, TranslationRequest args, String fromLanguage) {
            // Builds a site fragment of the form from/to/encoded-text, with both language codes
            // lower-cased.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.deepl.com/translator#" + fromLanguage.toLowerCase() + "/" + TranslationRequest.getTarget(args).toLowerCase() + "/" + Uri.encode(TranslationRequest.getText(args)))), 23);
        }

        @Override
        protected boolean launchApp(Activity activity, TranslationRequest args) {
            return false;
        }

        @Override
        protected HttpURLConnection buildRequest(Context context, TranslationRequest args) throws IOException {
            // Uses the configured server, so the base URL can be changed in settings.
            HttpURLConnection httpConnection = (HttpURLConnection) new URL(settings.serverOption.getValue() + "/v2/translate").openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setDoOutput(true);
            httpConnection.setRequestProperty("Authorization", "DeepL-Auth-Key " + new KeyHelper("1c4a353e36a661b199a0dce0698fca6644a1c24b544b6ea44f3aadc14abdf34d04de6940").decode(settings.context));
            httpConnection.setRequestProperty("User-Agent", PackageInfoUtil.userAgent(context));
            // Both timeouts are 2.5 seconds, so a stalled connection ends in the failure
            // notification instead of blocking the single executor thread.
            httpConnection.setConnectTimeout(2500);
            httpConnection.setReadTimeout(2500);
            try (OutputStream outputStream = httpConnection.getOutputStream()) {
                // Sends a form-encoded POST body; source_lang is left out for detect so the
                // service detects the language itself.
                String body = "text=" + URLEncoder.encode(TranslationRequest.getText(args), "utf-8") + "&" + "target_lang" + "=" + URLEncoder.encode(TranslationRequest.getTarget(args), "utf-8");
                if (!"detect".equals(TranslationRequest.getSource(args))) {
                    body = body + "&" + "source_lang" + "=" + URLEncoder.encode(TranslationRequest.getSource(args), "utf-8");
                }
                byte[] data = body.getBytes("UTF-8");
                outputStream.write(data, 0, data.length);
            }
            return httpConnection;
        }
    }

    static class GoogleTranslator extends AbstractTranslator {
        private static final List pendingTasks = Collections.synchronizedList(new LinkedList());

        GoogleTranslator(TranslationPlugin plugin) {
            super(plugin, "googleTranslate", "Google Translate", "https://www.googleapis.com");
        }

        /**
         * Returns null on any failure, such as a missing package or a lookup that throws.
         */
        private static String getSignatureHash(Context context, String packageName) {
            try {
                // The first signature is hashed with
                // SHA-1 and formatted as 40 lower-case hex digits, e.g. byte 0x0a becomes "0a".
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(PackageInfoUtil.packageInfo(context, packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
                // Two hex digits per byte, so the 20-byte digest becomes a 40-character string;
                // the & 255 keeps negative bytes from being sign-extended.
                Formatter formatter = new Formatter();
                int length = digest.length;
                for (int i = 0; i < length; i++) {
                    formatter.format("%02x", Integer.valueOf(digest[i] & 255));
                }
                return formatter.toString();
            } catch (Throwable th) {
                return null;
            }
        }

        /**
         * The package lookup is taken to throw when the app is absent, so any Throwable counts as
         * not installed.
         */
        @Override
        protected boolean isAppInstalled(Activity activity, TranslationRequest args) {
            try {
                PackageInfoUtil.packageInfo(activity, "com.google.android.apps.translate", PackageManager.GET_ACTIVITIES);
                return true;
            } catch (Throwable th) {
                return false;
            }
        }

        @Override
        protected TranslationResult makeResult(String text, String language) {
            return new TranslationResult(text, language);
        }

        @Override
        protected String readErrorMessage(InputStream in) {
            // Unlike the other service, the message is nested under error.
            return (String) TranslationUtil.getPath(JsonParser.parse(new InputStreamReader(in)), new Object[]{"error", "message"});
        }

        @Override
        protected TranslationResult parseResult(InputStream in) {
            Object root = JsonParser.parse(new InputStreamReader(in));
            // Reads the first entry under data.translations; fromHtml turns the br tags inserted
            // by buildRequest back into line breaks.
            return new TranslationResult(Html.fromHtml((String) TranslationUtil.getPath(root, new Object[]{"data", "translations", 0, "translatedText"})), (String) TranslationUtil.getPath(root, new Object[]{"data", "translations", 0, "detectedSourceLanguage"}));
        }

        @Override
        protected void openInWebsite(Activity activity, TranslationRequest args, String fromLanguage) {
            // Builds a fragment of the form from|to|encoded-text.
            Uri uri = Uri.parse("https://translate.google.com/#" + fromLanguage + "|" + TranslationRequest.getTarget(args) + "|" + Uri.encode(TranslationRequest.getText(args)));
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Chrome is tried first; if starting it throws, the same URI is opened by any
                // handler.
                intent.setPackage("com.android.chrome");
                activity.startActivityForResult(intent, 23);
            } catch (Exception e) {
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 23);
            }
        }

        /**
         * Always returns true, even after falling back to the website, so in always mode translate
         * never reaches the network.
         */
        @Override
        protected boolean launchApp(Activity activity, TranslationRequest args) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, TranslationRequest.getText(args)).putExtra("to", TranslationRequest.getTarget(args)).setComponent(new ComponentName("com.google.android.apps.translate", "com.google.android.apps.translate.TranslateActivity"));
                // The from extra is left out for detect, so the app picks the source language.
                if (!"detect".equals(TranslationRequest.getSource(args))) {
                    intent.putExtra("from", TranslationRequest.getSource(args));
                }
                activity.startActivityForResult(intent, 23);
            } catch (ActivityNotFoundException e) {
                // Falls back to the website using the requested source language when the app's
                // activity cannot be found.
                openInWebsite(activity, args, TranslationRequest.getSource(args));
            }
            return true;
        }

        /**
         * Sends everything as a GET query string; source is appended only when it is not detect.
         */
        @Override
        protected HttpURLConnection buildRequest(Context context, TranslationRequest args) throws IOException {
            StringBuilder url = new StringBuilder();
            url.append(settings.serverOption.getValue()).append("/language/translate/v2");
            url.append("?key=");
            url.append(URLEncoder.encode(new KeyHelper("6b623dd0a0dec9f98846d5d413b99aa42b0146b85b592fdecbd2b8e99047a8ef07cafdae320d46").decode(context), "utf-8"));
            url.append("&q=");
            // Newlines are turned into HTML line breaks before encoding, so the HTML handling in
            // parseResult can restore them.
            url.append(URLEncoder.encode(TranslationRequest.getText(args).replaceAll("\n", "<br/>"), "utf-8"));
            // Applied after key and q are appended but before source and target, reversing
            // characters 65 to 72 of the URL built so far.
            swapChars(url, 65);
            if (!"detect".equals(TranslationRequest.getSource(args))) {
                url.append("&source=");
                url.append(URLEncoder.encode(TranslationRequest.getSource(args), "utf-8"));
            }
            url.append("&target=").append(URLEncoder.encode(TranslationRequest.getTarget(args), "utf-8"));
            HttpURLConnection httpConnection = (HttpURLConnection) new URL(url.toString()).openConnection();
            String packageName = context.getPackageName();
            // Sends the package name and the signing-certificate hash computed by
            // getSignatureHash.
            httpConnection.setRequestProperty("X-Android-Package", packageName);
            httpConnection.setRequestProperty("X-Android-Cert", getSignatureHash(context, packageName));
            httpConnection.setRequestProperty("User-Agent", PackageInfoUtil.userAgent(context));
            httpConnection.setConnectTimeout(2500);
            httpConnection.setReadTimeout(2500);
            return httpConnection;
        }
    }

    /**
     * text is a CharSequence because parseResult stores the styled output of fromHtml, while
     * makeResult stores the plain String.
     */
    private static class TranslationResult {
        final String language;
        final CharSequence text;

        TranslationResult(CharSequence text, String language) {
            this.text = text;
            this.language = language;
        }
    }

    /**
     * Accessed through the static getters, which read the fields directly.
     */
    private static class TranslationRequest {
        private String source;
        private String target;
        private String text;

        TranslationRequest(String text, String source, String target) {
            this.text = text;
            this.source = source;
            this.target = target;
        }

        static String getSource(TranslationRequest request) {
            return request.source;
        }

        static String getTarget(TranslationRequest request) {
            return request.target;
        }

        static String getText(TranslationRequest request) {
            return request.text;
        }

        // Cuts the text to at most 100 characters, preferably at a line or word break.
        TranslationRequest truncated() {
            if (text.length() <= 100) {
                return this;
            }
            // lastIndexOf with 100 searches backwards from index 100, so each break found lies at
            // 100 or earlier.
            int n = text.lastIndexOf("\n", 100);
            int r = text.lastIndexOf(" ", 100);
            // With no break at all, the text is cut hard at exactly 100 characters.
            if (n == -1 && r == -1) {
                return new TranslationRequest(text.substring(0, 100), source, target);
            }
            // A space wins when it comes after the newline and the newline sits at 80 or earlier;
            // otherwise the cut is at the newline. For example, a newline at 50 and a space at 95
            // cut at 95, while a newline at 90 and a space at 95 cut at 90. With no newline (n =
            // -1), the cut is always at the space.
            return new TranslationRequest(r >= n && n <= 80 ? text.substring(0, r) : text.substring(0, n), source, target);
        }
    }
}
