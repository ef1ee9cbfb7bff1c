/*
 * Sends every speed slider change on to a static ReadAloudPanel method, passing the panel it holds
 * plus the slider, value and fromUser flag.
 */
package readaloud;

import com.google.android.material.slider.Slider;

import org.zenvovel.tts.ReadAloudPanel;

/**
 * Passes speed slider changes to the panel.
 */
public final class SpeedSliderListener implements Slider.OnChangeListener {
    private final ReadAloudPanel panel;

    public SpeedSliderListener(ReadAloudPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        ReadAloudPanel.onSpeedSliderChanged(panel, slider, value, fromUser);
    }
}
