/*
 * Lists how long a toast can stay visible, each choice with its length in milliseconds and a label
 * resource; for example, duration300 lasts 300000 ms, which is five minutes.
 */
package app.settings;

import app.main.StringRes;

public enum ToastDuration {
    duration1(1000, StringRes.toastDuration1),
    duration3(3000, StringRes.toastDuration3),
    duration5(5000, StringRes.toastDuration5),
    duration10(10000, StringRes.toastDuration10),
    duration20(20000, StringRes.toastDuration20),
    duration40(40000, StringRes.toastDuration40),
    duration60(60000, StringRes.toastDuration60),
    duration300(300000, StringRes.toastDuration300);

    public final int millis;
    public final int titleRes;

    ToastDuration(int millis, int itemResId) {
        this.millis = millis;
        titleRes = itemResId;
    }
}
