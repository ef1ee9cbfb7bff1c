/*
 * Runs one s_2 through a connected e_2 client: the stored value goes to F0 on the a_2 returned by
 * E(), then the task object gets c(null).
 */
package M0;

import J0.k_2;

import K0.s_2;

public final class b_2 implements k_2 {
    public final s_2 a;

    public b_2(s_2 a) {
        this.a = a;
    }

    @Override
    public final void a(Object clientObject, Object taskObject) {
        K0.c_2 client = (e_2) clientObject;
        a1.e_2 taskSource = (a1.e_2) taskObject;
        int ignored = d_2.n;
        ((a_2) client.E()).F0(a);
        taskSource.c(null);
    }
}
