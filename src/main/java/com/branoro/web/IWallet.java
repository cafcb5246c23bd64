/*
 * Defines a cross-process wallet and payment contract carried over Android binder transactions. On
 * the service side, Stub.onTransact checks the interface token, reads arguments from the incoming
 * Parcel in a fixed order and dispatches by transaction code to the subclass's implementation. On
 * the client side, Proxy writes the token and arguments in that same order, calls transact on the
 * remote binder and reads the reply, so both sides must agree on DESCRIPTOR, the codes and the
 * field order. When transact returns false and a fallback has been registered through
 * setDefaultImpl, the proxy forwards the call to that fallback instead. Default provides an
 * implementation whose methods do nothing or return null.
 */
package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.branoro.type.PayChannelType;

public interface IWallet extends IInterface {

    /**
     * The argument travels both ways: the service writes the object back into the reply, and the
     * proxy copies that state into the caller's instance.
     */
    void setPayChannel(PayChannelType type) throws RemoteException;

    PayChannelType getPayChannel() throws RemoteException;

    String getPayEcardUrl() throws RemoteException;

    void postPayEvent(String json) throws RemoteException;

    /**
     * The seven strings are marshalled positionally, so the proxy's write order and the stub's
     * read order must stay identical; reordering them on one side only would shift every value
     * into the wrong slot.
     */
    void wxpay(String payContent, String payAction, String debugType, String doNotThroughMqtt, String mikeyid, String doNotEncryptSession, String doNotUpdateServerNo) throws RemoteException;

    /**
     * The proxy writes params first and then timeout as a long, and the stub reads them back in
     * that same order.
     */
    void doWalletCharge(String params, long timeout) throws RemoteException;

    public static abstract class Stub extends Binder implements IWallet {

        /**
         * Written as the interface token at the start of every proxy call and checked by
         * enforceInterface in each stub branch, so a Parcel addressed to a different interface is
         * rejected. It is also the key for queryLocalInterface in asInterface.
         */
        public static final String DESCRIPTOR = "com.branoro.web.IWallet";

        /**
         * Each code selects one branch in onTransact and is sent by the matching proxy method.
         * Changing a value on one side only would route calls to the wrong method.
         */
        public static final int TRANSACTION_setPayChannel = 1;

        public static final int TRANSACTION_getPayChannel = 2;

        public static final int TRANSACTION_getPayEcardUrl = 3;

        public static final int TRANSACTION_postPayEvent = 4;

        public static final int TRANSACTION_wxpay = 5;

