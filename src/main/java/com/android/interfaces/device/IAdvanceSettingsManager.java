/*
 * Client side of a binder interface for device settings and a measuring sensor. asInterface
 * returns either the in-process implementation or a Proxy, and each Proxy method writes the
 * interface token and its arguments into a Parcel. The shared call helper sends that Parcel with a
 * transaction code and rethrows any exception the service put in the reply, and small helpers then
 * read one int or String result. Measurement results come back through an IMeasureListener binder
 * that addMeasureListener hands to the service.
 */
package com.android.interfaces.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the device's "advance_manager" service (system properties, serial/model/IMEI,
 * status bar, input method and the measuring sensor). AdvanceManager obtains it with
 * Stub.asInterface(ServiceManager.getService("advance_manager")); the proxy sends each call to the
 * service binder.
 */
public interface IAdvanceSettingsManager extends IInterface {

    void setSystemProperty(String key, String value) throws RemoteException;

    String getSystemPropertyString(String key, String def) throws RemoteException;

    boolean getSystemPropertyBoolean(String key, boolean def) throws RemoteException;

    long getSystemPropertyLong(String key, long def) throws RemoteException;

    int getSystemPropertyInt(String key, int def) throws RemoteException;

    String getSystemSerial() throws RemoteException;

    String getSystemModel() throws RemoteException;

    String getSystemIMEI() throws RemoteException;

    void disableStatusBar(int flags) throws RemoteException;

    void hideSoftInputFromWindow(int flags) throws RemoteException;

    int startSensor() throws RemoteException;

    int stopSensor() throws RemoteException;

    void measure() throws RemoteException;

    void clearAllListeners() throws RemoteException;

    int addMeasureListener(IMeasureListener listener) throws RemoteException;

    int removeMeasureListener(IMeasureListener listener) throws RemoteException;

    /**
     * Here Stub supplies the descriptor, the transaction codes and asInterface; the Proxy does all
     * the marshalling for callers.
     */
    abstract class Stub extends Binder implements IAdvanceSettingsManager {
        /**
         * The descriptor is written as the first item of every request and must equal the
         * service's own descriptor string.
         */
        static final String DESCRIPTOR = "com.android.interfaces.device.IAdvanceSettingsManager";
        /**
         * Codes are numbered by position from FIRST_CALL_TRANSACTION and must match the service's
         * numbering; inserting a method in the middle would shift every later code.
         */
        static final int TRANSACTION_setSystemProperty = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSystemPropertyString = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSystemPropertyBoolean = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getSystemPropertyLong = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getSystemPropertyInt = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getSystemSerial = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getSystemModel = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getSystemIMEI = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_disableStatusBar = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_hideSoftInputFromWindow = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_startSensor = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_stopSensor = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_measure = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_clearAllListeners = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_addMeasureListener = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_removeMeasureListener = IBinder.FIRST_CALL_TRANSACTION + 15;

        /**
         * A null binder gives null. If the binder has a local object registered under DESCRIPTOR,
         * that object is returned directly and no parceling happens; otherwise the remote binder
         * is wrapped in a new Proxy.
         */
        public static IAdvanceSettingsManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAdvanceSettingsManager) {
                return (IAdvanceSettingsManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Holds only the remote binder, and every method sends one blocking transaction (flags 0)
         * and waits for the reply.
         */
        private static class Proxy implements IAdvanceSettingsManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every request starts with the interface token, which the receiving side checks
             * before it reads any arguments.
             */
            private static Parcel args() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call and returns the reply (the caller recycles it); data is recycled here.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Void calls still wait for the reply, so an exception thrown by the service surfaces
             * here and is not lost.
             */
            private void callVoid(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            /**
             * The reply is recycled in finally even if readInt throws, so no pooled Parcel is
             * leaked.
             */
            private int callInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private String callString(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setSystemProperty(String key, String value) throws RemoteException {
                Parcel data = args();
                data.writeString(key);
                data.writeString(value);
                callVoid(TRANSACTION_setSystemProperty, data);
            }

            @Override
            public String getSystemPropertyString(String key, String def) throws RemoteException {
                Parcel data = args();
                data.writeString(key);
                data.writeString(def);
                return callString(TRANSACTION_getSystemPropertyString, data);
            }

            @Override
            public boolean getSystemPropertyBoolean(String key, boolean def) throws RemoteException {
                Parcel data = args();
                data.writeString(key);
                data.writeInt(def ? 1 : 0);
                return callInt(TRANSACTION_getSystemPropertyBoolean, data) != 0;
            }

            @Override
            public long getSystemPropertyLong(String key, long def) throws RemoteException {
                Parcel data = args();
                data.writeString(key);
                data.writeLong(def);
                // Uses call directly because no helper returns a long; the reply is recycled in
                // finally just as the helpers do it.
                Parcel reply = call(TRANSACTION_getSystemPropertyLong, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getSystemPropertyInt(String key, int def) throws RemoteException {
                Parcel data = args();
                data.writeString(key);
                data.writeInt(def);
                return callInt(TRANSACTION_getSystemPropertyInt, data);
            }

            @Override
            public String getSystemSerial() throws RemoteException {
                // Only the interface token is sent; the reply carries a single String.
                return callString(TRANSACTION_getSystemSerial, args());
            }

            @Override
            public String getSystemModel() throws RemoteException {
                return callString(TRANSACTION_getSystemModel, args());
            }

            @Override
            public String getSystemIMEI() throws RemoteException {
                return callString(TRANSACTION_getSystemIMEI, args());
            }

            @Override
            public void disableStatusBar(int flags) throws RemoteException {
                Parcel data = args();
                data.writeInt(flags);
                callVoid(TRANSACTION_disableStatusBar, data);
            }

            @Override
            public void hideSoftInputFromWindow(int flags) throws RemoteException {
                Parcel data = args();
                data.writeInt(flags);
                callVoid(TRANSACTION_hideSoftInputFromWindow, data);
            }

            @Override
            public int startSensor() throws RemoteException {
                return callInt(TRANSACTION_startSensor, args());
            }

            @Override
            public int stopSensor() throws RemoteException {
                return callInt(TRANSACTION_stopSensor, args());
            }

            @Override
            public void measure() throws RemoteException {
                callVoid(TRANSACTION_measure, args());
            }

            @Override
            public void clearAllListeners() throws RemoteException {
                callVoid(TRANSACTION_clearAllListeners, args());
            }

            @Override
            public int addMeasureListener(IMeasureListener listener) throws RemoteException {
                Parcel data = args();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                return callInt(TRANSACTION_addMeasureListener, data);
            }

            @Override
            public int removeMeasureListener(IMeasureListener listener) throws RemoteException {
                Parcel data = args();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                return callInt(TRANSACTION_removeMeasureListener, data);
            }
        }
    }
}
