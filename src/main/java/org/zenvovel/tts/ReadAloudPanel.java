/*
 * A bottom panel that drives a read-aloud service and shows its state. The static entry points
 * find the panel by id in an activity. showPanel wires the listeners once, then binds or starts
 * the service. Commands go out as Message codes through the Messenger kept on the TtsManager
 * singleton. Status comes back as broadcasts that are posted to the UI thread and applied by
 * applyStatusBundle, which also starts a once-a-second timer refresh. The panel shares
 * TtsManager's messenger, stopTime and state, plus TtsSettings, with other code, and stopReading
 * tears all of it down in a fixed order.
 */
package org.zenvovel.tts;

import readaloud.CollapseClickListener;
import readaloud.PitchSliderListener;
import readaloud.PlaybackStatus;
import readaloud.PluralIds;
import readaloud.ServiceState;
import readaloud.SpeedSliderListener;
import readaloud.ViewIds;

import app.BroadcastAction;
import app.intent.IntentAction;

import animation.AnimationHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import settings.TtsSettings;

import com.google.android.material.slider.Slider;

import app.list.Views;

import java.util.Timer;
import java.util.TimerTask;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookConverters;
import org.zenvovel.tts.tts.SelectVoiceActivity;
import org.zenvovel.tts.tts.TtsManager;
import org.zenvovel.tts.tts.TtsUtils;

/**
 * Implements OnGlobalLayoutListener so that showPanel can register it on the activity content
 * view. onGlobalLayout then keeps the side and bottom margins equal to the system window insets
 * while the panel is shown.
 */
