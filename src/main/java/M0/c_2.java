/*
 * Client factory that d_2 registers: d casts the options object to v_2 and builds an e_2 from it
 * and the given context, looper, settings and callbacks.
 */
package M0;

import J0.i_2;

import K0.v_2;

import android.content.Context;
import android.os.Looper;

final class c_2 extends I0.a_2.a_3 {
    @Override
    public final I0.a_2.f_2 d(Context context, Looper looper, K0.d_2 clientSettings, Object options, J0.c_2 connectionCallbacks, i_2 connectionFailedListener) {
        v_2 telemetryOptions = (v_2) options;
        return new e_2(context, looper, clientSettings, telemetryOptions, connectionCallbacks, connectionFailedListener);
    }
}
