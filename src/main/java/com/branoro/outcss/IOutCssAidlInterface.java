/*
 * Defines a Binder IPC contract of four calls, with both ends built in. On the service side, Stub
 * receives each transaction, checks the interface token, dispatches by transaction code to the
 * abstract method and writes the reply. On the client side, Proxy writes the token and arguments
 * into a Parcel, makes a blocking transact call and reads the exception header and any result back
 * in the same order. asInterface picks between the local object and a Proxy, and a process-wide
 * default implementation, set at most once, handles calls that the remote side reports it did not
 * handle.
 */
package com.branoro.outcss;

public interface IOutCssAidlInterface extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.branoro.outcss.IOutCssAidlInterface
  {
    /**
     * Proxy writes this token first in every request, and enforceInterface checks it, so both
     * processes must use the same string or each call is rejected.
     */
    public static final java.lang.String DESCRIPTOR = "com.branoro.outcss.IOutCssAidlInterface";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface on this same Binder
      // return it, which is what lets asInterface skip the Proxy in-process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.branoro.outcss.IOutCssAidlInterface interface,
     * generating a proxy if needed.
     */
    public static com.branoro.outcss.IOutCssAidlInterface asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A non-null local interface means the Binder lives in this process, so calls go straight to
      // the object with no Parcel marshalling; otherwise a Proxy wraps the remote handle.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.branoro.outcss.IOutCssAidlInterface))) {
        return ((com.branoro.outcss.IOutCssAidlInterface)iin);
      }
      return new com.branoro.outcss.IOutCssAidlInterface.Stub.Proxy(obj);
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
        // Answers the framework's descriptor query with no token check, since the caller is asking
        // which interface this is.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_faceId:
        {
          // The token is the first thing in the Parcel, so it must be consumed before any argument
          // is read.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.faceId(_arg0);
          // The no-exception header must come before any result, because Proxy calls readException
          // before readInt; for h5ModuleCount the reply is header then int.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_h5ModuleCount:
        {
          data.enforceInterface(descriptor);
          int _result = this.h5ModuleCount();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_bioassay:
        {
          data.enforceInterface(descriptor);
          this.bioassay();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_showWidgetForResult:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.showWidgetForResult(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes not listed here, including unknown ones, go to Binder, which reports them as
          // unhandled.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    public static class Proxy implements com.branoro.outcss.IOutCssAidlInterface
    {
      public android.os.IBinder mRemote;
      public Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void faceId(java.lang.String jsonString) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(jsonString);
          // Flags of 0 make this a two-way call that blocks until the service has written the
          // reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_faceId, _data, _reply, 0);
          // A false status means the remote side did not handle the code; only then, and only if a
          // default implementation was set, the call is rerun locally and the empty reply is
          // skipped.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().faceId(jsonString);
            return;
          }
          // Rethrows on this side an exception the service recorded in the reply header; a clean
          // header lets the call return normally.
          _reply.readException();
        }
        finally {
          // Recycling in finally returns both Parcels to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int h5ModuleCount() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_h5ModuleCount, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // On the fallback path the default implementation's count is returned as is, with no
            // reply read.
            return getDefaultImpl().h5ModuleCount();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void bioassay() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_bioassay, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().bioassay();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void showWidgetForResult(java.lang.String s) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(s);
          boolean _status = mRemote.transact(Stub.TRANSACTION_showWidgetForResult, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().showWidgetForResult(s);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Static, so one fallback is shared by every Proxy in the process.
       */
      public static com.branoro.outcss.IOutCssAidlInterface sDefaultImpl;
    }
    /**
     * Each method's code is its offset from FIRST_CALL_TRANSACTION (faceId 0 through
     * showWidgetForResult 3); client and service must agree on these numbers, so reordering them
     * misroutes calls between differing builds.
     */
    public static final int TRANSACTION_faceId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static final int TRANSACTION_h5ModuleCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static final int TRANSACTION_bioassay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    public static final int TRANSACTION_showWidgetForResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    /**
     * Settable once: a second call after a successful set throws even with null, while a first
     * call with null returns false and leaves the fallback unset.
     */
    public static boolean setDefaultImpl(com.branoro.outcss.IOutCssAidlInterface impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.branoro.outcss.IOutCssAidlInterface getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /** Default implementation that does nothing. */
  public static class Default implements com.branoro.outcss.IOutCssAidlInterface
  {
    /**
     * Having no Binder, Default can serve as the local fallback but cannot be handed to another
     * process.
     */
    @Override public android.os.IBinder asBinder()
    {
      return null;
    }
    @Override public void bioassay() throws android.os.RemoteException
    {
    }
    @Override public void faceId(java.lang.String jsonString) throws android.os.RemoteException
    {
    }
    @Override public int h5ModuleCount() throws android.os.RemoteException
    {
      // Reports zero modules.
      return 0;
    }
    @Override public void showWidgetForResult(java.lang.String path) throws android.os.RemoteException
    {
    }
  }
  /**
   * Adding a method here also needs a new transaction code, an onTransact case and a Proxy method
   * that write and read in matching order.
   */
  public void faceId(java.lang.String jsonString) throws android.os.RemoteException;
  public int h5ModuleCount() throws android.os.RemoteException;
  public void bioassay() throws android.os.RemoteException;
  public void showWidgetForResult(java.lang.String path) throws android.os.RemoteException;
}
