package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback run when a shake was detected.
 * In the form the aidl tool gives: the interface, its Stub (the service side) and the Stub's Proxy
 * (the caller side); transaction codes follow the method order.
 */
public interface IShakeCallBack extends IInterface {

    public static abstract class Stub extends Binder implements com.branoro.web.cb.IShakeCallBack {
        private static final String DESCRIPTOR = "com.branoro.web.cb.IShakeCallBack";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.branoro.web.cb.IShakeCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.branoro.web.cb.IShakeCallBack))) {
                return ((com.branoro.web.cb.IShakeCallBack) iin);
            }
            return new com.branoro.web.cb.IShakeCallBack.Stub.Proxy(obj);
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
                case TRANSACTION_OnFinish: {
                    data.enforceInterface(descriptor);
                    this.OnFinish();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.branoro.web.cb.IShakeCallBack {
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
            public void OnFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_OnFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        static final int TRANSACTION_OnFinish = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void OnFinish() throws RemoteException;

}