public class ReadAloudPanel extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	public ReadAloudPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Guards setupListeners so listeners are attached only once per instance. Nothing here sets it
	 * back to false.
	 */
	private volatile boolean myStarted = false;
	/**
	 * Set by showPanel, then run once and cleared by stopReading.
	 */
	private volatile Runnable myFinishCallback = null;
	/**
	 * Set by showPanel and read by setupListeners. stopReading reports true on it and then clears
	 * it.
	 */
	private volatile StateCallback myStateCallback = null;
	/**
	 * Created by the first ready status. stopReading cancels it and sets it to null, so the next
	 * ready status creates a new one.
	 */
	private volatile Timer myTimer = null;
	/**
	 * The book from the last status broadcast. selectVoice does nothing while it is null.
	 */
	private volatile Book myBook = null;

	/**
	 * The cast assumes the view with this id is a ReadAloudPanel. The public static methods use
	 * the result without a null check.
	 */
	private static ReadAloudPanel findPanel(View anyView) {
		return (ReadAloudPanel) Views.find(Views.getActivity(anyView), ViewIds.read_aloud_panel);
	}

	/**
	 * On API 30 and later, reads insets from the activity's current window metrics. It falls back
	 * to the view's root insets on older releases or when the platform value or its conversion is
	 * null. Callers must handle a null result, which getRootWindowInsets gives for a detached
	 * view.
	 */
	private static WindowInsetsCompat fetchWindowInsets(View anyView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowInsets platform = Views.getActivity(anyView)
				.getWindowManager()
				.getCurrentWindowMetrics()
				.getWindowInsets();
			if (platform != null) {
				WindowInsetsCompat viaLatest =
					WindowInsetsCompat.toWindowInsetsCompat(platform);
				if (viaLatest != null) return viaLatest;
			}
		}
		return ViewCompat.getRootWindowInsets(anyView);
	}

	/**
	 * Connecting stores a Messenger over the binder on the TtsManager singleton, so
	 * sendCommandWithArg can reach the service, then sends command 0. Disconnecting leaves the
	 * messenger as it is. Only unbindAndUnregister clears it.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
			TtsManager.getInstance(getContext()).messenger = new Messenger(binder);
			sendCommand(0);
		}

		@Override
		public synchronized void onServiceDisconnected(ComponentName name) {
		}
	};

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		private void applyStatus(Bundle extras) {
			applyStatusBundle(extras);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras are taken on the receiving thread and applied through post, so that
			// applyStatusBundle changes views on the panel's UI thread.
			final Bundle extras = intent.getExtras();
			post(() -> applyStatus(extras));
		}
	};

	/**
	 * Static bridges for SpeedSliderListener and PitchSliderListener. A value change only updates
	 * the label; the new value is sent to the service when the touch stops.
	 */
	public static void onPitchSliderChanged(ReadAloudPanel instance, Slider s, float v, boolean fromUser) {
		instance.onPitchSliderValue(s, v, fromUser);
	}

	public static void onSpeedSliderChanged(ReadAloudPanel instance, Slider s, float v, boolean fromUser) {
		instance.onSpeedSliderValue(s, v, fromUser);
	}

	/**
	 * Does nothing when the bundle has no status. Otherwise it replaces myBook on every call and
	 * updates voice and language only when present. fatal_error shows the error panel without the
	 * system settings button; system_error shows it with the button. Other statuses besides ready
	 * only refresh book, voice and language.
	 */
	private void applyStatusBundle(Bundle extras) {
		synchronized (this) {
			final ServiceState status =
				(ServiceState) extras.getSerializable("keyStatus");
			if (status == null) {
				return;
			}

			myBook = BookConverters.deserializeBook(extras.getString("keyBook"));

			String voice = extras.getString("keyVoice");
			if (voice != null) {
				((TextView) Views.find(this, ViewIds.voice)).setText(voice);
			}
			String lang = extras.getString("keyLanguage");
			if (lang != null) {
				((TextView) Views.find(this, ViewIds.language)).setText(lang);
			}

			switch (status) {
				case fatal_error:
					showError(extras.getInt("keyError"), false);
					break;
				case system_error:
					showError(extras.getInt("keyError"), true);
					break;
				// This return leaves the whole method, so with the manager off a ready status
				// neither enables the controls nor starts the timer.
				case ready:
					if (TtsManager.getInstance(getContext()).state ==
						TtsManager.State.off) {
						return;
					}
					TtsSettings s = TtsSettings.getInstance(getContext());
					((Slider) Views.find(this, ViewIds.speed_slider))
						.setValue(s.speechRate.getValue());
					((Slider) Views.find(this, ViewIds.pitch_slider))
						.setValue(s.pitch.getValue());
					// Bundle.getInt gives 0 for a missing key. With both keys missing, 0 < 0
					// disables forward and play.
					int currentPage = extras.getInt("keyPara");
					int pageCount = extras.getInt("keyParaNum");
					setControlsEnabled(true, false);
					setActive(extras.getBoolean("keyActive"));
					synchronized (this) {
						// Only the first ready status after creation, or after stopReading,
						// schedules the task. Later ready statuses reuse the running timer.
						if (myTimer == null) {
							myTimer = new Timer();
							// refreshes the sleep timer countdown once a second
							myTimer.schedule(
								new TimerTask() {
									private void updateTimer() {
										updateTimerText(isReading());
									}

									@Override
									public void run() {
										// Timer tasks run on a background thread, so the update is
										// posted to the panel. isReading is read there when the
										// update runs.
										ReadAloudPanel.this.post(this::updateTimer);
									}
								},
								0L,
								1000L
							);
						}
					}
					Views.find(this, ViewIds.forward_button)
						.setEnabled(currentPage < pageCount);
					Views.find(this, ViewIds.play_button)
						.setEnabled(currentPage < pageCount);
					break;
			}
		}
	}

	private void sendCommand(int command) {
		sendCommandWithArg(command, 0);
	}

	/**
	 * Each wrapper only fixes the message code. None of them checks the panel state first.
	 */
	private void requestForward() {
		sendCommand(1);
	}

	private void requestBack() {
		sendCommand(2);
	}

	private void requestPause() {
		sendCommand(3);
	}

	private void requestSettingsPause() {
		sendCommand(7);
	}

	/**
	 * setActive makes pause_button visible exactly while reading is active.
	 */
	private boolean isReading() {
		// Playback state is read from the UI, not from a field, so it is only as current as the
		// last setActive call.
		return Views.find(this, ViewIds.pause_button).getVisibility() == View.VISIBLE;
	}

	/**
	 * Disables every control, hides the progress view and timer label, and leaves only the error
	 * panel of the three content panels visible. msgRes is a string resource id. enableClose
	 * decides whether the system settings button is shown.
	 */
	private void showError(int msgRes, boolean enableClose) {
		setControlsEnabled(false, false);
		Views.find(this, ViewIds.error_panel)
			.setVisibility(View.VISIBLE);
		Views.find(this, ViewIds.details_panel)
			.setVisibility(View.GONE);
		Views.find(this, ViewIds.timer_panel)
			.setVisibility(View.GONE);
		Views.find(this, ViewIds.compact_panel)
			.setVisibility(View.GONE);
		((TextView) Views.find(this, ViewIds.error_message))
			.setText(msgRes);
		Views.find(this, ViewIds.system_settings_button)
			.setVisibility(enableClose ? View.VISIBLE : View.GONE);
	}

	private void updateTimerText(boolean hideWhenEmpty) {
		TextView timerLabel = (TextView) Views.find(this, ViewIds.timer_label);
		TtsSettings settings = TtsSettings.getInstance(getContext());
		Long timerEnd = TtsManager.getInstance(getContext()).stopTime;
		// -1 marks "no timer". A stopTime already passed also gives a negative value. Example:
		// 95,500 ms left gives 95 s, shown as "1:35".
		long remainingMs =
			(timerEnd != null) ? (timerEnd - System.currentTimeMillis()) : -1;
		if (remainingMs >= 0) {
			long totalSeconds = remainingMs / 1000;
			long minutes = totalSeconds / 60;
			long seconds = totalSeconds % 60;
			timerLabel.setText(String.format("%d:%02d", minutes, seconds));
		} else {
			// With a 20-minute setting and the timer enabled, an idle panel shows "20:00". While
			// reading, or with the timer disabled, the label is blank.
			if (!hideWhenEmpty && settings.sleepTimerEnabled.getBoolean()) {
				timerLabel.setText(String.format("%d:00", settings.sleepTimerMinutes.getValue()));
			} else {
				timerLabel.setText("");
			}
		}
		// Enabled whenever stopTime is set, even after it has passed.
		Views.find(this, ViewIds.clear_timer_button)
			.setEnabled(timerEnd != null);
	}

	private void updatePitchLabel(float value) {
		((TextView) Views.find(this, ViewIds.pitch_value)).setText(
			String.format("%.1f", (value + 100 / 4f) / 100f));
	}

	private void updateSpeedLabel(float value) {
		// Exponential mapping: a slider value of 100 gives 1.0. Each 75 up doubles it, so 175
		// gives 2.0, and each 75 down halves it, so 25 gives 0.5.
		final double factor = Math.pow(
			2.0,
			(value - 100.0) / 75.0
		);
		((TextView) Views.find(this, ViewIds.speed_value))
			.setText(String.format("%.1f", factor));
	}

	/**
	 * The second flag shows the progress view. showPanel passes (false, true), which shows
	 * progress with controls disabled, until a ready status passes (true, false). Stop, cancel and
	 * pause are not in the list, so they stay usable while waiting.
	 */
	private void setControlsEnabled(boolean enabled, boolean hideTimerLabel) {
		for (int id : new int[]{
			ViewIds.play_button, ViewIds.forward_button, ViewIds.back_button,
			ViewIds.show_details_button, ViewIds.hide_details_button, ViewIds.show_timer_button,
			ViewIds.hide_timer_button, ViewIds.settings_button, ViewIds.select_voice_button,
			ViewIds.play_with_timer_button, ViewIds.clear_timer_button,
			ViewIds.speed_slider, ViewIds.pitch_slider, ViewIds.timer_switch, ViewIds.timer_minutes
		}) {
			Views.find(this, id).setEnabled(enabled);
		}
		Views.find(this, ViewIds.timer_label)
			.setVisibility(enabled ? View.VISIBLE : View.GONE);
		Views.find(this, ViewIds.progress)
			.setVisibility(hideTimerLabel ? View.VISIBLE : View.GONE);
	}

	/**
	 * Synchronized and guarded by myStarted, because calling addOnChangeListener and
	 * addTextChangedListener again would stack duplicate listeners. The state callback is captured
	 * now, so a callback passed to a later showPanel call never reaches these listeners. With no
	 * callback, a no-op stands in.
	 */
	private synchronized void setupListeners() {
		if (myStarted) {
			return;
		}
		myStarted = true;
		Views.find(this, ViewIds.settings_button)
			.setOnClickListener(this::onSettingsClick);
		Views.find(this, ViewIds.system_settings_button)
			.setOnClickListener(this::onResetClick);
		Views.find(this, ViewIds.select_voice_button)
			.setOnClickListener(this::onSelectVoiceClick);
		final View hideDetailsButton = Views.find(this, ViewIds.hide_details_button);
		final View showDetailsButton = Views.find(this, ViewIds.show_details_button);
		final View hideTimerButton = Views.find(this, ViewIds.hide_timer_button);
		final View showTimerButton = Views.find(this, ViewIds.show_timer_button);
		final View detailsPanel = Views.find(this, ViewIds.details_panel);
		final View timerPanel = Views.find(this, ViewIds.timer_panel);
		final View compactPanel = Views.find(this, ViewIds.compact_panel);
		final TtsSettings settings = TtsSettings.getInstance(getContext());
		final StateCallback callback =
			(myStateCallback != null) ? myStateCallback : (animating) -> {
			};
		hideDetailsButton.setOnClickListener(new CollapseClickListener(
			callback, detailsPanel, compactPanel, hideDetailsButton, showDetailsButton, settings));
		showDetailsButton.setOnClickListener(v -> showDetailsOf(
			callback, compactPanel, timerPanel, hideTimerButton, showTimerButton, detailsPanel,
			hideDetailsButton, showDetailsButton, settings, v));
		hideTimerButton.setOnClickListener(v -> collapseTimerOf(
			callback, timerPanel, compactPanel, hideTimerButton, showTimerButton, settings, v));
		showTimerButton.setOnClickListener(v -> showTimerOf(
			callback, compactPanel, detailsPanel, hideDetailsButton, showDetailsButton, timerPanel,
			hideTimerButton, showTimerButton, settings, v));
		// Restores the mode that the show and collapse helpers saved; any other value gives the
		// compact layout. In timer mode the show-timer button is INVISIBLE, not GONE, so it keeps
		// its space, as showTimerOf does.
		switch (settings.panelMode.getValue()) {
			case details:
				hideDetailsButton.setVisibility(View.VISIBLE);
				showDetailsButton.setVisibility(View.GONE);
				hideTimerButton.setVisibility(View.GONE);
				showTimerButton.setVisibility(View.VISIBLE);
				compactPanel.setVisibility(View.GONE);
				detailsPanel.setVisibility(View.VISIBLE);
				timerPanel.setVisibility(View.GONE);
				break;
			case timer:
				hideDetailsButton.setVisibility(View.GONE);
				showDetailsButton.setVisibility(View.VISIBLE);
				hideTimerButton.setVisibility(View.VISIBLE);
				showTimerButton.setVisibility(View.INVISIBLE);
				compactPanel.setVisibility(View.GONE);
				detailsPanel.setVisibility(View.GONE);
				timerPanel.setVisibility(View.VISIBLE);
				break;
			default:
				hideDetailsButton.setVisibility(View.GONE);
				showDetailsButton.setVisibility(View.VISIBLE);
				hideTimerButton.setVisibility(View.GONE);
				showTimerButton.setVisibility(View.VISIBLE);
				compactPanel.setVisibility(View.VISIBLE);
				detailsPanel.setVisibility(View.GONE);
				timerPanel.setVisibility(View.GONE);
				break;
		}
		Views.find(this, ViewIds.back_button)
			.setOnClickListener(this::onBackClick);
		Views.find(this, ViewIds.forward_button)
			.setOnClickListener(this::onForwardClick);
		Views.find(this, ViewIds.stop_button)
			.setOnClickListener(this::onStopClick);
		Views.find(this, ViewIds.cancel_button)
			.setOnClickListener(this::onCancelClick);
		Views.find(this, ViewIds.pause_button)
			.setOnClickListener(this::onPauseClick);
		Views.find(this, ViewIds.play_button)
			.setOnClickListener(v -> onTimerClick(settings, v));
		Views.find(this, ViewIds.play_with_timer_button)
			.setOnClickListener(this::onStartTimerClick);
		Views.find(this, ViewIds.clear_timer_button)
			.setOnClickListener(this::onClearTimerClick);
		final SwitchCompat sw = (SwitchCompat) Views.find(this, ViewIds.timer_switch);
		// Set before the click listener exists. A click listener does not fire on setChecked, so
		// only user clicks write the setting.
		sw.setChecked(settings.sleepTimerEnabled.getBoolean());
		sw.setOnClickListener(v -> onSwitchToggled(settings, sw, v));
		final EditText minutesEdit = (EditText) Views.find(this, ViewIds.timer_minutes);
		minutesEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString();
				int minutes;
				try {
					minutes = Integer.parseInt(input);
				} catch (Throwable ignored) {
					minutes = 0;
				}
				if (minutes > 0) {
					settings.sleepTimerMinutes.setValue(minutes);
					final String fullText =
						getResources().getQuantityString(PluralIds.minutes, minutes);
					// Splits the plural string around its placeholder. "%d minutes" gives ["", "
					// minutes"], so the prefix is empty and the suffix is "minutes". "minutes %d"
					// gives only one part, because trailing empty strings are dropped, so the
					// labels stay unchanged.
					final String[] parts = fullText.split("%d");
					if (parts.length == 2) {
						((TextView) Views.find(ReadAloudPanel.this, ViewIds.timer_minutes_prefix))
							.setText(parts[0].trim());
						((TextView) Views.find(ReadAloudPanel.this, ViewIds.timer_minutes_suffix))
							.setText(parts[1].trim());
					}
				} else {
					minutesEdit.setHint(String.valueOf(settings.sleepTimerMinutes.getValue()));
				}
				updateTimerText(isReading());
			}
		});
		// Set after the watcher is added, so the watcher runs once at setup and fills the prefix,
		// suffix and timer text.
		minutesEdit.setText(String.valueOf(settings.sleepTimerMinutes.getValue()));
		final Slider speedSlider = (Slider) Views.find(this, ViewIds.speed_slider);
		// The label starts from the stored rate. The slider's own value is loaded when a ready
		// status arrives.
		updateSpeedLabel(settings.speechRate.getValue());
		speedSlider.addOnChangeListener(
			new SpeedSliderListener(ReadAloudPanel.this)
		);
		// Touching pauses through the settings pause command. Releasing sends the rounded value
		// once, so the service is not updated during the drag.
		speedSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
			public void onTouchStart(Slider s) {
				requestSettingsPause();
			}

			public void onTouchStop(Slider s) {
				setSpeechRate(Math.round(s.getValue()));
			}

			@Override
			public void onStartTrackingTouch(Slider slider) {
				onTouchStart(slider);
			}

			@Override
			public void onStopTrackingTouch(Slider slider) {
				onTouchStop(slider);
			}
		});
		final Slider pitchSlider = (Slider) Views.find(this, ViewIds.pitch_slider);
		// Same flow as speed: the label follows the drag, and the rounded pitch is sent on
		// release.
		updatePitchLabel(settings.pitch.getValue());
		pitchSlider.addOnChangeListener(
			new PitchSliderListener(ReadAloudPanel.this)
		);
		pitchSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
			public void onTouchStart(Slider s) {
				requestSettingsPause();
			}

			public void onTouchStop(Slider s) {
				setPitch(Math.round(s.getValue()));
			}

			@Override
			public void onStartTrackingTouch(Slider slider) {
				onTouchStart(slider);
			}

			@Override
			public void onStopTrackingTouch(Slider slider) {
				onTouchStop(slider);
			}
		});
		((TextView) Views.find(this, ViewIds.language)).setText("");
		((TextView) Views.find(this, ViewIds.voice)).setText("");
	}

	/**
	 * With restart, the stop time becomes now plus the set minutes; 15 minutes adds 900,000 ms.
	 * Command 4 is sent either way, so without restart any existing stopTime is kept.
	 */
	private void setSleepTimer(boolean restart) {
		if (restart) {
			int minutes = TtsSettings.getInstance(getContext()).sleepTimerMinutes.getValue();
			TtsManager.getInstance(getContext()).stopTime =
				System.currentTimeMillis() + minutes * 60000;
		}
		sendCommand(4);
	}

	/**
	 * The callback gets true before the animation and false when it ends. The mode is saved at
	 * once, and the compact panel appears only after the collapse finishes.
	 */
	private static void collapseDetailsOf(
		StateCallback callback,
		View detailsPanel,
		View compactPanel,
		View hideDetailsButton,
		View showDetailsButton,
		TtsSettings settings,
		View clickedView
	) {
		callback.onStateChanged(true);
		AnimationHelper.collapse(detailsPanel, false, () -> {
			compactPanel.setVisibility(View.VISIBLE);
			hideDetailsButton.setVisibility(View.GONE);
			showDetailsButton.setVisibility(View.VISIBLE);
			callback.onStateChanged(false);
		});
		settings.panelMode.setValue(TtsSettings.PanelMode.none);
	}

	/**
	 * Mirrors collapseDetailsOf for the timer panel and also saves mode none.
	 */
	private static void collapseTimerOf(
		StateCallback callback,
		View timerPanel,
		View compactPanel,
		View hideTimerButton,
		View showTimerButton,
		TtsSettings settings,
		View clickedView
	) {
		callback.onStateChanged(true);
		AnimationHelper.collapse(timerPanel, false, () -> {
			compactPanel.setVisibility(View.VISIBLE);
			hideTimerButton.setVisibility(View.GONE);
			showTimerButton.setVisibility(View.VISIBLE);
			callback.onStateChanged(false);
		});
		settings.panelMode.setValue(TtsSettings.PanelMode.none);
	}

	/**
	 * Compact and details panels are hidden without animation, so switching from details to timer
	 * does not animate the details away. The buttons swap only after the expand ends.
	 */
	private static void showTimerOf(
		StateCallback callback,
		View compactPanel,
		View detailsPanel,
		View hideDetailsButton,
		View showDetailsButton,
		View timerPanel,
		View hideTimerButton,
		View showTimerButton,
		TtsSettings settings,
		View clickedView
	) {
		callback.onStateChanged(true);
		compactPanel.setVisibility(View.GONE);
		detailsPanel.setVisibility(View.GONE);
		hideDetailsButton.setVisibility(View.GONE);
		showDetailsButton.setVisibility(View.VISIBLE);
		AnimationHelper.expand(timerPanel, true, () -> {
			hideTimerButton.setVisibility(View.VISIBLE);
			showTimerButton.setVisibility(View.INVISIBLE);
			callback.onStateChanged(false);
		});
		settings.panelMode.setValue(TtsSettings.PanelMode.timer);
	}

	/**
	 * Mirror of showTimerOf: the timer panel is hidden at once and the details panel expands.
	 */
	private static void showDetailsOf(
		StateCallback callback,
		View compactPanel,
		View timerPanel,
		View hideTimerButton,
		View showTimerButton,
		View detailsPanel,
		View hideDetailsButton,
		View showDetailsButton,
		TtsSettings settings,
		View clickedView
	) {
		callback.onStateChanged(true);
		compactPanel.setVisibility(View.GONE);
		timerPanel.setVisibility(View.GONE);
		hideTimerButton.setVisibility(View.GONE);
		showTimerButton.setVisibility(View.VISIBLE);
		AnimationHelper.expand(detailsPanel, true, () -> {
			hideDetailsButton.setVisibility(View.VISIBLE);
			showDetailsButton.setVisibility(View.GONE);
			callback.onStateChanged(false);
		});
		settings.panelMode.setValue(TtsSettings.PanelMode.details);
	}

	/**
	 * Only a visible panel registers on the application context and asks for status with command
	 * 0. A hidden panel is left untouched.
	 */
	public static void attachToView(View anchor) {
		ReadAloudPanel instance = findPanel(anchor);
		if (instance.getVisibility() == View.VISIBLE) {
			Context appContext = instance.getContext().getApplicationContext();
			appContext.registerReceiver(
				instance.updateReceiver,
				BroadcastAction.READ_ALOUD_ON_UPDATE.createFilter(appContext),
				Context.RECEIVER_NOT_EXPORTED
			);
			instance.sendCommand(0);
		}
	}

	/**
	 * Only unregisters. The service binding and timer are left as they are, and a receiver that is
	 * not registered is ignored.
	 */
	public static void detachFromView(View anchor) {
		findPanel(anchor).unregisterUpdateReceiver();
	}

	/**
	 * Maps the request codes used by openPreferences (401) and selectVoice (402) to commands 8 and
	 * 101. Result code and data are not read. Returns false for codes it does not handle.
	 */
	public static boolean handleActivityResult(
		View anchor, int reqCode, int resultCode, Intent data
	) {
		ReadAloudPanel instance = findPanel(anchor);
		switch (reqCode) {
			case 401:
				instance.sendCommand(8);
				return true;
			case 402:
				instance.sendCommand(101);
				return true;
			default:
				return false;
		}
	}

	private void onBackClick(View v) {
		requestBack();
	}

	private void onForwardClick(View v) {
		requestForward();
	}

	private void onStopClick(View v) {
		stopReading();
	}

	private void onCancelClick(View v) {
		stopReading();
	}

	private void onPauseClick(View v) {
		requestPause();
	}

	/**
	 * Restarts only when the sleep timer is enabled and no stop time is set or it has passed.
	 * Example: with 3 minutes left, the countdown is kept and only command 4 is sent.
	 */
	private void onTimerClick(TtsSettings s, View v) {
		Long timerEnd = TtsManager.getInstance(getContext()).stopTime;
		setSleepTimer(
			s.sleepTimerEnabled.getBoolean() && (timerEnd == null || timerEnd < System.currentTimeMillis())
		);
	}

	private void onSettingsClick(View v) {
		openPreferences();
	}

	private void onStartTimerClick(View v) {
		setSleepTimer(true);
	}

	/**
	 * Pauses first when reading. updateTimerText(false) then shows the configured minutes if the
	 * timer is enabled.
	 */
	private void onClearTimerClick(View v) {
		if (isReading()) {
			requestPause();
		}
		TtsManager.getInstance(getContext()).stopTime = null;
		updateTimerText(false);
	}

	private void onSwitchToggled(TtsSettings settings, SwitchCompat compat, View v) {
		settings.sleepTimerEnabled.setBoolean(compat.isChecked());
		updateTimerText(isReading());
	}

	private void onPitchSliderValue(Slider s, float value, boolean fromUser) {
		updatePitchLabel(value);
	}

	private void onSpeedSliderValue(Slider s, float value, boolean fromUser) {
		updateSpeedLabel(value);
	}

	/**
	 * Opens the system TTS settings and then stops reading, which closes the panel and unbinds.
	 */
	private void onResetClick(View v) {
		TtsUtils.openTtsSettings(Views.getActivity(ReadAloudPanel.this));
		stopReading();
	}

	private void onSelectVoiceClick(View v) {
		selectVoice();
	}

	/**
	 * The settings pause is sent before launching. A failed launch is ignored and the pause stays
	 * in effect. The result comes back through handleActivityResult with code 402.
	 */
	private void selectVoice() {
		Book book = myBook;
		if (book == null) return;
		requestSettingsPause();
		try {
			Activity activity = Views.getActivity(this);
			Intent intent = new Intent(activity, SelectVoiceActivity.class);
			intent.putExtra("keyBook", BookConverters.serializeBook(book));
			activity.startActivityForResult(intent, 402);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Same order as selectVoice: pause, then launch with code 401, swallowing launch failures.
	 */
	private void openPreferences() {
		requestSettingsPause();
		final Intent intent = IntentAction.PREFERENCES.createIntent(getContext());
		intent.putExtra("open_screen", "tts");
		try {
			Views.getActivity(this).startActivityForResult(intent, 401);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * The value travels in arg1 under code 103; setSpeechRate uses 102.
	 */
	private void setPitch(int value) {
		sendCommandWithArg(103, value);
	}

	private void setSpeechRate(int value) {
		sendCommandWithArg(102, value);
	}

	/**
	 * Swaps play and pause, and disables play-with-timer while active. updateTimerText(active)
	 * blanks an empty timer label while reading.
	 */
	private void setActive(boolean active) {
		Views.find(this, ViewIds.play_button).setVisibility(active ? View.GONE : View.VISIBLE);
		Views.find(this, ViewIds.play_with_timer_button).setEnabled(!active);
		Views.find(this, ViewIds.pause_button).setVisibility(active ? View.VISIBLE : View.GONE);
		updateTimerText(active);
		// TtsManager state is written only by a visible panel. A ready status returns early while
		// this state is off.
		if (getVisibility() == View.VISIBLE) {
			TtsManager.getInstance(getContext()).state =
				active ? TtsManager.State.read : TtsManager.State.does_not_read;
		}
	}

	/**
	 * Callbacks are stored before setupListeners so that its listeners capture them. Controls
	 * start disabled with progress shown, and the expand animation applies the inset margins when
	 * it ends. The service step waits for runWhenBound. The layout listener added here is removed
	 * by hidePanel.
	 */
	public static void showPanel(View anchor, StateCallback callback, Runnable finishCallback) {
		ReadAloudPanel instance = findPanel(anchor);
		synchronized (instance) {
			instance.myFinishCallback = finishCallback;
			instance.myStateCallback = callback;
		}
		instance.setupListeners();
		instance.setControlsEnabled(false, true);
		AnimationHelper.expand(
			instance,
			true,
			() -> applyInsetMargins(anchor, instance, callback)
		);
		instance.setActive(false);
		Views.find(instance, ViewIds.error_panel)
			.setVisibility(View.GONE);
		Context appContext = instance.getContext().getApplicationContext();
		TtsManager ttsManager = TtsManager.getInstance(appContext);
		ttsManager.runWhenBound(() -> startReadAloud(ttsManager, appContext, instance));
		Activity activity = Views.getActivity(anchor);
		if (activity != null) {
			activity.findViewById(android.R.id.content)
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(instance);
		}
	}

	/**
	 * Uses stable insets for the side and bottom margins; the top stays 0. Reports the end of the
	 * show animation with false.
	 */
	private static void applyInsetMargins(View anchor, ReadAloudPanel instance, StateCallback callback) {
		WindowInsetsCompat insets = fetchWindowInsets(anchor);
		if (insets != null) {
			MarginLayoutParams params = (MarginLayoutParams) instance.getLayoutParams();
			// Stable insets are those of the bars as if shown.
			Insets navInsets = insets.getStableInsets();
			params.setMargins(
				navInsets.left,
				0,
				navInsets.right,
				navInsets.bottom
			);
			instance.setLayoutParams(params);
		}
		callback.onStateChanged(false);
	}

	/**
	 * If TtsManager reports bound, the receiver is registered first so no status is missed. A live
	 * binder is asked for status directly. Otherwise the service is started, as a foreground
	 * service on O and later, and bound with flags 0. That bind does not create the service, so it
	 * must be started first. onServiceConnected then sends command 0. If not bound, the error
	 * offers the system settings button.
	 */
	private static void startReadAloud(TtsManager ttsManager, Context context, ReadAloudPanel instance) {
		if (ttsManager.isBound()) {
			Messenger messenger = ttsManager.messenger;
			final boolean isAlive =
				messenger != null
					&& messenger.getBinder() != null
					&& messenger.getBinder().isBinderAlive();
			context.registerReceiver(
				instance.updateReceiver,
				BroadcastAction.READ_ALOUD_ON_UPDATE.createFilter(context),
				Context.RECEIVER_NOT_EXPORTED
			);
			if (isAlive) {
				instance.sendCommand(0);
			} else {
				Intent svcIntent = new Intent(context, ReadAloudService.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(svcIntent);
				} else {
					context.startService(svcIntent);
				}
				context.bindService(
					new Intent(context, ReadAloudService.class),
					instance.serviceConnection,
					0
				);
			}
		} else {
			instance.showError(PlaybackStatus.tts_unavailable, true);
		}
	}

	/**
	 * Removes the layout listener in every case, but stops reading only if the panel is visible.
	 */
	public static void hidePanel(View anchor) {
		final ReadAloudPanel instance = findPanel(anchor);
		final Activity activity = Views.getActivity(anchor);
		if (activity != null) {
			activity.findViewById(android.R.id.content)
				.getViewTreeObserver()
				.removeOnGlobalLayoutListener(instance);
		}
		if (instance.getVisibility() == View.VISIBLE) {
			instance.stopReading();
		}
	}

	/**
	 * Command 6 is sent before the unbind below, while the messenger still exists. The state
	 * callback gets true with no following false, and each callback runs at most once before being
	 * cleared.
	 */
	private synchronized void stopReading() {
		sendCommand(6);
		AnimationHelper.collapse(this, false, null);
		StateCallback localCallback = myStateCallback;
		if (localCallback != null) {
			myStateCallback.onStateChanged(true);
			myStateCallback = null;
		}
		Runnable localFinish = myFinishCallback;
		if (localFinish != null) {
			myFinishCallback.run();
			myFinishCallback = null;
		}
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
		TtsManager.getInstance(getContext()).release();
		unbindAndUnregister();
	}

	/**
	 * Clearing the messenger first makes later commands drop silently. Unbinding when not bound
	 * throws, so all failures there are ignored.
	 */
	private void unbindAndUnregister() {
		Context appContext = getContext().getApplicationContext();
		TtsManager.getInstance(appContext).messenger = null;
		try {
			appContext.unbindService(serviceConnection);
		} catch (Throwable ignored) {
		}
		try {
			appContext.unregisterReceiver(updateReceiver);
		} catch (IllegalArgumentException ignored) {
		}
	}

	private void unregisterUpdateReceiver() {
		Context appContext = getContext().getApplicationContext();
		try {
			appContext.unregisterReceiver(updateReceiver);
		} catch (IllegalArgumentException ignored) {
		}
	}

	/**
	 * Drops the command when there is no messenger. Message.obtain takes a pooled message with the
	 * code in what and the argument in arg1. A RemoteException, such as a dead service, is only
	 * logged.
	 */
	private void sendCommandWithArg(int what, int arg) {
		final Messenger messenger = TtsManager.getInstance(getContext()).messenger;
		if (messenger != null) {
			final Message message = Message.obtain(null, what);
			message.arg1 = arg;
			try {
				messenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		Activity activity = Views.getActivity(this);
		if (activity != null) {
			View contentView = activity.findViewById(android.R.id.content);
			WindowInsetsCompat insets = fetchWindowInsets(contentView);
			if (insets != null) {
				MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
				// The system window insets take in the navigation bar and the keyboard.
				Insets systemInsets = insets.getSystemWindowInsets();
				if (params.leftMargin != systemInsets.left ||
					params.rightMargin != systemInsets.right ||
					params.bottomMargin != systemInsets.bottom) {
					params.setMargins(
						systemInsets.left,
						0,
						systemInsets.right,
						systemInsets.bottom
					);
					setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * Public entry to collapseDetailsOf, taking the same arguments in the same order.
	 */
	public static void collapseDetails(
		StateCallback stateCallback,
		View detailsPanel,
		View compactPanel,
		View hideDetailsButton,
		View showDetailsButton,
		TtsSettings ttsSettings,
		View clickedView
	) {
		collapseDetailsOf(
			stateCallback, detailsPanel, compactPanel, hideDetailsButton,
			showDetailsButton, ttsSettings, clickedView
		);
	}

	/**
	 * Gets true when a panel animation starts and false when it ends. stopReading sends true
	 * alone.
	 */
	public interface StateCallback {
		void onStateChanged(boolean animating);
	}
}
