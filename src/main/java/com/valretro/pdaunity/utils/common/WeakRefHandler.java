/*
 * A Handler that forwards each message to a Callback it holds only weakly. The Handler can
 * therefore outlive the callback's owner without keeping it reachable, and messages that arrive
 * after the callback is collected are dropped.
 */
package com.valretro.pdaunity.utils.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有 Callback 的 Handler
 */
public class WeakRefHandler extends Handler {
    private WeakReference<Callback> mWeakReference;

    public WeakRefHandler(Callback callback) {
        super();
        // Only a weak reference is kept, so the caller must hold a strong reference to the
        // callback for as long as it should receive messages.
        mWeakReference = new WeakReference<>(callback);
    }

    public WeakRefHandler(Looper looper, Callback callback) {
        super(looper);
        mWeakReference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The callback can be collected between this check and the next get, in which case the
        // second get returns null.
        if (mWeakReference != null && mWeakReference.get() != null) {
            mWeakReference.get().handleMessage(msg);
        }
    }
}
