/*
 * Delivers one ServiceInfo object, or null, to another process through a Binder callback. The
 * sender calls callBack on the object from Stub.asInterface. Proxy flattens the object into a
 * Parcel after a presence flag, and the receiving Stub rebuilds it with ServiceInfo.CREATOR before
 * calling its own callBack. When both sides share a process, asInterface returns the Stub itself
 * and the object is passed without parceling. Proxy.defaultImpl is the single static fallback for
 * every proxy of this interface.
 */
package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.branoro.serviceno.info.ServiceInfo;

public interface IGetServiceInfoCallBack extends IInterface {
    void callBack(ServiceInfo serviceInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements IGetServiceInfoCallBack {
        public static final String DESCRIPTOR = "com.branoro.web.cb.IGetServiceInfoCallBack";
        /**
         * The only method code; onTransact and Proxy.callBack must agree on it.
         */
        public static final int TRANSACTION_callBack = 1;

        public Stub() {
            // Registering here lets asInterface return this object directly to callers in the same
            // process.
            this.attachInterface(this, "com.branoro.web.cb.IGetServiceInfoCallBack");
        }

        public static IGetServiceInfoCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.branoro.web.cb.IGetServiceInfoCallBack");
                return iin != null && iin instanceof IGetServiceInfoCallBack ? (IGetServiceInfoCallBack)iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.branoro.web.cb.IGetServiceInfoCallBack");
                    ServiceInfo _arg0;
                    // The leading int is a presence flag written by Proxy. Zero means null was
                    // sent and nothing follows; any other value means a ServiceInfo follows.
                    // Example: callBack(null) sends the token then 0, and the receiver gets null.
                    if (0 != data.readInt()) {
                        // ServiceInfo's writeToParcel and CREATOR must handle its fields in the
                        // same order, or every later read is shifted.
                        _arg0 = ServiceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.callBack(_arg0);
                    reply.writeNoException();
                    return true;
                // Descriptor query: writes the name only, with no token check.
                case 1598968902:
                    reply.writeString("com.branoro.web.cb.IGetServiceInfoCallBack");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IGetServiceInfoCallBack {
            public IBinder remote;
            /**
             * Static fallback shared by all proxies, set at most once through setDefaultImpl.
             */
            public static IGetServiceInfoCallBack defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.branoro.web.cb.IGetServiceInfoCallBack";
            }

            public void callBack(ServiceInfo serviceInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.branoro.web.cb.IGetServiceInfoCallBack");
                    // Writes 1 then the object, or 0 alone for null, matching the flag test in
                    // onTransact.
                    if (null != serviceInfo) {
                        _data.writeInt(1);
                        // Flag 0 marks the object as a call argument, not a return value.
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // A handled transaction, or no fallback, means readException rethrows whatever
                    // the receiver reported. Only an unhandled code with a fallback set calls
                    // defaultImpl in this process.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().callBack(serviceInfo);
                } finally {
                    // Both pooled parcels are returned on every exit path.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(IGetServiceInfoCallBack impl) {
            // Throws on any second call, even with null; a null first call returns false and sets
            // nothing.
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

        public static IGetServiceInfoCallBack getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

    /**
     * A no-op implementation whose asBinder is null, so it cannot be sent to another process.
     */
    class Default implements IGetServiceInfoCallBack {
        @Override
        public void callBack(ServiceInfo serviceInfo) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
