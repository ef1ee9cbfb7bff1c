/*
 * Screen orientation choices, each pairing an ActivityInfo orientation constant with a label
 * resource id from OrientationResIds.
 */
package app.list;

import android.content.pm.ActivityInfo;

public enum ScreenOrientation
{
    system(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, OrientationResIds.orientationSystemRes),
    sensor(ActivityInfo.SCREEN_ORIENTATION_SENSOR, OrientationResIds.orientationSensorRes),
    portrait(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, OrientationResIds.orientationPortraitRes),
    landscape(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, OrientationResIds.orientationLandscapeRes),
    reversePortrait(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, OrientationResIds.orientationReversePortraitRes),
    reverseLandscape(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, OrientationResIds.orientationReverseLandscapeRes);

    /**
     * One of the ActivityInfo SCREEN_ORIENTATION constants.
     */
    public int orientationValue;
    /**
     * Copied from OrientationResIds when the enum loads, so later changes to those fields do not
     * reach it.
     */
    public int labelResId;

    ScreenOrientation(int orientationValue, int labelResId)
    {
        this.orientationValue = orientationValue;
        this.labelResId = labelResId;
    }

}
