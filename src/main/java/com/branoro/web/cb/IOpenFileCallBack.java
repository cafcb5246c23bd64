/*
 * Sends a single finish signal, with no arguments, from one process to another over Binder. The
 * receiver extends Stub and implements onFinish. The sender gets an IOpenFileCallBack from
 * Stub.asInterface and calls onFinish, which reaches the receiver through Proxy as code 1 carrying
 * only the interface token. The call is two-way, so a remote sender waits until the receiver's
 * onFinish has returned.
 */
package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 打开文件后回调aidl
 */
public interface IOpenFileCallBack extends IInterface {
    void onFinish() throws RemoteException;

    public static abstract class Stub extends Binder implements IOpenFileCallBack {
        public static final String DESCRIPTOR = "com.branoro.web.cb.IOpenFileCallBack";
        /**
         * Must equal the code Proxy.onFinish passes to transact and the code onTransact tests for.
         */
        public static final int TRANSACTION_onFinish = 1;

        public Stub() {
            // This registration lets asInterface hand this object straight to callers in the same
            // process.
            this.attachInterface(this, "com.branoro.web.cb.IOpenFileCallBack");
        }

        /**
         * Cast an IBinder object into an com.branoro.web.cb.IOpenFileCallBack interface,
         * generating a proxy if needed.
         */
        public static IOpenFileCallBack asInterface(IBinder obj) {
            // A null binder gives null, not a Proxy.
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.branoro.web.cb.IOpenFileCallBack");
                // A local match is used directly; any other binder is wrapped in a new Proxy.
                return iin != null && iin instanceof IOpenFileCallBack ? (IOpenFileCallBack)iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query only writes the name back. Code 1 checks the token and then
            // runs onFinish. Every other code goes to Binder's default handling.
            if (code != 1598968902) {
                if (code == 1) {
                    data.enforceInterface("com.branoro.web.cb.IOpenFileCallBack");
                    this.onFinish();
                    reply.writeNoException();
                    return true;
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.branoro.web.cb.IOpenFileCallBack");
                return true;
            }
        }

        public static class Proxy implements IOpenFileCallBack {
            public IBinder remote;
            /**
             * A static fallback shared by all proxies, set at most once through setDefaultImpl.
             */
            public static IOpenFileCallBack defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.branoro.web.cb.IOpenFileCallBack";
            }

            public void onFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.branoro.web.cb.IOpenFileCallBack");
                    // Only the token is sent, and flags 0 makes the caller wait for the reply.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // Falls back to defaultImpl only when transact reports code 1 unhandled and a
                    // fallback exists. Otherwise any exception written by the receiver is
                    // rethrown.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onFinish();
                } finally {
                    // Both pooled parcels are returned on every path.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(IOpenFileCallBack impl) {
            // A second call always throws, so the fallback cannot be replaced once set.
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // Null is refused with false and leaves the field unset.
            if (impl != null) {
                Proxy.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IOpenFileCallBack getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

    /**
     * A no-op onFinish whose asBinder is null, so an instance cannot cross a process boundary.
     */
    public static class Default implements IOpenFileCallBack {
        @Override
        public void onFinish() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
