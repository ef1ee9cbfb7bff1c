/*
 * Forwards each value change of the page slider to PageNavigator.onSliderChange, together with the
 * panel view, plugin view and slider captured when the listener was bound.
 */
package app.ui.pager;

import android.view.View;

import com.google.android.material.slider.Slider;

import org.geometerplus.fbreader.plugin.base.PluginView;

public final class SliderChangeListener implements Slider.OnChangeListener {
        public final View view;
        public final PluginView pluginView;
        public final Slider slider;

        public SliderChangeListener(View view, PluginView pluginView, Slider slider) {
            this.view = view;
            this.pluginView = pluginView;
            this.slider = slider;
        }

        @Override
        public final void onValueChange(Slider s, float value, boolean fromUser) {
            PageNavigator.onSliderChange(view, pluginView, slider, s, value, fromUser);
        }
    }
