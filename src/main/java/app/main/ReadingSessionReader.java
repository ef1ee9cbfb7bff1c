/*
 * Reads the start and end reading positions from broadcast intents, and registers and unregisters
 * page broadcast receivers on the stored context. Each position travels as a JSON string extra
 * whose integer fields p, e and c become the three TextPosition arguments in that order.
 */
package app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import app.position.TextPosition;

public class ReadingSessionReader {
    private final Context context;

    public ReadingSessionReader(Context context) {
        this.context = context;
    }

    /**
     * Any failure gives null instead of throwing: a missing extra, malformed JSON, or a field that
     * is absent or not numeric.
     */
    private TextPosition readExtra(Intent intent, String key) {
        try {
            JSONObject json = new JSONObject(intent.getStringExtra(key));
            return new TextPosition(
                    json.getInt("p"),
                    json.getInt("e"),
                    json.getInt("c")
            );
        } catch (Throwable e) {
            return null;
        }
    }

    public TextPosition readEnd(Intent intent) {
        return readExtra(intent, "end");
    }

    /**
     * The receiver is registered as exported, so broadcasts with this action sent by other apps
     * also reach it. Pair each call with unregisterPageReceiver on the same receiver.
     */
    public void registerPageReceiver(BroadcastReceiver receiver) {
        ContextCompat.registerReceiver(
                context,
                receiver,
                new IntentFilter("com.fbreader.PAGE_ACTION"),
                ContextCompat.RECEIVER_EXPORTED
        );
    }

    public TextPosition readStart(Intent intent) {
        return readExtra(intent, "start");
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void unregisterPageReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
