/*
 * Binder client for the IClientTelemetryService interface, created by c_2 and driven by b_2. The
 * overrides give the superclass g the service descriptor, the START action string, the v_2 options
 * as a Bundle, and the H0.c_2 array from V0.d_2.b. t turns a bound IBinder into an a_2.
 */
package M0;

import J0.i_2;

import K0.g;
import K0.v_2;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class e_2 extends g {
    private final v_2 K;

    public e_2(Context context, Looper looper, K0.d_2 clientSettings, v_2 options, J0.c_2 connectionCallbacks, i_2 connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
        K = options;
    }

    @Override
    protected final Bundle B() {
        return K.b();
    }

    @Override
    protected final String F() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String G() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean J() {
        return true;
    }

    @Override
    public final int h() {
        return 203400000;
    }

    @Override
    protected final IInterface t(IBinder binder) {
        M0.a_2 service;
        if (binder == null) {
            service = null;
        } else {
            // The descriptor here must match F(). A binder in the same process can hand back its
            // own a_2; otherwise a new a_2 wraps the remote binder, and a null binder yields null.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            service = localInterface instanceof M0.a_2 ? (M0.a_2) localInterface : new M0.a_2(binder);
        }
        return service;
    }

    @Override
    public final H0.c_2[] w() {
        return V0.d_2.b;
    }
}
