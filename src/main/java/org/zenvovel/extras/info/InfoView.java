/*
 * Text view that shows a message and hides itself one second later; a per-view Timer drives the
 * countdown, and every view change is posted to the UI thread.
 */
package org.zenvovel.extras.info;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Timer;
import java.util.TimerTask;

public class InfoView extends AppCompatTextView {
  public InfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void showText(int grey, String text) {
    setVisibility(VISIBLE);
    // The alpha of the colour is fixed at 204. Transparency 255 gives grey 128, 0 gives black,
    // null gives 128.
    setTextColor(Color.argb(204, grey, grey, grey));
    setText(text);
  }

  private final Timer hideTimer = new Timer();
  private volatile TimerTask hideTask;

  final void showMessage(String text, Integer backgroundTransparency) {
    // Cancelling the pending task before scheduling a new one restarts the one-second countdown,
    // so a burst of messages hides only after the last one.
    synchronized (hideTimer) {
      if (hideTask != null) {
        hideTask.cancel();
      }
      hideTask = new TimerTask() {
        private void hide() {
          setVisibility(GONE);
        }

        @Override
        public void run() {
          synchronized (hideTimer) {
            post(() -> this.hide());
          }
        }
      };
      hideTimer.schedule(hideTask, 1000);
    }

    // Integer arithmetic truncates: transparency 51 gives 128 * 51 / 255 = 25.
    final int grey =
      backgroundTransparency != null ? 128 * backgroundTransparency / 255 : 128;
    post(() -> showText(grey, text));
  }
}
