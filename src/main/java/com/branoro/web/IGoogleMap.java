package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

/**
 * Binder contract for the Google map location service used by web modules.
 * In the form the aidl tool gives: the interface, its Stub (the service side) and the Stub's Proxy
 * (the caller side); transaction codes follow the method order.
 */
public interface IGoogleMap extends IInterface {

    public static abstract class Stub extends Binder implements com.branoro.web.IGoogleMap {
        private static final String DESCRIPTOR = "com.branoro.web.IGoogleMap";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.branoro.web.IGoogleMap asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.branoro.web.IGoogleMap))) {
                return ((com.branoro.web.IGoogleMap) iin);
            }
            return new com.branoro.web.IGoogleMap.Stub.Proxy(obj);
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
                case TRANSACTION_startUpdatingLocation: {
                    data.enforceInterface(descriptor);
                    long _arg0;
                    _arg0 = data.readLong();
                    this.startUpdatingLocation(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopUpdatingLocation: {
                    data.enforceInterface(descriptor);
                    this.stopUpdatingLocation();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_location: {
                    data.enforceInterface(descriptor);
                    IMapOnceCallback _arg0;
                    _arg0 = IMapOnceCallback.Stub.asInterface(data.readStrongBinder());
                    this.location(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_poiSearch: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    double _arg3;
                    _arg3 = data.readDouble();
                    double _arg4;
                    _arg4 = data.readDouble();
                    String _arg5;
                    _arg5 = data.readString();
                    IPoiCallback _arg6;
                    _arg6 = IPoiCallback.Stub.asInterface(data.readStrongBinder());
                    this.poiSearch(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.branoro.web.IGoogleMap {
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
            public void startUpdatingLocation(long interval) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(interval);
                    mRemote.transact(Stub.TRANSACTION_startUpdatingLocation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopUpdatingLocation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopUpdatingLocation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void location(IMapOnceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_location, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void poiSearch(String queryText, int curPage, int page_size, double latitude, double longitude, String citycode, IPoiCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(queryText);
                    _data.writeInt(curPage);
                    _data.writeInt(page_size);
                    _data.writeDouble(latitude);
                    _data.writeDouble(longitude);
                    _data.writeString(citycode);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_poiSearch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        static final int TRANSACTION_startUpdatingLocation = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopUpdatingLocation = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_location = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_poiSearch = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    public void startUpdatingLocation(long interval) throws RemoteException;

    public void stopUpdatingLocation() throws RemoteException;

    public void location(IMapOnceCallback callback) throws RemoteException;

    public void poiSearch(String queryText, int curPage, int page_size, double latitude, double longitude, String citycode, IPoiCallback callback) throws RemoteException;

}
