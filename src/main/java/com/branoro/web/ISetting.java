package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for settings; WebAidlManger hands it out from the binder pool.
 * In the form the aidl tool gives: the interface, its Stub (the service side) and the Stub's Proxy
 * (the caller side); transaction codes follow the method order.
 */
public interface ISetting extends IInterface {

    public static abstract class Stub extends Binder implements com.branoro.web.ISetting {
        private static final String DESCRIPTOR = "com.branoro.web.ISetting";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.branoro.web.ISetting asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.branoro.web.ISetting))) {
                return ((com.branoro.web.ISetting) iin);
            }
            return new com.branoro.web.ISetting.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_isLockPatternEnable: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isLockPatternEnable();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isVerifyPwdPattern5Times: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isVerifyPwdPattern5Times();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setVerifyPwdPattern: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setVerifyPwdPattern(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.branoro.web.ISetting {
            private IBinder mRemote;

            Proxy(IBinder remote) {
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
            public boolean isLockPatternEnable() throws RemoteException {
                return readBoolean(Stub.TRANSACTION_isLockPatternEnable);
            }

            @Override
            public boolean isVerifyPwdPattern5Times() throws RemoteException {
                return readBoolean(Stub.TRANSACTION_isVerifyPwdPattern5Times);
            }

            private boolean readBoolean(int transaction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(transaction, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setVerifyPwdPattern(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setVerifyPwdPattern, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_isLockPatternEnable = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isVerifyPwdPattern5Times = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setVerifyPwdPattern = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /** Whether the pattern lock is on. */
    public boolean isLockPatternEnable() throws RemoteException;

    /** Whether the pattern was drawn wrong five times, so the password is asked instead. */
    public boolean isVerifyPwdPattern5Times() throws RemoteException;

    public void setVerifyPwdPattern(boolean enable) throws RemoteException;

}
