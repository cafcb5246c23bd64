package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.cb.IAfterGetWidgets;

/**
 * Binder contract for the module platform: module paths and files, module records (ModuleInfo travels serialized), refreshes, widgets and the platform's login.
 * In the form the aidl tool gives: the interface, its Stub (the service side) and the Stub's Proxy
 * (the caller side); transaction codes follow the method order.
 */
public interface IModule extends IInterface {

    public static abstract class Stub extends Binder implements com.branoro.web.IModule {
        private static final String DESCRIPTOR = "com.branoro.web.IModule";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.branoro.web.IModule asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.branoro.web.IModule))) {
                return ((com.branoro.web.IModule) iin);
            }
            return new com.branoro.web.IModule.Stub.Proxy(obj);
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
                case TRANSACTION_getModulePath: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getModulePath(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSDFile: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getSDFile(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSDFile2: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _result = this.getSDFile2(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_queryForIdentifier: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    ModuleInfo _result = this.queryForIdentifier(_arg0);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }
                case TRANSACTION_getWidget: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    ModuleInfo _result = this.getWidget(_arg0);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }
                case TRANSACTION_update: {
                    data.enforceInterface(descriptor);
                    ModuleInfo _arg0;
                    _arg0 = ((ModuleInfo) data.readSerializable());
                    this.update(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_add: {
                    data.enforceInterface(descriptor);
                    ModuleInfo _arg0;
                    _arg0 = ((ModuleInfo) data.readSerializable());
                    this.add(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_increaseCount: {
                    data.enforceInterface(descriptor);
                    ModuleInfo _arg0;
                    _arg0 = ((ModuleInfo) data.readSerializable());
                    int _result = this.increaseCount(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isExits: {
                    data.enforceInterface(descriptor);
                    ModuleInfo _arg0;
                    _arg0 = ((ModuleInfo) data.readSerializable());
                    boolean _result = this.isExits(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_refreshModule: {
                    data.enforceInterface(descriptor);
                    ModuleInfo _arg0;
                    _arg0 = ((ModuleInfo) data.readSerializable());
                    this.refreshModule(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getWidgets: {
                    data.enforceInterface(descriptor);
                    IAfterGetWidgets _arg0;
                    _arg0 = IAfterGetWidgets.Stub.asInterface(data.readStrongBinder());
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    this.getWidgets(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getWidgetsWithoutToken: {
                    data.enforceInterface(descriptor);
                    IAfterGetWidgets _arg0;
                    _arg0 = IAfterGetWidgets.Stub.asInterface(data.readStrongBinder());
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    this.getWidgetsWithoutToken(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_login: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.login(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pwdLogin: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.pwdLogin(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.branoro.web.IModule {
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
            public String getModulePath(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    mRemote.transact(Stub.TRANSACTION_getModulePath, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSDFile(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    mRemote.transact(Stub.TRANSACTION_getSDFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSDFile2(String identifier, String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    _data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_getSDFile2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ModuleInfo queryForIdentifier(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ModuleInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    mRemote.transact(Stub.TRANSACTION_queryForIdentifier, _data, _reply, 0);
                    _reply.readException();
                    _result = ((ModuleInfo) _reply.readSerializable());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ModuleInfo getWidget(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ModuleInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    mRemote.transact(Stub.TRANSACTION_getWidget, _data, _reply, 0);
                    _reply.readException();
                    _result = ((ModuleInfo) _reply.readSerializable());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void update(ModuleInfo moduleInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeSerializable(moduleInfo);
                    mRemote.transact(Stub.TRANSACTION_update, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void add(ModuleInfo moduleInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeSerializable(moduleInfo);
                    mRemote.transact(Stub.TRANSACTION_add, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int increaseCount(ModuleInfo moduleInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeSerializable(moduleInfo);
                    mRemote.transact(Stub.TRANSACTION_increaseCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isExits(ModuleInfo moduleInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeSerializable(moduleInfo);
                    mRemote.transact(Stub.TRANSACTION_isExits, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void refreshModule(ModuleInfo moduleInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeSerializable(moduleInfo);
                    mRemote.transact(Stub.TRANSACTION_refreshModule, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getWidgets(IAfterGetWidgets afterGetWidgets, boolean forceRefresh) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((afterGetWidgets != null)) ? (afterGetWidgets.asBinder()) : (null)));
                    _data.writeInt(((forceRefresh) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_getWidgets, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getWidgetsWithoutToken(IAfterGetWidgets afterGetWidgets, boolean forceRefresh) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((afterGetWidgets != null)) ? (afterGetWidgets.asBinder()) : (null)));
                    _data.writeInt(((forceRefresh) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_getWidgetsWithoutToken, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void login(String username, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(username);
                    _data.writeString(password);
                    mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pwdLogin(String username, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(username);
                    _data.writeString(password);
                    mRemote.transact(Stub.TRANSACTION_pwdLogin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        static final int TRANSACTION_getModulePath = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSDFile = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSDFile2 = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_queryForIdentifier = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getWidget = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_update = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_add = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_increaseCount = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isExits = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_refreshModule = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getWidgets = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getWidgetsWithoutToken = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_login = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_pwdLogin = (IBinder.FIRST_CALL_TRANSACTION + 13);
    }

    public String getModulePath(String identifier) throws RemoteException;

    public String getSDFile(String identifier) throws RemoteException;

    public String getSDFile2(String identifier, String filePath) throws RemoteException;

    public ModuleInfo queryForIdentifier(String identifier) throws RemoteException;

    public ModuleInfo getWidget(String identifier) throws RemoteException;

    public void update(ModuleInfo moduleInfo) throws RemoteException;

    public void add(ModuleInfo moduleInfo) throws RemoteException;

    public int increaseCount(ModuleInfo moduleInfo) throws RemoteException;

    public boolean isExits(ModuleInfo moduleInfo) throws RemoteException;

    public void refreshModule(ModuleInfo moduleInfo) throws RemoteException;

    public void getWidgets(IAfterGetWidgets afterGetWidgets, boolean forceRefresh) throws RemoteException;

    public void getWidgetsWithoutToken(IAfterGetWidgets afterGetWidgets, boolean forceRefresh) throws RemoteException;

    public void login(String username, String password) throws RemoteException;

    public void pwdLogin(String username, String password) throws RemoteException;

}
