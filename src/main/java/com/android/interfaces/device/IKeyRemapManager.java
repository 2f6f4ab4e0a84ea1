/*
 * Client side of a binder interface that maps scan codes, each qualified by a mode, to key codes
 * or intents, and that clears, lists and queries those mappings. asInterface returns either the
 * in-process implementation or a Proxy. Proxy methods build a Parcel from the token followed by
 * int arguments, send it through call, which rethrows exceptions raised by the service, and then
 * decode the reply as an int array, an optional Intent, a boolean or a HashMap of KMEntry objects.
 */
package com.android.interfaces.device;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.interfaces.device.input.KMEntry;

import java.util.Map;

/**
 * Binder interface of the device's "keboard_remap" service, which maps scan codes to key codes or
 * intents. KeyboardManager obtains it with Stub.asInterface(ServiceManager.getService(..)); the proxy
 * sends each call to the service binder.
 */
public interface IKeyRemapManager extends IInterface {

    /**
     * Both the scan code and the mode identify the entry, so the same scan code can hold different
     * mappings under different modes.
     */
    void mapKeyCode(int scanCode, int mode, int keyCode, int metaState) throws RemoteException;

    /**
     * @return {keyCode, metaState}, or null when the scan code is not mapped
     */
    int[] getKeyCode(int scanCode, int mode) throws RemoteException;

    void mapIntent(int scanCode, int mode, Intent intent) throws RemoteException;

    Intent getIntent(int scanCode, int mode) throws RemoteException;

    void clearAll() throws RemoteException;

    void clearEntry(int scanCode, int mode) throws RemoteException;

    /**
     * @return HashMap of scan-code KMEntry to key-code KMEntry
     */
    Map getMappedKeyCodes() throws RemoteException;

    /**
     * @return HashMap of scan-code KMEntry to Intent
     */
    Map getMappedIntents() throws RemoteException;

    boolean isKeyDisabled(int scanCode) throws RemoteException;

    void disableInterception(boolean disabled) throws RemoteException;

    boolean isMapped(int keyCode, int metaState) throws RemoteException;

    abstract class Stub extends Binder implements IKeyRemapManager {
        static final String DESCRIPTOR = "com.android.interfaces.device.IKeyRemapManager";
        /**
         * Numbered by position; the order must match the service, or calls would run the wrong
         * operation.
         */
        static final int TRANSACTION_mapKeyCode = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getKeyCode = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_mapIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getIntent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_clearAll = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_clearEntry = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getMappedKeyCodes = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getMappedIntents = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isKeyDisabled = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_disableInterception = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isMapped = IBinder.FIRST_CALL_TRANSACTION + 10;

        /**
         * Returns null for a null binder, the local object when one is registered under
         * DESCRIPTOR, and otherwise a Proxy around the remote binder.
         */
        public static IKeyRemapManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKeyRemapManager) {
                return (IKeyRemapManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IKeyRemapManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Writes the token and then each int in the given order, so args(scanCode, mode)
             * defines the wire layout of most calls, while args() sends the token alone.
             */
            private static Parcel args(int... values) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                for (int v : values) {
                    data.writeInt(v);
                }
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
             * Any nonzero int in the reply counts as true.
             */
            private boolean callBoolean(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * readHashMap needs a class loader that can find KMEntry to rebuild the entries in the
             * reply; the loader that loaded KMEntry is passed for that. The request carries only
             * the token.
             */
            private Map callMap(int code) throws RemoteException {
                Parcel reply = call(code, args());
                try {
                    return reply.readHashMap(KMEntry.class.getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void mapKeyCode(int scanCode, int mode, int keyCode, int metaState) throws RemoteException {
                // The four ints go in the order scan code, mode, key code, meta state; the reply
                // is recycled at once because it carries nothing but the exception marker.
                call(TRANSACTION_mapKeyCode, args(scanCode, mode, keyCode, metaState)).recycle();
            }

            @Override
            public int[] getKeyCode(int scanCode, int mode) throws RemoteException {
                Parcel reply = call(TRANSACTION_getKeyCode, args(scanCode, mode));
                try {
                    // createIntArray gives null when the service wrote a null array; otherwise the
                    // array holds the key code first and the meta state second.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void mapIntent(int scanCode, int mode, Intent intent) throws RemoteException {
                // A presence flag follows the scan code and mode: 1 then the intent's fields, or 0
                // alone for null. getIntent reads the same convention.
                Parcel data = args(scanCode, mode);
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_mapIntent, data).recycle();
            }

            @Override
            public Intent getIntent(int scanCode, int mode) throws RemoteException {
                Parcel reply = call(TRANSACTION_getIntent, args(scanCode, mode));
                try {
                    // A flag of 0 means no intent, so null is returned without reading any
                    // further.
                    return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void clearAll() throws RemoteException {
                // Sends only the token and removes every mapping at once, so there is no undo.
                call(TRANSACTION_clearAll, args()).recycle();
            }

            @Override
            public void clearEntry(int scanCode, int mode) throws RemoteException {
                // Removes only the entry for this exact pair of scan code and mode.
                call(TRANSACTION_clearEntry, args(scanCode, mode)).recycle();
            }

            @Override
            public Map getMappedKeyCodes() throws RemoteException {
                return callMap(TRANSACTION_getMappedKeyCodes);
            }

            @Override
            public Map getMappedIntents() throws RemoteException {
                return callMap(TRANSACTION_getMappedIntents);
            }

            @Override
            public boolean isKeyDisabled(int scanCode) throws RemoteException {
                // Only the scan code is sent; no mode is part of this query.
                return callBoolean(TRANSACTION_isKeyDisabled, args(scanCode));
            }

            @Override
            public void disableInterception(boolean disabled) throws RemoteException {
                // true is sent as 1 and false as 0.
                call(TRANSACTION_disableInterception, args(disabled ? 1 : 0)).recycle();
            }

            @Override
            public boolean isMapped(int keyCode, int metaState) throws RemoteException {
                // Unlike the other lookups, this one takes a key code with its meta state, not a
                // scan code.
                return callBoolean(TRANSACTION_isMapped, args(keyCode, metaState));
            }
        }
    }
}
