/*
 * Shows short toasts and long centered toasts through a single static Toast, and plays scan sounds
 * through the application's shared sound player.
 */
package com.valretro.pdaunity.utils.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valretro.pdaunity.base.PdaApplication;

/**
 * Toasts and scan sounds. One toast is reused, so a new message replaces the one on screen
 * instead of queueing behind it. Call from the main thread.
 */
public class ToastUtil {
    /**
     * The last toast shown. It is replaced on every call and is only used to cancel the one before
     * it.
     */
    private static Toast mToast;

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, false);
    }

    /**
     * 居中显示的长提示
     */
    public static void showLongToastOnCenter(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, true);
    }

    /**
     * 提示并播放声音
     *
     * @param sound 声音类型 {@link ScanSound}
     */
    public static void showToastAndSound(Context context, String msg, ScanSound sound) {
        showToast(context, msg);
        // The sound starts right after the toast is shown; it does not wait for the toast to
        // finish.
        PdaApplication.getInstance().getSound().playSound(sound);
    }

    /**
     * 成功提示音
     */
    public static void soundSuccess() {
        PdaApplication.getInstance().getSound().playSound(ScanSound.SOUND_TYPE_SUCCESS);
    }

    /**
     * 错误提示音
     */
    public static void soundError() {
        PdaApplication.getInstance().getSound().playSound(ScanSound.SOUND_TYPE_ERR);
    }

    private static void show(Context context, String msg, int duration, boolean center) {
        if (mToast != null) {
            // Cancelling first takes the old message off screen at once, so quick successive scans
            // each show their own text.
            mToast.cancel();
        }
        // The application context keeps the static Toast from holding on to an activity.
        mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        if (center) {
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mToast.show();
    }
}
