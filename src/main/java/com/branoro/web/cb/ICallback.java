package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.branoro.web.events.WXPayEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.events.AidlAppBackGroundEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.web.events.ActionEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.events.FaceIdResultEvent;

/**
 * Binder callback through which WebService passes EventBus events on to the other processes.
 * In the form the aidl tool gives: the interface, its Stub (the service side) and the Stub's Proxy
 * (the caller side); transaction codes follow the method order.
 */
public interface ICallback extends IInterface {

    public static abstract class Stub extends Binder implements com.branoro.web.cb.ICallback {
        private static final String DESCRIPTOR = "com.branoro.web.cb.ICallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.branoro.web.cb.ICallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.branoro.web.cb.ICallback))) {
                return ((com.branoro.web.cb.ICallback) iin);
            }
            return new com.branoro.web.cb.ICallback.Stub.Proxy(obj);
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
                case TRANSACTION_wxpayEvent: {
                    data.enforceInterface(descriptor);
                    WXPayEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? WXPayEvent.CREATOR.createFromParcel(data) : null);
                    this.wxpayEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_moduleProgressEvent: {
                    data.enforceInterface(descriptor);
                    RefreshModuleProgressEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? RefreshModuleProgressEvent.CREATOR.createFromParcel(data) : null);
                    this.moduleProgressEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_moduleChangeEvent: {
                    data.enforceInterface(descriptor);
                    RefreshModuleChangeEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? RefreshModuleChangeEvent.CREATOR.createFromParcel(data) : null);
                    this.moduleChangeEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_appBackGroundEvent: {
                    data.enforceInterface(descriptor);
                    AidlAppBackGroundEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? AidlAppBackGroundEvent.CREATOR.createFromParcel(data) : null);
                    this.appBackGroundEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_kickedEvent: {
                    data.enforceInterface(descriptor);
                    AidlKickedEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? AidlKickedEvent.CREATOR.createFromParcel(data) : null);
                    this.kickedEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loginFailedEvent: {
                    data.enforceInterface(descriptor);
                    AidlLoginFailedEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? AidlLoginFailedEvent.CREATOR.createFromParcel(data) : null);
                    this.loginFailedEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_actionEvent: {
                    data.enforceInterface(descriptor);
                    ActionEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? ActionEvent.CREATOR.createFromParcel(data) : null);
                    this.actionEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshWebEvent: {
                    data.enforceInterface(descriptor);
                    RefreshWebEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? RefreshWebEvent.CREATOR.createFromParcel(data) : null);
                    this.refreshWebEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_moduleFailEvent: {
                    data.enforceInterface(descriptor);
                    RefreshModuleFailEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? RefreshModuleFailEvent.CREATOR.createFromParcel(data) : null);
                    this.moduleFailEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loginEvent: {
                    data.enforceInterface(descriptor);
                    LoginEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? LoginEvent.CREATOR.createFromParcel(data) : null);
                    this.loginEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_mapLocationEvent: {
                    data.enforceInterface(descriptor);
                    UpdatingMapLocationEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? UpdatingMapLocationEvent.CREATOR.createFromParcel(data) : null);
                    this.mapLocationEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProcessName: {
                    data.enforceInterface(descriptor);
                    String _result = this.getProcessName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_faceIdResultEvent: {
                    data.enforceInterface(descriptor);
                    FaceIdResultEvent _arg0;
                    _arg0 = ((0 != data.readInt()) ? FaceIdResultEvent.CREATOR.createFromParcel(data) : null);
                    this.faceIdResultEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.branoro.web.cb.ICallback {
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
            public void wxpayEvent(WXPayEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_wxpayEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void moduleProgressEvent(RefreshModuleProgressEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_moduleProgressEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void moduleChangeEvent(RefreshModuleChangeEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_moduleChangeEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void appBackGroundEvent(AidlAppBackGroundEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_appBackGroundEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void kickedEvent(AidlKickedEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_kickedEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loginFailedEvent(AidlLoginFailedEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_loginFailedEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void actionEvent(ActionEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_actionEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refreshWebEvent(RefreshWebEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_refreshWebEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void moduleFailEvent(RefreshModuleFailEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_moduleFailEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loginEvent(LoginEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_loginEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void mapLocationEvent(UpdatingMapLocationEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_mapLocationEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getProcessName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProcessName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void faceIdResultEvent(FaceIdResultEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_faceIdResultEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        static final int TRANSACTION_wxpayEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_moduleProgressEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_moduleChangeEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_appBackGroundEvent = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_kickedEvent = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_loginFailedEvent = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_actionEvent = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_refreshWebEvent = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_moduleFailEvent = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_loginEvent = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_mapLocationEvent = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getProcessName = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_faceIdResultEvent = (IBinder.FIRST_CALL_TRANSACTION + 12);
    }

    public void wxpayEvent(WXPayEvent event) throws RemoteException;

    public void moduleProgressEvent(RefreshModuleProgressEvent event) throws RemoteException;

    public void moduleChangeEvent(RefreshModuleChangeEvent event) throws RemoteException;

    public void appBackGroundEvent(AidlAppBackGroundEvent event) throws RemoteException;

    public void kickedEvent(AidlKickedEvent event) throws RemoteException;

    public void loginFailedEvent(AidlLoginFailedEvent event) throws RemoteException;

    public void actionEvent(ActionEvent event) throws RemoteException;

    public void refreshWebEvent(RefreshWebEvent event) throws RemoteException;

    public void moduleFailEvent(RefreshModuleFailEvent event) throws RemoteException;

    public void loginEvent(LoginEvent event) throws RemoteException;

    public void mapLocationEvent(UpdatingMapLocationEvent event) throws RemoteException;

    public String getProcessName() throws RemoteException;

    public void faceIdResultEvent(FaceIdResultEvent event) throws RemoteException;

}
