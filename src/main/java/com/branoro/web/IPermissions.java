package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.branoro.web.cb.IPermissionCallback;

/**
 * Binder contract for permission requests made for a web page in another process.
 * In the form the aidl tool gives: the interface, its Stub (the service side) and the Stub's Proxy
 * (the caller side); transaction codes follow the method order.
 */
public interface IPermissions extends IInterface {

    public static abstract class Stub extends Binder implements com.branoro.web.IPermissions {
        private static final String DESCRIPTOR = "com.branoro.web.IPermissions";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.branoro.web.IPermissions asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.branoro.web.IPermissions))) {
                return ((com.branoro.web.IPermissions) iin);
            }
            return new com.branoro.web.IPermissions.Stub.Proxy(obj);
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
                case TRANSACTION_request: {
                    data.enforceInterface(descriptor);
                    String[] _arg0;
                    _arg0 = data.createStringArray();
                    IPermissionCallback _arg1;
                    _arg1 = IPermissionCallback.Stub.asInterface(data.readStrongBinder());
                    this.request(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.branoro.web.IPermissions {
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
            public void request(String[] permissions, IPermissionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(permissions);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_request, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        static final int TRANSACTION_request = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void request(String[] permissions, IPermissionCallback callback) throws RemoteException;

}
