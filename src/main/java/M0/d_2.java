/*
 * Entry point for sending s_2 values. The static block builds one shared I0.a_2 named
 * "ClientTelemetry.API" from the c_2 factory and k, and every instance binds to it. a wraps the
 * value in a b_2 call and submits the built call through d.
 */
package M0;

import K0.s_2;
import K0.u_2;
import K0.v_2;

import android.content.Context;

public final class d_2 extends I0.e_2 implements u_2 {
    public static final int n;
    private static final I0.a_2.g k;
    private static final I0.a_2.a_3 l;
    private static final I0.a_2 m;

    static {
        n = 0;
        k = new I0.a_2.g();
        l = new c_2();
        m = new I0.a_2("ClientTelemetry.API", l, k);
    }

    public d_2(Context context, v_2 options) {
        super(context, m, options, I0.e_2.a_2.c);
    }

    @Override
    public final a1.d_2 a(s_2 telemetryData) {
        com.google.android.gms.common.api.internal.d_2.a_2 builder = com.google.android.gms.common.api.internal.d_2.a();
        builder.d(V0.d_2.a);
        builder.c(false);
        builder.b(new b_2(telemetryData));
        return d(builder.a());
    }
}
