/*
 * Binder callback through which measurements reach this process. Stub registers itself under its
 * descriptor and, on the single transaction code, checks the token, reads one double and calls
 * onDataReceived. Other transaction codes go to Binder's default handling.
 */
package com.android.interfaces.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the "advance_manager" service reports measurements.
 * The app implements Stub (AdvanceManager.MeasureTransport) and hands it to the service.
 */
public interface IMeasureListener extends IInterface {

    void onDataReceived(double data) throws RemoteException;

    abstract class Stub extends Binder implements IMeasureListener {
        static final String DESCRIPTOR = "com.android.interfaces.device.IMeasureListener";
        static final int TRANSACTION_onDataReceived = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object inside the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Incoming remote calls run on a binder thread of this process, so onDataReceived must
            // not assume it runs on the UI thread.
            if (code == TRANSACTION_onDataReceived) {
                // This throws if the token differs, so data from another interface is never read
                // as a double.
                data.enforceInterface(DESCRIPTOR);
                onDataReceived(data.readDouble());
                if (reply != null) {
                    // Writing the no-exception marker lets a waiting caller's readException return
                    // normally.
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
