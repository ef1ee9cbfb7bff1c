package credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    protected BinderStub(String descriptor) {
        // Lets queryLocalInterface return this object for callers in the same process.
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions; any the base Binder leaves
        // unhandled still reach handleTransact.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Application codes must begin with this descriptor token, or enforceInterface throws
            // SecurityException.
            data.enforceInterface(getInterfaceDescriptor());
        }

        return handleTransact(code, data, reply, flags);
    }

    /**
     * Handle transaction
     *
     * @param code  code of transaction
     * @param data  parcel with data
     * @param reply parcel with reply data
     * @param flags transaction flags
     * @return whether transaction was handled
     */
    protected abstract boolean handleTransact(int code, Parcel data, Parcel reply, int flags);
}
