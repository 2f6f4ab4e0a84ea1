/*
 * Shows a non-cancelable progress dialog on a separate thread, with its own Looper, until another
 * thread calls dismiss. setContentMessage, if used, must be called before start(). run prepares
 * the Looper, builds and shows the dialog under this object's lock, then loops. dismiss takes the
 * same lock, sets a flag, closes the dialog and quits the Looper so that the thread ends.
 */
package com.valretro.pdaunity.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

/**
 * 进度对话框线程
 *
 */
public class ProcessDialogThread extends Thread {

    private Context mContext = null;
    private ProgressDialog mProgressDialog = null;
    private Looper mLooper = null;
    private boolean mDismissed = false;
    private String contentMessage;


    // 构造函数，使用最顶层的父Activity
    public ProcessDialogThread(Activity activity) {
        Activity resultActivity = activity;
        // Walks up the parent chain so the dialog attaches to the outermost activity, for example
        // when this activity is embedded in another one.
        while (resultActivity.getParent() != null) {
            resultActivity = resultActivity.getParent();
        }
        mContext = resultActivity;
    }

    /**
     * @param contentMessage 设置显示的消息 ，可不设置，默认"正在提交中"
     */
    public void setContentMessage(String contentMessage) {
        this.contentMessage = contentMessage;
    }

    @Override
    public void run() {
        super.run();

        createDialog();
    }


    private void createDialog() {
        Looper.prepare();
        synchronized (this) {
            // If dismiss ran before this point, no dialog is created and the thread ends without
            // looping.
            if (mDismissed) {
                return;
            }
            mLooper = Looper.myLooper();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            if (contentMessage != null) {
                mProgressDialog.setMessage(contentMessage);
            }else {
                mProgressDialog.setMessage("正在提交中");
            }
            mProgressDialog.show();
        }
        // The loop runs outside the lock, so dismiss can take the lock while the dialog is up.
        Looper.loop();
    }

    /**
     * 隐藏进度
     */
    public synchronized void dismiss() {
        mDismissed = true;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mLooper != null) {
            // quitSafely still delivers messages that are already due, so a dismiss posted to this
            // thread runs before the loop stops.
            mLooper.quitSafely();
            mLooper = null;
        }
    }
}
