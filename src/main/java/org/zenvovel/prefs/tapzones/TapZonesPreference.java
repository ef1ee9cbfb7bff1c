/*
 * Preference row whose click starts TapZonesActivity from the preference's context, where the
 * zones are edited.
 */
package org.zenvovel.prefs.tapzones;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class TapZonesPreference extends Preference {

    public TapZonesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        getContext().startActivity(new Intent(getContext(), TapZonesActivity.class));
    }
}
