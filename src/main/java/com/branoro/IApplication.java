package com.branoro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.branoro.map.sdk.model.VersionInfo;
import com.drarezo.muc.api.model.LoginInfo;
import java.util.Map;

/**
 * Binder contract through which the web container's process reads the signed-in user and app settings of the main process and logs out.
 * In the form the aidl tool gives: the interface, its Stub (the service side) and the Stub's Proxy
 * (the caller side); transaction codes follow the method order.
 */
public interface IApplication extends IInterface {

    public static abstract class Stub extends Binder implements com.branoro.IApplication {
        private static final String DESCRIPTOR = "com.branoro.IApplication";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.branoro.IApplication asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.branoro.IApplication))) {
                return ((com.branoro.IApplication) iin);
            }
            return new com.branoro.IApplication.Stub.Proxy(obj);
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
                case TRANSACTION_getUserPassword: {
                    data.enforceInterface(descriptor);
                    String _result = this.getUserPassword();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getLanguage: {
                    data.enforceInterface(descriptor);
                    String _result = this.getLanguage();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_restartMainProgressWebService: {
                    data.enforceInterface(descriptor);
                    this.restartMainProgressWebService();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAppkey: {
                    data.enforceInterface(descriptor);
                    String _result = this.getAppkey();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getLastUid: {
                    data.enforceInterface(descriptor);
                    String _result = this.getLastUid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAccessToken: {
                    data.enforceInterface(descriptor);
                    String _result = this.getAccessToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getExtraToken: {
                    data.enforceInterface(descriptor);
                    String _result = this.getExtraToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVersionInfo: {
                    data.enforceInterface(descriptor);
                    VersionInfo _result = this.getVersionInfo();
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }
                case TRANSACTION_getAvatar: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _result = this.getAvatar(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_exitToLoginPage: {
                    data.enforceInterface(descriptor);
                    this.exitToLoginPage();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getOrgUserExtras5: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getOrgUserExtras5(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getFetchDepart: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    String _result = this.getFetchDepart(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_fillDepart: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    String _result = this.fillDepart(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAppBuild: {
                    data.enforceInterface(descriptor);
                    int _result = this.getAppBuild();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAppVersion: {
                    data.enforceInterface(descriptor);
                    String _result = this.getAppVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAppName: {
                    data.enforceInterface(descriptor);
                    String _result = this.getAppName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_postUpdateAppEvent: {
                    data.enforceInterface(descriptor);
                    this.postUpdateAppEvent();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(descriptor);
                    this.logout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDownloadUrl: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getDownloadUrl(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getMapUid: {
                    data.enforceInterface(descriptor);
                    String _result = this.getMapUid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCookies: {
                    data.enforceInterface(descriptor);
                    Map _result = this.getCookies();
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_doWebFinish: {
                    data.enforceInterface(descriptor);
                    this.doWebFinish();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentUser5: {
                    data.enforceInterface(descriptor);
                    LoginInfo _result = this.getCurrentUser5();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isMapLogin: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isMapLogin();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.branoro.IApplication {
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
            public String getUserPassword() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUserPassword, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getLanguage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLanguage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void restartMainProgressWebService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_restartMainProgressWebService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAppkey() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppkey, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getLastUid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLastUid, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getAccessToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccessToken, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getExtraToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getExtraToken, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public VersionInfo getVersionInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                VersionInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersionInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = ((VersionInfo) _reply.readSerializable());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getAvatar(String addressDao, String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(addressDao);
                    _data.writeString(type);
                    mRemote.transact(Stub.TRANSACTION_getAvatar, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void exitToLoginPage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_exitToLoginPage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getOrgUserExtras5(String uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    mRemote.transact(Stub.TRANSACTION_getOrgUserExtras5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getFetchDepart(String domain, boolean depart, boolean user) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(domain);
                    _data.writeInt(((depart) ? (1) : (0)));
                    _data.writeInt(((user) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_getFetchDepart, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String fillDepart(String chooseDepartStr, boolean hasLower, boolean department) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(chooseDepartStr);
                    _data.writeInt(((hasLower) ? (1) : (0)));
                    _data.writeInt(((department) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_fillDepart, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getAppBuild() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppBuild, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getAppVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getAppName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void postUpdateAppEvent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_postUpdateAppEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDownloadUrl(String downloadUrl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(downloadUrl);
                    mRemote.transact(Stub.TRANSACTION_getDownloadUrl, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getMapUid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMapUid, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Map getCookies() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCookies, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void doWebFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_doWebFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public LoginInfo getCurrentUser5() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                LoginInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentUser5, _data, _reply, 0);
                    _reply.readException();
                    _result = ((0 != _reply.readInt()) ? LoginInfo.CREATOR.createFromParcel(_reply) : null);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isMapLogin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isMapLogin, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        static final int TRANSACTION_getUserPassword = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getLanguage = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_restartMainProgressWebService = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getAppkey = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getLastUid = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getAccessToken = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getExtraToken = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getVersionInfo = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getAvatar = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_exitToLoginPage = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getOrgUserExtras5 = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getFetchDepart = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_fillDepart = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getAppBuild = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getAppVersion = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getAppName = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_postUpdateAppEvent = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_logout = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getDownloadUrl = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getMapUid = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getCookies = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_doWebFinish = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getCurrentUser5 = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_isMapLogin = (IBinder.FIRST_CALL_TRANSACTION + 23);
    }

    public String getUserPassword() throws RemoteException;

    public String getLanguage() throws RemoteException;

    public void restartMainProgressWebService() throws RemoteException;

    public String getAppkey() throws RemoteException;

    public String getLastUid() throws RemoteException;

    public String getAccessToken() throws RemoteException;

    public String getExtraToken() throws RemoteException;

    public VersionInfo getVersionInfo() throws RemoteException;

    public String getAvatar(String addressDao, String type) throws RemoteException;

    public void exitToLoginPage() throws RemoteException;

    public String getOrgUserExtras5(String uid) throws RemoteException;

    public String getFetchDepart(String domain, boolean depart, boolean user) throws RemoteException;

    public String fillDepart(String chooseDepartStr, boolean hasLower, boolean department) throws RemoteException;

    public int getAppBuild() throws RemoteException;

    public String getAppVersion() throws RemoteException;

    public String getAppName() throws RemoteException;

    public void postUpdateAppEvent() throws RemoteException;

    public void logout() throws RemoteException;

    public String getDownloadUrl(String downloadUrl) throws RemoteException;

    public String getMapUid() throws RemoteException;

    public Map getCookies() throws RemoteException;

    public void doWebFinish() throws RemoteException;

    public LoginInfo getCurrentUser5() throws RemoteException;

    public boolean isMapLogin() throws RemoteException;

}
