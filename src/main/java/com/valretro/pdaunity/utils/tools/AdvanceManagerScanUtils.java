/*
 * Keeps one AdvanceManager for the whole process behind a lazily created holder, so getDeviceSN in
 * DeviceManagerMy reuses the same manager on every call.
 */
package com.valretro.pdaunity.utils.tools;

import com.android.advance.AdvanceManager;

public class AdvanceManagerScanUtils {

    private static AdvanceManagerScanUtils mInstance=null;

    private AdvanceManager mAdvanceManager;

    private AdvanceManagerScanUtils(){
        // The manager is built once, when getInstance first creates this holder.
        mAdvanceManager = new AdvanceManager();
    }

    public static AdvanceManagerScanUtils getInstance(){
        if (mInstance==null){
            synchronized (AdvanceManagerScanUtils.class){
                if (mInstance==null){
                    mInstance = new AdvanceManagerScanUtils();
                }
            }
        }
        return mInstance;
    }

    public AdvanceManager getAdvanceManager() {
        return mAdvanceManager;
    }
}
