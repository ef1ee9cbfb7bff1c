// Stands in for the online translation services the translators call (DeepL's POST /v2/translate
// and Google Cloud Translation v2's GET /language/translate/v2), which cannot be had here. It
// listens on the loopback address; a translator's "server" setting points at it. It translates
// word by word from the word list below, detects the source language from that list, answers in
// the services' JSON shapes, and answers 400 with the services' error shape when it knows none of
// the words. It does not check the keys.
package translation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A local stand-in for the DeepL and Google translation services.
 */
public final class TranslationServer {
    private static final String[] LANGUAGES = {"en", "de", "fr"};
    // One word a row, in the languages above.
    private static final String[][] WORDS = {
        {"the", "der", "le"}, {"cold", "kalt", "froid"}, {"wind", "Wind", "vent"},
{"snow", "Schnee", "neige"}, {"fell", "fiel", "tomba"},
        {"on", "auf", "sur"}, {"quiet", "ruhig", "calme"}, {"town", "Stadt", "ville"},
        {"chapter", "Kapitel", "chapitre"}, {"one", "eins", "un"}, {"two", "zwei", "deux"},
        {"note", "Anmerkung", "note"}, {"winter", "Winter", "hiver"}, {"tales", "Märchen", "contes"},
        {"boats", "Boote", "bateaux"}, {"water", "Wasser", "eau"}, {"storm", "Sturm", "tempête"},
        {"rain", "Regen", "pluie"}, {"harbour", "Hafen", "port"},
    };
    private static final Pattern WORD = Pattern.compile("\\p{L}+");
    private static String address;

    /**
     * Starts the server once; returns its address, e.g. http://127.0.0.1:41234.
     */
    public static synchronized String start() throws IOException {
        if (address == null) {
            final ServerSocket socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            final Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket client = socket.accept()) {
                        answer(client);
                    } catch (IOException e) {
                        // the client went away
                    }
                }
            }, "translation-server");
            thread.setDaemon(true);
            thread.start();
            address = "http://127.0.0.1:" + socket.getLocalPort();
        }
        return address;
    }

    private static int column(String language) {
        for (int i = 0; i < LANGUAGES.length; ++i) {
            if (LANGUAGES[i].equalsIgnoreCase(language)) {
                return i;
            }
        }
        return -1;
    }

    private static String[] row(String word, int source) {
        for (String[] row : WORDS) {
            for (int i = 0; i < row.length; ++i) {
                if ((source < 0 || source == i) && row[i].equalsIgnoreCase(word)) {
                    return row;
                }
            }
        }
        return null;
    }

    // The language in which most of the text's words are in the list, or -1.
    private static int detect(String text) {
        final int[] counts = new int[LANGUAGES.length];
        for (Matcher m = WORD.matcher(text); m.find(); ) {
            for (int i = 0; i < LANGUAGES.length; ++i) {
                counts[i] += row(m.group(), i) != null ? 1 : 0;
            }
        }
        int best = -1;
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] > 0 && (best < 0 || counts[i] > counts[best])) {
                best = i;
            }
        }
        return best;
    }

    private static void answer(Socket client) throws IOException {
        final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        final String[] request = String.valueOf(in.readLine()).split(" ");
        int length = 0;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        final char[] body = new char[length];
        for (int n = 0, r = 0; n < length && r >= 0; n += r) {
            r = in.read(body, n, length - n);
        }
        final boolean google = request.length > 1 && request[1].startsWith("/language/translate/v2?");
        final Map<String, String> query = new HashMap<>();
        for (String pair : (google ? request[1].substring(request[1].indexOf('?') + 1) : new String(body)).split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        final String text = String.valueOf(query.get(google ? "q" : "text"));
        final int target = column(query.get(google ? "target" : "target_lang"));
        final String sourceName = query.get(google ? "source" : "source_lang");
        final int source = sourceName != null ? column(sourceName) : detect(text);
        final StringBuffer translated = new StringBuffer();
        boolean known = false;
        final Matcher m = WORD.matcher(text);
        while (m.find()) {
            final String[] row = source >= 0 && target >= 0 ? row(m.group(), source) : null;
            known |= row != null;
            m.appendReplacement(translated, Matcher.quoteReplacement(row != null ? row[target] : m.group()));
        }
        m.appendTail(translated);
        final String json;
        if (!known) {
            final String message = JSONObject.quote("No translation for \"" + text + "\"");
            json = google ? "{\"error\":{\"code\":400,\"message\":" + message + "}}" : "{\"message\":" + message + "}";
        } else if (google) {
            json = "{\"data\":{\"translations\":[{\"translatedText\":" + JSONObject.quote(translated.toString())
                    + ",\"detectedSourceLanguage\":\"" + LANGUAGES[source] + "\"}]}}";
        } else {
            json = "{\"translations\":[{\"detected_source_language\":\"" + LANGUAGES[source].toUpperCase(Locale.ROOT)
                    + "\",\"text\":" + JSONObject.quote(translated.toString()) + "}]}";
        }
        final byte[] data = json.getBytes(StandardCharsets.UTF_8);
        final OutputStream out = client.getOutputStream();
        out.write(((known ? "HTTP/1.0 200 OK" : "HTTP/1.0 400 Bad Request") + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }
}
