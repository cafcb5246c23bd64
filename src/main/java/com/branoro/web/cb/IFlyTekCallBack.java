/*
 * Carries three callbacks across a Binder connection between processes: a text result, an error
 * message and a completion signal. A receiver subclasses Stub and implements the three methods,
 * and its onTransact unpacks each incoming Parcel by transaction code and calls the matching
 * method. A sender gets the interface from Stub.asInterface, which returns the receiver itself
 * when it lives in the same process and otherwise a Proxy that writes the arguments into a Parcel
 * and sends them. Proxy and Stub must use the same descriptor and the same field order.
 * Proxy.defaultImpl is one static fallback shared by every proxy of this interface.
 */
package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFlyTekCallBack extends IInterface {
    void getResult(String result) throws RemoteException;

    void onError(String msg) throws RemoteException;

    void onComplete() throws RemoteException;

    public static abstract class Stub extends Binder implements IFlyTekCallBack {
        /**
         * The Proxy writes this descriptor as the interface token and onTransact checks it. The
         * methods below repeat it as a literal string, so any change must be made in every
         * occurrence or enforceInterface will reject the calls.
         */
        public static final String DESCRIPTOR = "com.branoro.web.cb.IFlyTekCallBack";
        /**
         * Codes 1 to 3 match the case labels in onTransact and the codes Proxy passes to transact.
         * Renumbering only one side sends calls to the wrong method.
         */
        public static final int TRANSACTION_getResult = 1;
        public static final int TRANSACTION_onError = 2;
        public static final int TRANSACTION_onComplete = 3;

        public Stub() {
            // Registers this object as the local implementation for the descriptor. This is what
            // lets queryLocalInterface in asInterface find it and skip the Parcel round trip for
            // callers in the same process.
            this.attachInterface(this, "com.branoro.web.cb.IFlyTekCallBack");
        }

        public static IFlyTekCallBack asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.branoro.web.cb.IFlyTekCallBack");
                // In the same process the receiver object itself is returned and calls are plain
                // Java calls. From another process queryLocalInterface gives null, so a new Proxy
                // wraps the binder.
                return iin != null && iin instanceof IFlyTekCallBack ? (IFlyTekCallBack)iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // Rejects the Parcel unless its token equals this descriptor, before any
                    // argument is read.
                    data.enforceInterface("com.branoro.web.cb.IFlyTekCallBack");
                    String _arg0 = data.readString();
                    this.getResult(_arg0);
                    // Marks the reply as successful, so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.branoro.web.cb.IFlyTekCallBack");
                    String _arg1 = data.readString();
                    this.onError(_arg1);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.branoro.web.cb.IFlyTekCallBack");
                    this.onComplete();
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query by writing the interface name. No token check and no
                // method call happen for this code.
                case 1598968902:
                    reply.writeString("com.branoro.web.cb.IFlyTekCallBack");
                    return true;
                default:
                    // Binder's default handling decides every code not listed here.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IFlyTekCallBack {
            /**
             * The receiving side's binder; every call is sent through it.
             */
            public IBinder remote;
            /**
             * This field is static, so all Proxy instances of this interface share it. It is set
             * once through Stub.setDefaultImpl and used only when a transaction is reported
             * unhandled.
             */
            public static IFlyTekCallBack defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.branoro.web.cb.IFlyTekCallBack";
            }

            public void getResult(String text) throws RemoteException {
                // Both parcels come from a pool. The finally block returns them on every path,
                // including when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.branoro.web.cb.IFlyTekCallBack");
                    _data.writeString(text);
                    // Flags 0 makes this a two-way call: the thread waits until the receiver's
                    // onTransact has returned and filled the reply.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // transact returns false when the receiver did not handle code 1, and only
                    // then does the call go to defaultImpl, if one is set. Otherwise readException
                    // rethrows any exception the receiver wrote into the reply.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().getResult(text);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Same pattern as getResult, with code 2 and the message as the only argument.
             */
            public void onError(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.branoro.web.cb.IFlyTekCallBack");
                    _data.writeString(msg);
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onError(msg);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Sends code 3 with nothing after the token.
             */
            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.branoro.web.cb.IFlyTekCallBack");
                    boolean _status = this.remote.transact(3, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onComplete();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(IFlyTekCallBack impl) {
            // A second call throws even if the new value is null, so the fallback can be set at
            // most once.
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null argument leaves the field unset and returns false.
            if (impl != null) {
                Proxy.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IFlyTekCallBack getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

    /**
     * Every method does nothing and asBinder returns null, so an instance has no binder to hand to
     * another process. It can serve as the argument to setDefaultImpl.
     */
    public static class Default implements IFlyTekCallBack {
        @Override
        public void getResult(String text) throws RemoteException {

        }

        @Override
        public void onError(String msg) throws RemoteException {

        }

        @Override
        public void onComplete() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
