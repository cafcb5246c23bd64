/*
 * Binder IPC contract exposing one method, call(event, taskId, extras). Stub is the receiving
 * side: it unpacks incoming transactions and invokes the subclass's call. Proxy is the sending
 * side: it packs the arguments into a Parcel and transacts with the remote binder. asInterface
 * picks between the two. A process-wide default implementation can be registered to run when the
 * remote transact returns false.
 */
package com.drarezo.lifecycle;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public interface AppLifecycleService extends android.os.IInterface
{
  /** Default implementation for AppLifecycleService. */
  @NBSInstrumented
  public static class DefaultImpl implements AppLifecycleService
  {
    @Override
    public void call(String event, String taskId, android.os.Bundle extras) throws android.os.RemoteException
    {
      // Instrumentation hooks bracket the otherwise empty body.
      NBSRunnableInstrumentation.preRunMethod(this);
      NBSRunnableInstrumentation.sufRunMethod(this);
    }
    @Override
    public android.os.IBinder asBinder() {
      // No binder backs the default implementation, so it cannot be sent across processes.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements AppLifecycleService
  {
    public static final java.lang.String DESCRIPTOR = "com.drarezo.lifecycle.AppLifecycleService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder returns
      // it directly.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.drarezo.lifecycle.AppLifecycleService interface,
     * generating a proxy if needed.
     */
    public static AppLifecycleService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the same process the binder yields the local object, and calls skip parceling.
      // Otherwise a Proxy wraps the remote binder.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof AppLifecycleService))) {
        return ((AppLifecycleService)iin);
      }
      return new AppLifecycleService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_call:
        {
          // Reads must mirror Proxy.call exactly: interface token, event, taskId, then an int flag
          // where nonzero means a Bundle follows.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          android.os.Bundle _arg2;
          if ((0!=data.readInt())) {
            _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          this.call(_arg0, _arg1, _arg2);
          // Writes an empty exception header so the caller's readException finds success.
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes go to Binder, which handles the standard ones or returns false.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    @NBSInstrumented
    public static class Proxy implements AppLifecycleService
    {
      public android.os.IBinder remote;
      public Proxy(android.os.IBinder remote)
      {
        this.remote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return remote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void call(String event, String taskId, android.os.Bundle extras) throws android.os.RemoteException
      {
        NBSRunnableInstrumentation.preRunMethod(this);
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(event);
          _data.writeString(taskId);
          // A flag of 1 or 0 precedes the Bundle so the receiver can tell null apart from an empty
          // Bundle.
          if (extras!=null) {
            _data.writeInt(1);
            extras.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flags of 0 make this a blocking two-way call. False from transact means the remote did
          // not handle the code, and in that case the registered default runs instead.
          boolean _status = remote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().call(event, taskId, extras);
            return;
          }
          // Rethrows any exception the remote side wrote into the reply.
          _reply.readException();
        }
        finally {
          // Both parcels are returned to the pool on every exit path, including the early
          // default-impl return.
          _reply.recycle();
          _data.recycle();
          NBSRunnableInstrumentation.sufRunMethod(this);
        }
      }
      public static AppLifecycleService sDefaultImpl;
    }
    public static final int TRANSACTION_call = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * Once a default is set, any further call throws. Passing null sets nothing and returns false.
     */
    public static boolean setDefaultImpl(AppLifecycleService impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static AppLifecycleService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void call(String event, String taskId, android.os.Bundle extras) throws android.os.RemoteException;
}
