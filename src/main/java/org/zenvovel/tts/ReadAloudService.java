/*
 * Runs a PremiumTtsPlayer inside a foreground service and reports its status. onCreate enters the
 * foreground with a notification that names no chapter, then builds the player and registers the
 * service as its Event receiver. Bound clients send Messages through the messenger; the
 * main-looper handler passes what and arg1 to the player. Each status bundle is broadcast within
 * the app's own package and also refreshes the notification's chapter. onStopped leaves the
 * foreground and stops the service, and onDestroy releases the player.
 */
package org.zenvovel.tts;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.BroadcastAction;

import org.zenvovel.common.NotificationHelper;
import org.zenvovel.tts.tts.PremiumTtsPlayer;

import readaloud.PlaybackStatus;

/**
 * Runs the read-aloud player in the foreground. Bound clients send the player's commands through
 * the messenger; every status the player reports is broadcast as READ_ALOUD_ON_UPDATE.
 */
public class ReadAloudService extends Service implements TtsPlayerBase.Event {
	/**
	 * One fixed id, so each showForeground call replaces the same notification instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 401;

	private TtsPlayerBase player;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after onDestroy has cleared the player are dropped.
			if (player != null) {
				player.handleMessage(msg.what, msg.arg1);
			}
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		showForeground(null);
		player = new PremiumTtsPlayer(this);
		// Until initialize sets the event, the player's updateState has no one to report to.
		player.initialize(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStateChanged(Bundle state) {
		final Intent intent = new Intent(BroadcastAction.READ_ALOUD_ON_UPDATE.getAction(this));
		// Limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtras(state);
		sendBroadcast(intent);
		// The chapter comes from "keyChapter" and is null when the bundle lacks it, leaving the
		// notification without text.
		showForeground(state.getString("keyChapter"));
	}

	@Override
	public void onStopped() {
		// From API 24 the flag constant is used, before that the boolean; both also remove the
		// notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			stopForeground(STOP_FOREGROUND_REMOVE);
		} else {
			stopForeground(true);
		}
		stopSelf();
	}

	/**
	 * The notification names the chapter being read, when known.
	 */
	private void showForeground(String chapter) {
		final Notification notification = NotificationHelper.create(this, "readAloud", "readAloud", PlaybackStatus.readAloud)
				.setContentTitle(getString(PlaybackStatus.readAloud))
				.setContentText(chapter)
				.setOngoing(true)
				.build();
		// From API 29 the foreground service is declared as media playback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
		} else {
			startForeground(NOTIFICATION_ID, notification);
		}
	}
}
