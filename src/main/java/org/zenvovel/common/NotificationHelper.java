/*
 * Returns a notification builder set to the given channel and group with the system sync icon. On
 * Android O and later it first registers the channel under its localized name at default
 * importance.
 */
package org.zenvovel.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds notifications on the app's channels, making each channel the first time it is used.
 */
public abstract class NotificationHelper {
    public static NotificationCompat.Builder create(Context context, String group, String channelId, int channelNameRes) {
        // Channels exist only from API 26, so older versions skip registration and the builder
        // just carries the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This runs on every call, because registering a channel id that already exists does
            // not fail.
            manager.createNotificationChannel(new NotificationChannel(
                    channelId, context.getString(channelNameRes), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setGroup(group);
    }
}
