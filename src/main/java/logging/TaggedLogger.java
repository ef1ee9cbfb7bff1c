/*
 * Wraps android.util.Log for one tag, prefixing each message with a bracketed, comma-joined list
 * of names and formatting arguments with Locale.US. The lowest loggable priority is read once in
 * the constructor, so debug output follows the tag's level at construction time, while error calls
 * Log.e with no level test.
 */
package logging;

import logs.LogHelper;

import android.util.Log;

import java.util.Locale;

public class TaggedLogger {
    private final int level;
    private final String tag;
    private final LogHelper tagHelper;
    private final String prefix;
 
    public TaggedLogger(String tag, String... names) {
        int count = names.length;
 
        String prefixtail;
        if (count == 0) {
            prefixtail = "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');
 
            for (int i = 0; i < count;  i++) {
                String name = names[i];
                // A comma goes in only once something follows the bracket, so ["a","b"] gives
                // "[a,b] " and ["","b"] gives "[b] ".
                if (builder.length() > 1) builder.append(",");
                builder.append(name);
            }
 
            builder.append("] ");
            prefixtail = builder.toString();
        }
 
        prefix = prefixtail;
        this.tag = tag;
        tagHelper = new LogHelper(tag);
 
        // lowest priority that is loggable for the tag, 8 when none is
        int i;
        for (i = Log.VERBOSE; i <= Log.ASSERT && !android.util.Log.isLoggable(tag, i); i = i + 1) {}
 
        level = i;
    }
 
    public boolean isLoggable(int priority) {
        // For example, a level of 3 (DEBUG) makes DEBUG and higher loggable, while 8 makes nothing
        // loggable.
        return level <= priority;
    }
 
    public void error(String message, Object... args) {
        android.util.Log.e(tag, formatMessage(message, args));
    }
 
    public void debug(String message, Object... args) {
        if (isLoggable(android.util.Log.DEBUG)) android.util.Log.d(tag, formatMessage(message, args));
    }

    protected String formatMessage(String message, Object... args) {
        if (args != null && args.length > 0) {
            // Without arguments the message is used as is, so a lone % needs no escaping.
            message = String.format(Locale.US, message, args);
        }
 
        return prefix.concat(message);
    }
}
