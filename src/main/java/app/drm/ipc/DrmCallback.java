/*
 * Declares a one-method callback that receives a map of signing results over Binder, and an
 * abstract stub for the receiving side to subclass. The stub registers itself under its descriptor
 * and answers interface queries with that descriptor. It turns the single result transaction into
 * an onResult call and passes any other code to Binder.
 */
package app.drm.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * 加密数字签名结果回调接口
 */
public interface DrmCallback extends IInterface {
    /**
     * 签名结果回调
     *
     * @param signData 签名结果
     */
    void onResult(Map signData);

    /**
     * 回调的Binder存根
     */
    abstract class CallbackStub extends Binder implements DrmCallback {
        private static final String DESCRIPTOR = "com.huawei.appmarket.service.pay.drm.ICallback";
        private static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * 组装stub
         */
        public CallbackStub() {
            // Registering the descriptor lets queryLocalInterface return this object itself when
            // caller and stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // The map is read with this class's loader, so any value types it carries must
                    // be loadable by that loader.
                    onResult(data.readHashMap(this.getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                default:
            }

            return super.onTransact(code, data, reply, flags);
        }
    }
}
