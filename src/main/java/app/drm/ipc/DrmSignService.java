/*
 * Declares a three-operation signing service reached over Binder, with the client side that calls
 * it. asInterface returns an in-process implementation when the binder carries one under the
 * descriptor. Otherwise it wraps the binder in a proxy. Each proxy call writes the interface token
 * and then the arguments in declared order, sends a numbered transaction and rethrows any
 * exception written into the reply. Each proxy call obtains two parcels and recycles both in
 * finally. A process-wide default implementation can be installed once, and signForPackage uses it
 * when the remote transaction reports it was not handled.
 */
package app.drm.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface DrmSignService extends IInterface {
    /*
     签名结果通过callback通知
     data,数字签名需要的相关参数，通过KEY-VALUE形式传递
     RemoteException 创建远程调用失败异常
    */
    void signWithCallback(Map data, DrmCallback callback) throws RemoteException;

    /*
     data,数字签名需要的相关参数，通过KEY-VALUE形式传递
     RemoteException 创建远程调用失败异常
    */
    void signData(Map data) throws RemoteException;

    /*
     uid,请求签名app的uid
     packageName,请求签名的app的名称
     data,请求签名app的加密参数
     RemoteException 创建远程调用失败异常
    */
    void signForPackage(int uid, String packageName, Map data) throws RemoteException;

    abstract class SignServiceStub extends Binder implements DrmSignService {
        private static final String DESCRIPTOR = "com.huawei.appmarket.service.pay.drm.IDrmSignService";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order, so
         * signForPackage is FIRST_CALL_TRANSACTION + 2; the receiving side must read the same
         * numbering and argument order.
         */
        static final int TRANSACTION_signWithCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_signData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_signForPackage = IBinder.FIRST_CALL_TRANSACTION + 2;

        public static DrmSignService getDefaultImpl() {
            return SignServiceProxy.defaultImpl;
        }

        /**
         * A null binder gives null, and a local object that implements the interface is returned
         * directly, so no parceling takes place.
         */
        public static DrmSignService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            final IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DrmSignService) {
                return (DrmSignService) iin;
            }

            return new SignServiceProxy(binder);
        }

        /**
         * Succeeds at most once: after a non-null install, any further call throws
         * IllegalStateException, while passing null leaves the default unset and returns false.
         */
        public static boolean setDefaultImpl(DrmSignService impl) {

            if (SignServiceProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                SignServiceProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        private static class SignServiceProxy implements DrmSignService {
            /**
             * This is shared by every proxy and written only through setDefaultImpl.
             */
            public static DrmSignService defaultImpl;
            private IBinder remote;

            SignServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void signWithCallback(Map data, DrmCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(data);
                    // A null callback is sent as a null binder, so the remote side gets no
                    // callback object to notify.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_signWithCallback, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; when none was
                    // written it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void signData(Map data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(data);
                    remote.transact(TRANSACTION_signData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void signForPackage(int uid, String packageName, Map data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeString(packageName);
                    _data.writeMap(data);
                    // Fall back to the default implementation when the remote side cannot handle the call.
                    if (!remote.transact(TRANSACTION_signForPackage, _data, _reply, 0) && SignServiceStub.getDefaultImpl() != null) {
                        // The fallback gets the original arguments rather than the parcel, and the
                        // early return skips readException on a reply the remote side never
                        // filled.
                        SignServiceStub.getDefaultImpl().signForPackage(uid, packageName, data);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
