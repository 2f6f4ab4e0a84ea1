// Stand-in for the Sunmi scanner service's AIDL interface com.sunmi.scanner.IScanInterface (bound
// from package "com.sunmi.scanner"). Only the calls the app makes; the proxy sends them to the bound
// service binder. Where no such service is installed, bindService never connects and this is unused.
package com.sunmi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScanInterface extends IInterface {

    /**
     * Sends a configuration command such as "sunmi003001=1;"
     */
    void sendCommand(String cmd) throws RemoteException;

    /**
     * Starts a scan; the result arrives as broadcast "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"
     */
    void scan() throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no constructor calling attachInterface and does
     * not override onTransact. As a result, queryLocalInterface on an instance gives null,
     * asInterface wraps even a local Stub in a Proxy, and incoming transactions reach Binder's
     * default onTransact instead of these methods.
     */
    abstract class Stub extends Binder implements IScanInterface {
        static final String DESCRIPTOR = "com.sunmi.scanner.IScanInterface";
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_scan = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;

        public static IScanInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScanInterface) {
                return (IScanInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IScanInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendCommand(String cmd) throws RemoteException {
                call(TRANSACTION_sendCommand, cmd);
            }

            @Override
            public void scan() throws RemoteException {
                call(TRANSACTION_scan, null);
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, null);
            }
        }
    }
}
