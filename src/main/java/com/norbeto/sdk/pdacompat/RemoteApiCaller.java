/*
 * Calls a method on a fixed ContentProvider through the app's ContentResolver and always hands
 * back a Bundle.
 */
package com.norbeto.sdk.pdacompat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * 调用 Norbeto API 服务（ContentProvider "com.norbeto.pdacompat.apiserver.NorbetoApiProvider"）
 */
public class RemoteApiCaller {

    private static final String TAG = "RemoteApiCaller";
    private static final Uri API_URI = Uri.parse("content://com.norbeto.pdacompat.apiserver.NorbetoApiProvider");

    private final Context context;

    public RemoteApiCaller(Context context) {
        this.context = context;
    }

    /**
     * @param method 方法名
     * @param arg    调用对象，如 "callServerScanner"
     * @return 服务的结果；服务不存在或无结果时为空 Bundle
     */
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = null;
        try {
            // An absent provider or a denied call is logged and treated as no result; other
            // exceptions still propagate.
            result = context.getContentResolver().call(API_URI, method, arg, extras);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "Norbeto API 服务不可用:" + method + " " + e.getMessage());
        }
        // Never returns null, so callers can read keys directly and get default values.
        return result != null ? result : new Bundle();
    }
}
