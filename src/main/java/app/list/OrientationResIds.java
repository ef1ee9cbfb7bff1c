/*
 * Holds integer resource ids as public static fields that can be reassigned; ScreenOrientation
 * passes the orientation ids as each value's labelResId.
 */
package app.list;

public abstract class OrientationResIds
{
    public static int themeDefault = 2131886507,
            themeDark = 2131886508,
            themeLight = 2131886509,
            themeTranslucent = 2131886510,
            orientationLandscapeRes = 2131886562,
            orientationPortraitRes = 2131886563,
            orientationReverseLandscapeRes = 2131886564,
            orientationReversePortraitRes = 2131886565,
            orientationSensorRes = 2131886566,
            orientationSystemRes = 2131886567;
}
