/*
 * Keeps at most one loading dialog for the app in a static field, with synchronized static methods
 * to open and close it. When they are omitted, showLoading fills in the message "loading..." and
 * cancelable true. It shows nothing for a null, non-Activity, finishing or destroyed context, and
 * it cancels any dialog already showing before creating a new one on the given activity.
 * stopLoading cancels the current dialog and drops the reference.
 */
package com.valretro.pdaunity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.utils.tools.Log;

import java.lang.ref.WeakReference;

public class CustomProgressDialogCopy extends Dialog implements DialogInterface.OnCancelListener {
    /**
     * The context is held weakly, so this field does not keep the activity alive.
     */
    private WeakReference<Context> mContext = new WeakReference<>(null);

    private CustomProgressDialogCopy(Context context, CharSequence message) {
        super(context, R.style.CustomProgressDialog);
        mContext = new WeakReference<>(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_progress, null);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        // A null or empty message leaves the text from the layout in place.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }

        addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Context context = mContext.get();
    }

    /**
     * All showLoading and stopLoading calls share this field, and the class-level lock on those
     * methods keeps them from running at the same time.
     */
    private static CustomProgressDialogCopy sDialog;

    /**
     * 加载等待进度条
     */
    public synchronized static void showLoading(Context context) {
        showLoading(context, "loading...");
    }

    /**
     * 加载等待进度条
     */
    public synchronized static void showLoading(Context context, CharSequence message) {
        showLoading(context, message, true);
    }

    /**
     * 加载等待进度条
     *
     * @param cancelable 是否可以点击空白处取消
     */
    public synchronized static void showLoading(Context context, CharSequence message, boolean cancelable) {

        if(context == null || !(context instanceof Activity)){
            return;
        }

        Activity ac = (Activity)context;
        // Showing a dialog on a finishing or destroyed activity fails in the window manager, so
        // such calls return without showing anything.
        if(ac.isFinishing() || ac.isDestroyed() ){
            return;
        }

        if (sDialog != null && sDialog.isShowing()) {
            sDialog.cancel();
        }
        sDialog = new CustomProgressDialogCopy(context, message);
        sDialog.setCancelable(cancelable);
        if (sDialog != null && !sDialog.isShowing() && !((Activity)context).isFinishing()) {
            sDialog.show();
        }
    }

    /**
     * 停止进度条
     */
    public synchronized static void stopLoading() {
        try {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.cancel();
            }
            // The field is cleared even when nothing was showing, so the dialog and its activity
            // are not held after stopping.
            sDialog = null;
        }catch (Exception ex){
            Log.e(ex.getLocalizedMessage());
        }
    }

}
