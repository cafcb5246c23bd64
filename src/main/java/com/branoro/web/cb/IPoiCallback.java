/*
 * Returns one string result to another process through a Binder callback. The sender calls
 * onResult on the object from Stub.asInterface. When the receiver is in another process, Proxy
 * writes the string after the interface token and sends code 1, and the receiver's Stub reads it
 * back and calls its own onResult. Proxy.defaultImpl can be set once and receives the call only
 * when the receiver does not handle the code.
 */
package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPoiCallback extends IInterface {
    /**
     * The string may be null; writeString and readString carry null through unchanged.
     */
    void onResult(String poi) throws RemoteException;

    public static abstract class Stub extends Binder implements IPoiCallback {
        public static final String DESCRIPTOR = "com.branoro.web.cb.IPoiCallback";
        /**
         * Must match the code onTransact tests for and the code Proxy.onResult sends.
         */
        public static final int TRANSACTION_onResult = 1;

        public Stub() {
            // Registration is what lets asInterface return this object to callers in the same
            // process.
            this.attachInterface(this, "com.branoro.web.cb.IPoiCallback");
        }

        public static IPoiCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.branoro.web.cb.IPoiCallback");
                // Same-process callers get the Stub itself; others get a Proxy around the binder.
                return iin != null && iin instanceof IPoiCallback ? (IPoiCallback)iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered first with the name only. Code 1 verifies the token
            // before reading the string, and every other code goes to Binder.
            if (code != 1598968902) {
                if (code == 1) {
                    data.enforceInterface("com.branoro.web.cb.IPoiCallback");
                    String _arg0 = data.readString();
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.branoro.web.cb.IPoiCallback");
                return true;
            }
        }

        public static class Proxy implements IPoiCallback {
            public IBinder remote;
            /**
             * A static fallback shared by every proxy of this interface.
             */
            public static IPoiCallback defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.branoro.web.cb.IPoiCallback";
            }

            public void onResult(String poi) throws RemoteException {
                // Pooled parcels, returned in the finally block on every path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.branoro.web.cb.IPoiCallback");
                    _data.writeString(poi);
                    // Flags 0 blocks until the receiver has handled the string and replied.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // Only an unhandled code combined with a set fallback reaches defaultImpl.
                    // Otherwise readException rethrows any reported failure.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onResult(poi);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(IPoiCallback impl) {
            // Throws on a second call, even with null; a null first call returns false.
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

        public static IPoiCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

    /**
     * Drops the string and returns a null binder, so an instance cannot be sent to another
     * process.
     */
    public static class Default implements IPoiCallback {
        @Override
        public void onResult(String poi) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
