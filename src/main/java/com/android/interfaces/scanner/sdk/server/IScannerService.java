/*
 * Client proxy for a scanner service that looks up default property values, property ranges and
 * whether a property is supported. Each proxy method writes the token and its inputs, sends one
 * blocking transaction and rethrows any exception from the service. It then reads a result code
 * and copies any returned array into the caller's array in place. Both Parcels are recycled in
 * finally on every path.
 */
package com.android.interfaces.scanner.sdk.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the device's "scanner" service, as far as BarcodeDefaults uses it: default
 * property values, property ranges and support. Output arrays are filled from the reply. Methods
 * returning int return 0 on success or an error number.
 */
public interface IScannerService extends IInterface {

    int getDefaultPropertyInts(int[] ids, int idSize, int[] values, int valueSize) throws RemoteException;

    int getDefaultPropertyStrings(int[] ids, int idSize, String[] values, int valueSize) throws RemoteException;

    /**
     * Fills range with {min, max} of the property
     */
    int getPropertyRange(int id, int[] range) throws RemoteException;

    boolean isPropertySupported(int id) throws RemoteException;

    abstract class Stub extends Binder implements IScannerService {
        static final String DESCRIPTOR = "com.android.interfaces.scanner.sdk.server.IScannerService";
        /**
         * Numbered by position and must line up with the service's numbering.
         */
        static final int TRANSACTION_getDefaultPropertyInts = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getDefaultPropertyStrings = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPropertyRange = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isPropertySupported = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * A null binder gives null; a local object registered under DESCRIPTOR is used directly;
         * anything else is wrapped in a Proxy.
         */
        public static IScannerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScannerService) {
                return (IScannerService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IScannerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getDefaultPropertyInts(int[] ids, int idSize, int[] values, int valueSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the ids array and the two sizes are sent, never the contents of values;
                    // valueSize tells the service how many results the caller expects.
                    data.writeIntArray(ids);
                    data.writeInt(idSize);
                    data.writeInt(valueSize);
                    remote.transact(TRANSACTION_getDefaultPropertyInts, data, reply, 0);
                    reply.readException();
                    // The result code comes first in the reply, before the array, and is returned
                    // as it is even when it reports an error.
                    int result = reply.readInt();
                    // readIntArray fills the caller's array and throws if the reply's length
                    // differs, so values must be sized to what the service sends back.
                    reply.readIntArray(values);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDefaultPropertyStrings(int[] ids, int idSize, String[] values, int valueSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(ids);
                    data.writeInt(idSize);
                    data.writeInt(valueSize);
                    remote.transact(TRANSACTION_getDefaultPropertyStrings, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // Same in-place fill as the int variant: the length of values must equal the
                    // length of the array in the reply.
                    reply.readStringArray(values);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPropertyRange(int id, int[] range) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Only the id is sent; the contents of range are not, so its incoming values
                    // do not matter.
                    remote.transact(TRANSACTION_getPropertyRange, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // range must already have a length that matches the array in the reply; for
                    // example, an array {0, 0} comes back holding the minimum and the maximum.
                    reply.readIntArray(range);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPropertySupported(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(TRANSACTION_isPropertySupported, data, reply, 0);
                    reply.readException();
                    // Any nonzero int in the reply means the property is supported.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
