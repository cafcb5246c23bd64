/*
 * Passes one yes-or-no answer, whether a permission was allowed, from one process to another
 * through a Binder callback. The sender calls onResult on the object from Stub.asInterface. Across
 * processes, Proxy encodes the boolean as an int and sends transaction code 1, and the receiving
 * Stub decodes it and calls its own onResult. In the same process, asInterface returns the Stub
 * directly and no parcel is used. Proxy.defaultImpl is a single static fallback, set at most once.
 */
package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 权限回调接口
 */
public interface IPermissionCallback extends IInterface {
    void onResult(boolean isAllow) throws RemoteException;

    public static abstract class Stub extends Binder implements IPermissionCallback {
        public static final String DESCRIPTOR = "com.branoro.web.cb.IPermissionCallback";
        /**
         * Must match the code in onTransact and in Proxy.onResult.
         */
        public static final int TRANSACTION_onResult = 1;

        public Stub() {
            this.attachInterface(this, "com.branoro.web.cb.IPermissionCallback");
        }

        public static IPermissionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.branoro.web.cb.IPermissionCallback");
                // The local Stub is used directly if present; otherwise calls go through a new
                // Proxy.
                return iin != null && iin instanceof IPermissionCallback ? (IPermissionCallback)iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is tested first and only writes the name back. Any code other
            // than 1 falls to Binder.
            if (code != 1598968902) {
                if (code == 1) {
                    data.enforceInterface("com.branoro.web.cb.IPermissionCallback");
                    // Any nonzero int reads as true, so only 0 means denied. Proxy writes just 1
                    // or 0.
                    boolean _arg0 = 0 != data.readInt();
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.branoro.web.cb.IPermissionCallback");
                return true;
            }
        }

        public static class Proxy implements IPermissionCallback {
            public IBinder remote;
            /**
             * Shared by all proxies of this interface and consulted only for unhandled
             * transactions.
             */
            public static IPermissionCallback defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.branoro.web.cb.IPermissionCallback";
            }

            public void onResult(boolean isAllow) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.branoro.web.cb.IPermissionCallback");
                    // Example: true is sent as 1 and false as 0, and onTransact turns the value
                    // back with a nonzero test.
                    _data.writeInt(isAllow ? 1 : 0);
                    // Flags 0 makes the caller wait until the receiver's onResult has finished.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // An unhandled code with a fallback set calls defaultImpl locally. Every other
                    // outcome goes through readException, which rethrows a reported failure.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onResult(isAllow);
                } finally {
                    // The pooled parcels are returned even when an exception escapes.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(IPermissionCallback impl) {
            // A second call throws even with null, so the fallback is fixed once set.
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IPermissionCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

    /**
     * Ignores the answer and returns a null binder, so an instance stays in its own process.
     */
    public static class Default implements IPermissionCallback {
        @Override
        public void onResult(boolean isAllow) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
