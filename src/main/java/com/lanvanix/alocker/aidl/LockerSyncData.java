/*
 * Binder interface LockerSyncService hands to theme apps, written the way the aidl tool writes
 * it for:
 *
 * package com.lanvanix.alocker.aidl;
 * interface LockerSyncData {
 *     void applyTheme(String packageName, boolean isShare);
 *     int getCurrentAccount();
 * }
 */
package com.lanvanix.alocker.aidl;

/**
 * Both calls are synchronous binder transactions. asInterface gives a caller in another process a
 * Proxy, and a caller in this process the Stub itself.
 */
public interface LockerSyncData extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.lanvanix.alocker.aidl.LockerSyncData {

        /**
         * Interface token written first in every request and checked by enforceInterface on
         * receipt; both sides must use this exact string, or each call is rejected with a
         * SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.lanvanix.alocker.aidl.LockerSyncData";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // attachInterface registers this stub under DESCRIPTOR, which is what lets
            // queryLocalInterface in asInterface return it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.lanvanix.alocker.aidl.LockerSyncData interface,
         * generating a proxy if needed.
         */
        public static com.lanvanix.alocker.aidl.LockerSyncData asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder is this Stub, so calls go straight to the
            // implementation with no parceling; across processes queryLocalInterface returns null
            // and a Proxy wraps the binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.lanvanix.alocker.aidl.LockerSyncData))) {
                return ((com.lanvanix.alocker.aidl.LockerSyncData) iin);
            }
            return new com.lanvanix.alocker.aidl.LockerSyncData.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Descriptor queries are answered without checking the interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_applyTheme: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in the order the Proxy writes them: the package name
                    // string first, then the boolean as an int where any non-zero value means
                    // true.
                    _arg0 = data.readString();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    this.applyTheme(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getCurrentAccount();
                    // The status header is written before the result; Proxy.readException consumes
                    // it, then readInt gets the value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder.onTransact, which also answers system codes
            // such as ping and dump.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.lanvanix.alocker.aidl.LockerSyncData {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void applyTheme(java.lang.String packageName, boolean isShare) throws android.os.RemoteException {
                // Parcels come from the shared pool and are returned in finally, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(((isShare) ? (1) : (0)));
                    // Flags 0 makes the call block until the other side replies; readException
                    // then rethrows any exception the remote side reported.
                    mRemote.transact(Stub.TRANSACTION_applyTheme, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentAccount() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentAccount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's index in declaration order, so both
         * processes must agree on that order.
         */
        static final int TRANSACTION_applyTheme = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getCurrentAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void applyTheme(java.lang.String packageName, boolean isShare) throws android.os.RemoteException;

    public int getCurrentAccount() throws android.os.RemoteException;
}
