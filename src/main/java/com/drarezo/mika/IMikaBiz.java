/*
 * Defines a one-method Binder interface that passes a topic string across processes. Stub is the
 * receiving side: a service subclasses it to implement send, and onTransact unpacks incoming
 * parcels into that call. Callers wrap an IBinder with asInterface. It returns the local object
 * when the binder lives in the same process, and otherwise a Proxy2 that writes the topic into a
 * parcel and transacts it. The proxy uses a process-wide fallback, set once through
 * setDefaultImpl, when the remote transaction returns false.
 */
package com.drarezo.mika;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMikaBiz extends IInterface {
    void send(String topic) throws RemoteException;

    public static abstract class Stub extends Binder implements IMikaBiz {
        /**
         * Interface token that the proxy writes first and onTransact checks with enforceInterface.
         */
        public static final String DESCRIPTOR = "com.drarezo.mika.IMikaBiz";
        /**
         * Both sides must agree on this code; onTransact and the proxy's transact both use it.
         */
        public static final int TRANSACTION_send = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly and no parcels are used.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMikaBiz asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                // A local hit is returned as is; any other binder is wrapped in a new Proxy2 on
                // each call.
                return (iIn != null && iIn instanceof IMikaBiz) ? (IMikaBiz) iIn : new Proxy2(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_send:
                    // Rejects parcels whose token differs from DESCRIPTOR; reads must follow the
                    // proxy's write order, token first, then the topic string.
                    data.enforceInterface(DESCRIPTOR);
                    send(data.readString());
                    // Writes a success header so that the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy2 implements IMikaBiz {
            public IBinder remote;
            /**
             * Static fallback shared by all proxies, written only through setDefaultImpl.
             */
            public static IMikaBiz sDefaultImpl;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void send(String topic) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(topic);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a fallback is registered, the call goes to the fallback
                    // instead of reading a reply.
                    if (!this.remote.transact(Stub.TRANSACTION_send, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().send(topic);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply; a normal reply
                    // carries no other payload.
                    reply.readException();
                } finally {
                    // Both pooled parcels are recycled on every path, including the early return
                    // and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IMikaBiz iMikaBiz) {
            // Once a fallback is stored, any later call throws, even with null; passing null
            // before that stores nothing and returns false.
            if (Stub.Proxy2.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            else if (iMikaBiz != null) {
                Stub.Proxy2.sDefaultImpl = iMikaBiz;
                return true;
            } else return false;
        }

        public static IMikaBiz getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }
    }

    /**
     * Implementation with no binder whose send does nothing.
     */
    public static class DefaultImpl implements com.drarezo.mika.IMikaBiz {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void send(String topic) throws RemoteException {

        }
    }
}
