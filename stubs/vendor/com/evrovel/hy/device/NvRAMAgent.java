// Stand-in for the NvRAMAgent binder interface of MTK-based handhelds (service "NvRAMAgent", which
// stores the serial number and key in an NvRAM record). Only the calls ProductInfo makes; the proxy
// sends them to the service binder. Where no such service exists, ServiceManager returns no binder
// and asInterface returns null.
package com.evrovel.hy.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NvRAMAgent extends IInterface {

    /**
     * @return the content of NvRAM record fileId
     */
    byte[] readFile(int fileId) throws RemoteException;

    /**
     * @return a positive value when the record was written
     */
    int writeFile(int fileId, byte[] data) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so a subclass registered as a
     * service would not decode TRANSACTION_readFile or TRANSACTION_writeFile from a remote caller;
     * only the Proxy side of the protocol is present.
     */
    abstract class Stub extends Binder implements NvRAMAgent {
        static final String DESCRIPTOR = "NvRAMAgent";
        static final int TRANSACTION_readFile = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_writeFile = IBinder.FIRST_CALL_TRANSACTION + 1;

        public static NvRAMAgent asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NvRAMAgent) {
                return (NvRAMAgent) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements NvRAMAgent {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public byte[] readFile(int fileId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(fileId);
                    remote.transact(TRANSACTION_readFile, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int writeFile(int fileId, byte[] buff) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(fileId);
                    data.writeByteArray(buff);
                    remote.transact(TRANSACTION_writeFile, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
