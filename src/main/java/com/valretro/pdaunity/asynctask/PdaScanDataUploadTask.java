/*
 * Declares a BaseSyncTask subclass whose constructors and run only delegate to BaseSyncTask,
 * adding no behaviour of its own.
 */
package com.valretro.pdaunity.asynctask;

import android.content.Context;

import com.valretro.pdaunity.base.BaseSyncTask;

/**
 * 描述： 单号扫描上传类
 */
public class PdaScanDataUploadTask extends BaseSyncTask {

    private Context mContext;
    private String mDeviceSN;

    public PdaScanDataUploadTask() {
        super();
    }

    public PdaScanDataUploadTask(int ld) {
        super(ld);
    }

    @Override
    public void run() {
        super.run();
    }
}