        public static final int TRANSACTION_doWalletCharge = 6;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on a binder
            // living in the same process returns it directly and asInterface skips the Proxy and
            // the Parcel round trip.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local Stub is returned as itself, and any other binder is
         * wrapped in a new Proxy on each call. Callers therefore get null rather than an exception
         * when no binder is available.
         */
        public static IWallet asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWallet))) {
                return ((IWallet) iin);
            }
            return new IWallet.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR, without going through
                // enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setPayChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    PayChannelType _arg0;
                    // A nullable Parcelable is encoded as an int flag followed by the object: 1
                    // means an object follows and 0 means null. For example, the sequence 1
                    // followed by PayChannelType fields is rebuilt through CREATOR, while a bare 0
                    // gives null.
                    if ((0 != data.readInt())) {
                        _arg0 = PayChannelType.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setPayChannel(_arg0);
                    reply.writeNoException();
                    // Writes the argument back after the call, using the same 1/0 flag, so that
                    // changes the implementation made to it reach the caller.
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value.
                    if ((_arg0 != null)) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPayChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    PayChannelType _result = this.getPayChannel();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPayEcardUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPayEcardUrl();
                    reply.writeNoException();
                    // A null URL is written as a null string, and the proxy's readString returns
                    // null for it.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_postPayEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.postPayEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_wxpay: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    String _arg3;
                    _arg3 = data.readString();
                    String _arg4;
                    _arg4 = data.readString();
                    String _arg5;
                    _arg5 = data.readString();
                    String _arg6;
                    _arg6 = data.readString();
                    // The seven values were read in the same order the proxy wrote them, from
                    // payContent through doNotUpdateServerNo.
                    this.wxpay(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_doWalletCharge: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    this.doWalletCharge(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes that match no case go to Binder.onTransact, which handles the
                    // framework's built-in codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IWallet {

            /**
             * Every call is sent through this binder with transact, and asBinder returns it.
             */
            public IBinder mRemote;

            /**
             * Static, so a single fallback is shared by every Proxy in the process. It is assigned
             * only through setDefaultImpl.
             */
            public static IWallet sDefaultImpl;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setPayChannel(PayChannelType payType) throws RemoteException {
                // Parcels come from a pool and are recycled in the finally block, so they are
                // returned to the pool even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((payType != null)) {
                        _data.writeInt(1);
                        payType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes a two-way call that blocks until the service has filled in the
                    // reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setPayChannel, _data, _reply, 0);
                    // A false result means the remote did not handle the code. If a fallback
                    // exists, the call is repeated on it and the reply is ignored; without a
                    // fallback, execution goes on to readException on the reply.
                    if (!_status && IWallet.Stub.getDefaultImpl() != null) {
                        IWallet.Stub.getDefaultImpl().setPayChannel(payType);
                        return;
                    }
                    // Rethrows any exception the service recorded in the reply. On success the
                    // stub's writeNoException leaves nothing to throw, and reading continues.
                    _reply.readException();
                    // A flag of 1 means the service wrote the argument back; its fields are then
                    // read into the caller's payType in place rather than into a new object.
                    if ((0 != _reply.readInt())) {
                        payType.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PayChannelType getPayChannel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PayChannelType _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPayChannel, _data, _reply, 0);
                    if (!_status && IWallet.Stub.getDefaultImpl() != null) {
                        return IWallet.Stub.getDefaultImpl().getPayChannel();
                    }
                    _reply.readException();
                    // The 1/0 flag mirrors the stub's getPayChannel branch: 0 means the service
                    // returned null.
                    if ((0 != _reply.readInt())) {
                        _result = PayChannelType.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getPayEcardUrl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPayEcardUrl, _data, _reply, 0);
                    if (!_status && IWallet.Stub.getDefaultImpl() != null) {
                        return IWallet.Stub.getDefaultImpl().getPayEcardUrl();
                    }
                    _reply.readException();
                    // Read after readException, so a remote failure surfaces as an exception
                    // rather than as a null string.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void postPayEvent(String event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(event);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_postPayEvent, _data, _reply, 0);
                    if (!_status && IWallet.Stub.getDefaultImpl() != null) {
                        IWallet.Stub.getDefaultImpl().postPayEvent(event);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void wxpay(String payContent, String payAction, String doNotMergePayResult, String doNotThroughMqtt, String mikeyId, String doNotEncryptSession, String doNotUpdateServerNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(payContent);
                    _data.writeString(payAction);
                    _data.writeString(doNotMergePayResult);
                    _data.writeString(doNotThroughMqtt);
                    _data.writeString(mikeyId);
                    _data.writeString(doNotEncryptSession);
                    _data.writeString(doNotUpdateServerNo);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_wxpay, _data, _reply, 0);
                    if (!_status && IWallet.Stub.getDefaultImpl() != null) {
                        IWallet.Stub.getDefaultImpl().wxpay(payContent, payAction, doNotMergePayResult, doNotThroughMqtt, mikeyId, doNotEncryptSession, doNotUpdateServerNo);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void doWalletCharge(String params, long timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order here, a string then a long, must match the stub's readString
                    // followed by readLong.
                    _data.writeString(params);
                    _data.writeLong(timeout);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_doWalletCharge, _data, _reply, 0);
                    if (!_status && IWallet.Stub.getDefaultImpl() != null) {
                        IWallet.Stub.getDefaultImpl().doWalletCharge(params, timeout);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Succeeds at most once: the first non-null impl is stored and true is returned. A null
         * impl returns false and leaves the slot empty, so a later call can still set it. Any call
         * after a successful one throws IllegalStateException, even when the argument is null.
         */
        public static boolean setDefaultImpl(IWallet impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IWallet getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Every method either does nothing or returns null, and asBinder returns null, so this class
     * cannot be handed out as a remote binder. It can be passed to setDefaultImpl as a fallback.
     */
    class Default implements IWallet {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void setPayChannel(PayChannelType type) throws RemoteException {
        }

        @Override
        public PayChannelType getPayChannel() throws RemoteException {
            return null;
        }

        @Override
        public String getPayEcardUrl() throws RemoteException {
            return null;
        }

        @Override
        public void postPayEvent(String json) throws RemoteException {
        }

        @Override
        public void wxpay(String payContent, String payAction, String debugType, String doNotThroughMqtt, String mikeyid, String doNotEncryptSession, String doNotUpdateServerNo) throws RemoteException {
        }

        @Override
        public void doWalletCharge(String params, long timeout) throws RemoteException {
        }
    }
}
