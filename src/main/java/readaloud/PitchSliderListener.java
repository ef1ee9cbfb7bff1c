/*
 * Forwards each pitch slider change, with the slider, value and fromUser flag, to a static
 * ReadAloudPanel method, together with the panel it was built for.
 */
package readaloud;

import com.google.android.material.slider.Slider;

import org.zenvovel.tts.ReadAloudPanel;

/**
 * Passes pitch slider changes to the panel.
 */
public final class PitchSliderListener implements Slider.OnChangeListener {
    private final ReadAloudPanel panel;

    public PitchSliderListener(ReadAloudPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        ReadAloudPanel.onPitchSliderChanged(panel, slider, value, fromUser);
    }
}
