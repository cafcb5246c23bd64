/*
 * Reports the outcome of a location request across a Binder connection. onResult carries an
 * optional ILocation plus coordinates, address parts, a type code and a message. onFail carries an
 * error code with three strings. Proxy writes each argument into a Parcel in declaration order and
 * sends it under code 1 or 2, and the receiving Stub reads them back in that order and calls its
 * own implementation. This positional layout is the contract between the two sides, so adding,
 * removing or reordering a parameter must change Proxy, onTransact and the interface together.
 * Stub.asInterface chooses between the local object and a Proxy, and Proxy.defaultImpl is one
 * static fallback.
 */
package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarezo.location.ILocation;

public interface IMapOnceCallback extends IInterface {
    /**
     * The ILocation may be null and is sent behind a presence flag. Every other argument is always
     * written, and the strings may be null since writeString and readString carry null.
     */
    void onResult(ILocation mLocation, double lat, double lon, String nation, String province, String city, String district, String street, String poiName, String address, int locationType, String msg) throws RemoteException;

    void onFail(int errorcode, String nation, String msg, String action) throws RemoteException;

    public static abstract class Stub extends Binder implements IMapOnceCallback {
        public static final String DESCRIPTOR = "com.branoro.web.cb.IMapOnceCallback";
        /**
         * These codes must match the case labels in onTransact and the codes the Proxy methods
         * pass to transact.
         */
        public static final int TRANSACTION_onResult = 1;
        public static final int TRANSACTION_onFail = 2;

        public Stub() {
            this.attachInterface(this, "com.branoro.web.cb.IMapOnceCallback");
        }

        public static IMapOnceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.branoro.web.cb.IMapOnceCallback");
                // Returns the local object in the same process and a Proxy around the binder
                // otherwise.
                return iin != null && iin instanceof IMapOnceCallback ? (IMapOnceCallback)iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1: {
                    data.enforceInterface("com.branoro.web.cb.IMapOnceCallback");
                    ILocation _arg0;
                    // Zero means no ILocation was sent, and reading goes straight on to the
                    // latitude.
                    if (0 != data.readInt()) {
                        _arg0 = ILocation.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    // After the flag come the latitude, the longitude, seven strings from nation
                    // to address, the int location type, then the message. This must mirror
                    // Proxy.onResult exactly. Example: swapping two readString calls would
                    // silently deliver the province as the city, because nothing checks which
                    // string is which.
                    double _arg1 = data.readDouble();
                    double _arg2 = data.readDouble();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    String _arg5 = data.readString();
                    String _arg6 = data.readString();
                    String _arg7 = data.readString();
                    String _arg8 = data.readString();
                    String _arg9 = data.readString();
                    int _arg10 = data.readInt();
                    String _arg11 = data.readString();
                    this.onResult(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8, _arg9, _arg10, _arg11);
                    reply.writeNoException();
                    return true;
                }
                case 2:
                    data.enforceInterface("com.branoro.web.cb.IMapOnceCallback");
                    // The error code comes first, then nation, message and action, the order
                    // Proxy.onFail writes them. The local variable names do not reflect argument
                    // positions.
                    int _arg8 = data.readInt();
                    String _arg9 = data.readString();
                    String _arg10 = data.readString();
                    String _arg11 = data.readString();
                    this.onFail(_arg8, _arg9, _arg10, _arg11);
                    reply.writeNoException();
                    return true;
                // Descriptor query: replies with the interface name only.
                case 1598968902:
                    reply.writeString("com.branoro.web.cb.IMapOnceCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IMapOnceCallback {
            public IBinder remote;
            /**
             * Static and shared by all proxies of this interface. It is used only when the
             * receiver reports a code as unhandled.
             */
            public static IMapOnceCallback defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.branoro.web.cb.IMapOnceCallback";
            }

            public void onResult(ILocation loc, double lat, double lon, String nation, String province, String city, String district, String street, String poiName, String address, int locationType, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.branoro.web.cb.IMapOnceCallback");
                    // Writes the flag then the object, or the flag 0 alone for null, matching the
                    // test in onTransact.
                    if (null != loc) {
                        _data.writeInt(1);
                        // Flag 0 marks the object as a call argument rather than a return value.
                        loc.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Written in exactly the order case 1 of onTransact reads them.
                    _data.writeDouble(lat);
                    _data.writeDouble(lon);
                    _data.writeString(nation);
                    _data.writeString(province);
                    _data.writeString(city);
                    _data.writeString(district);
                    _data.writeString(street);
                    _data.writeString(poiName);
                    _data.writeString(address);
                    _data.writeInt(locationType);
                    _data.writeString(msg);
                    // Flags 0 makes the caller wait until the receiver's onResult has returned.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // If the receiver left code 1 unhandled and a fallback is set, the same
                    // arguments go to the fallback directly in this process. Otherwise
                    // readException rethrows any exception sent back.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onResult(loc, lat, lon, nation, province, city, district, street, poiName, address, locationType, msg);
                } finally {
                    // Pooled parcels are returned whether the call succeeds, throws, or goes to
                    // the fallback.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onFail(int errorcode, String nation, String msg, String action) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.branoro.web.cb.IMapOnceCallback");
                    // Same order as case 2 of onTransact reads: the int first, then the three
                    // strings.
                    _data.writeInt(errorcode);
                    _data.writeString(nation);
                    _data.writeString(msg);
                    _data.writeString(action);
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    // Same fallback rule as onResult, for code 2.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onFail(errorcode, nation, msg, action);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(IMapOnceCallback impl) {
            // Any second call throws, even with null. A null first call returns false and leaves
            // no fallback.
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

        public static IMapOnceCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

    /**
     * Empty callbacks whose asBinder is null, so an instance has no binder to send to another
     * process.
     */
    public static class Default implements IMapOnceCallback {
        @Override
        public void onResult(ILocation mLocation, double lat, double lon, String nation, String province, String city, String district, String street, String poiName, String address, int locationType, String msg) throws RemoteException {

        }

        @Override
        public void onFail(int errorcode, String nation, String msg, String action) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
