/*
 * Forwards each click to the static ReadAloudPanel.collapseDetails, together with the callback,
 * the two panels, the two toggle buttons and the settings it was built with. It keeps no state
 * beyond those references, so one instance serves any number of clicks.
 */
package readaloud;

import android.view.View;

import org.zenvovel.tts.ReadAloudPanel;

import settings.TtsSettings;

/**
 * Closes the panel's details part and shows the compact one.
 */
public final class CollapseClickListener implements View.OnClickListener {
    private final ReadAloudPanel.StateCallback callback;
    private final View detailsPanel;
    private final View compactPanel;
    private final View hideDetailsButton;
    private final View showDetailsButton;
    private final TtsSettings settings;

    public CollapseClickListener(ReadAloudPanel.StateCallback callback, View detailsPanel, View compactPanel, View hideDetailsButton, View showDetailsButton, TtsSettings settings) {
        this.callback = callback;
        this.detailsPanel = detailsPanel;
        this.compactPanel = compactPanel;
        this.hideDetailsButton = hideDetailsButton;
        this.showDetailsButton = showDetailsButton;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // The clicked view goes last, after the six stored references, which follow the
        // constructor's order.
        ReadAloudPanel.collapseDetails(callback, detailsPanel, compactPanel, hideDetailsButton, showDetailsButton, settings, v);
    }
}
