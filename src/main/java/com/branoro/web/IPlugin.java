package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.content.Intent;
import java.util.Map;
import com.branoro.web.cb.IShakeCallBack;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IFlyTekCallBack;

/**
 * Binder contract for the web plugins' shared state: extras per module, the scanner, the shake sensor, files, meetings and voice orders.
 * In the form the aidl tool gives: the interface, its Stub (the service side) and the Stub's Proxy
 * (the caller side); transaction codes follow the method order.
 */
public interface IPlugin extends IInterface {

    public static abstract class Stub extends Binder implements com.branoro.web.IPlugin {
        private static final String DESCRIPTOR = "com.branoro.web.IPlugin";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.branoro.web.IPlugin asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.branoro.web.IPlugin))) {
                return ((com.branoro.web.IPlugin) iin);
            }
            return new com.branoro.web.IPlugin.Stub.Proxy(obj);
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
                case TRANSACTION_updateTabUnread: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.updateTabUnread(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_shakeStart: {
                    data.enforceInterface(descriptor);
                    IShakeCallBack _arg0;
                    _arg0 = IShakeCallBack.Stub.asInterface(data.readStrongBinder());
                    this.shakeStart(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_shakeStop: {
                    data.enforceInterface(descriptor);
                    this.shakeStop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getExtra: {
                    data.enforceInterface(descriptor);
                    String _result = this.getExtra();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getExtra1: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    Map _arg1;
                    _arg1 = data.readHashMap(getClass().getClassLoader());
                    String _result = this.getExtra1(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getExtra2: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getExtra2(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setExtra: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    this.setExtra(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setExtraNull: {
                    data.enforceInterface(descriptor);
                    this.setExtraNull();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setScanExtras: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    this.setScanExtras(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openFile: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    IOpenFileCallBack _arg1;
                    _arg1 = IOpenFileCallBack.Stub.asInterface(data.readStrongBinder());
                    this.openFile(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getScanExtras: {
                    data.enforceInterface(descriptor);
                    String _result = this.getScanExtras();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_joinMeeting: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.joinMeeting(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_speakAction: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    IFlyTekCallBack _arg3;
                    _arg3 = IFlyTekCallBack.Stub.asInterface(data.readStrongBinder());
                    this.speakAction(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getExtraByIdentifier: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getExtraByIdentifier(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setExtraByIdentifier: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.setExtraByIdentifier(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getOpenIdentifier: {
                    data.enforceInterface(descriptor);
                    String _result = this.getOpenIdentifier();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_initScan: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    this.initScan(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMatisseIntent: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    Intent _result = this.getMatisseIntent(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getUrlExtras: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getUrlExtras(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.branoro.web.IPlugin {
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
            public void updateTabUnread(int pos, String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pos);
                    _data.writeString(number);
                    mRemote.transact(Stub.TRANSACTION_updateTabUnread, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void shakeStart(IShakeCallBack shakeCallBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((shakeCallBack != null)) ? (shakeCallBack.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_shakeStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void shakeStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_shakeStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getExtra() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getExtra, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getExtra1(String extraKey, Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(extraKey);
                    _data.writeMap(params);
                    mRemote.transact(Stub.TRANSACTION_getExtra1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getExtra2(String extraKey) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(extraKey);
                    mRemote.transact(Stub.TRANSACTION_getExtra2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setExtra(String extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(extras);
                    mRemote.transact(Stub.TRANSACTION_setExtra, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setExtraNull() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_setExtraNull, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setScanExtras(String scanExtras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(scanExtras);
                    mRemote.transact(Stub.TRANSACTION_setScanExtras, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openFile(String url, IOpenFileCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeStrongBinder((((callBack != null)) ? (callBack.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_openFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getScanExtras() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getScanExtras, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void joinMeeting(String url, String title) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeString(title);
                    mRemote.transact(Stub.TRANSACTION_joinMeeting, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void speakAction(String parameter, String orderName, String orderClass, IFlyTekCallBack iFlyTekCallBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(parameter);
                    _data.writeString(orderName);
                    _data.writeString(orderClass);
                    _data.writeStrongBinder((((iFlyTekCallBack != null)) ? (iFlyTekCallBack.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_speakAction, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getExtraByIdentifier(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    mRemote.transact(Stub.TRANSACTION_getExtraByIdentifier, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setExtraByIdentifier(String identifier, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    _data.writeString(extra);
                    mRemote.transact(Stub.TRANSACTION_setExtraByIdentifier, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getOpenIdentifier() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getOpenIdentifier, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void initScan(String openIdentifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(openIdentifier);
                    mRemote.transact(Stub.TRANSACTION_initScan, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Intent getMatisseIntent(String args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Intent _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(args);
                    mRemote.transact(Stub.TRANSACTION_getMatisseIntent, _data, _reply, 0);
                    _reply.readException();
                    _result = ((0 != _reply.readInt()) ? Intent.CREATOR.createFromParcel(_reply) : null);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getUrlExtras(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_getUrlExtras, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        static final int TRANSACTION_updateTabUnread = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_shakeStart = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_shakeStop = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getExtra = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getExtra1 = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getExtra2 = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setExtra = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setExtraNull = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setScanExtras = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_openFile = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getScanExtras = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_joinMeeting = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_speakAction = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getExtraByIdentifier = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_setExtraByIdentifier = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getOpenIdentifier = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_initScan = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getMatisseIntent = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getUrlExtras = (IBinder.FIRST_CALL_TRANSACTION + 18);
    }

    public void updateTabUnread(int pos, String number) throws RemoteException;

    public void shakeStart(IShakeCallBack shakeCallBack) throws RemoteException;

    public void shakeStop() throws RemoteException;

    public String getExtra() throws RemoteException;

    public String getExtra1(String extraKey, Map params) throws RemoteException;

    public String getExtra2(String extraKey) throws RemoteException;

    public void setExtra(String extras) throws RemoteException;

    public void setExtraNull() throws RemoteException;

    public void setScanExtras(String scanExtras) throws RemoteException;

    public void openFile(String url, IOpenFileCallBack callBack) throws RemoteException;

    public String getScanExtras() throws RemoteException;

    public void joinMeeting(String url, String title) throws RemoteException;

    public void speakAction(String parameter, String orderName, String orderClass, IFlyTekCallBack iFlyTekCallBack) throws RemoteException;

    public String getExtraByIdentifier(String identifier) throws RemoteException;

    public void setExtraByIdentifier(String identifier, String extra) throws RemoteException;

    public String getOpenIdentifier() throws RemoteException;

    public void initScan(String openIdentifier) throws RemoteException;

    public Intent getMatisseIntent(String args) throws RemoteException;

    public String getUrlExtras(String url) throws RemoteException;

}
