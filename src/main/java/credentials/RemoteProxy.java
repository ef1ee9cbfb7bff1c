package credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy for remote services
 */
public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Create request parcel for transaction
     *
     * @return request parcel
     */
    protected final Parcel createRequestParcel() {
        // The descriptor token goes first so the stub's enforceInterface check passes.
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Send transaction and read the exception from the reply
     *
     * @param code  code of transaction
     * @param data  parcel with request data
     * @throws RemoteException if the transaction fails
     */
    protected final void transactAndRead(int code, Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes a blocking two-way call; readException rethrows any exception the
            // remote side wrote into the reply.
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            // The caller's request parcel is recycled too, even on failure, so data must not be
            // reused afterwards.
            data.recycle();
            reply.recycle();
        }
    }
}
