/*
 * One instance serves one download. downloadAPK deletes any old file, enqueues the request and
 * schedules mQueryRunnable. The runnable calls queryStatus and reposts itself while that returns
 * true. queryStatus reports each read to the callback and calls installApk on success.
 * mDownloadManager and mDownloadId are set only in downloadAPK and read by every poll, which is
 * why polling is started from there.
 */
package com.valretro.pdaunity.utils.common;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.valretro.pdaunity.utils.common.impl.DownloadApkInterface;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.io.File;

/**
 * Downloads the new APK through the system DownloadManager into the app's APK folder and opens
 * the installer when it is complete. The download state is read every half second on the main
 * thread and reported through DownloadApkInterface: progress on every read, the other states
 * (pending = delay, running, paused, successful, failed) once each time the state changes.
 */
public class DownloadUtils {
    /**
     * Milliseconds between reads, so the callback gets about two progress reports a second.
     */
    private static final long POLL_INTERVAL = 500;

    private final Context mContext;
    private final String mFileName;
    private final DownloadApkInterface mCallback;
    /**
     * This handler is bound to the main looper, so every polling callback runs on the UI thread
     * whatever thread called downloadAPK.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DownloadManager mDownloadManager;
    private long mDownloadId;
    /**
     * -1 matches no DownloadManager status, so the first read always counts as a change and
     * reports its state.
     */
    private int mLastStatus = -1;

    /**
     * @param context  上下文
     * @param fileName 安装包文件名（不含 .apk）
     * @param callback 下载状态回调
     */
    public DownloadUtils(Context context, String fileName, DownloadApkInterface callback) {
        // The application context is kept because installApk starts an activity after the calling
        // screen may be gone, which is also why FLAG_ACTIVITY_NEW_TASK is added there.
        this.mContext = context.getApplicationContext();
        this.mFileName = fileName;
        this.mCallback = callback;
    }

    /**
     * 下载安装包
     *
     * @param context 上下文
     * @param url     下载地址
     * @param title   通知栏标题
     */
    public void downloadAPK(Context context, String url, String title) {
        try {
            // The context passed to this method is used to find the folder and DownloadManager.
            // mContext is used only for the install.
            File apkFile = new File(FileUtils.getApkFilePath(context), mFileName + ".apk");
            if (apkFile.exists()) {
                apkFile.delete();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setMimeType("application/vnd.android.package-archive");
            // The system notification stays visible while the download runs and after it
            // completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(apkFile));
            mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns the id that every later query, and getUriForDownloadedFile, uses.
            mDownloadId = mDownloadManager.enqueue(request);
            // Polling starts only after enqueue succeeds. If anything above throws, the catch
            // reports downloadFail and no poll is scheduled.
            mHandler.postDelayed(mQueryRunnable, POLL_INTERVAL);
        } catch (Exception e) {
            Log.e("DownloadUtils 下载安装包异常：" + ExceptionMessageUtils.errorTrackSpace(e));
            mCallback.downloadFail();
        }
    }

    private final Runnable mQueryRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself only while the download is still going on. A terminal
            // state or an exception ends the chain for good.
            if (queryStatus()) {
                mHandler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    /**
     * Reads the download once and reports it.
     *
     * @return true while the download is still going on
     */
    private boolean queryStatus() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(mDownloadId);
        // try-with-resources closes the cursor on every return path, including the early ones.
        try (Cursor cursor = mDownloadManager.query(query)) {
            // A null cursor or no row for the id both count as a failure and stop polling.
            if (cursor == null || !cursor.moveToFirst()) {
                // The download was removed, e.g. cancelled from the notification.
                mCallback.downloadFail();
                return false;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // total is -1 while the size is unknown, so no progress is reported then. For example,
            // 2,621,440 of 5,242,880 bytes reports 0.5.
            if (total > 0) {
                mCallback.downloadProgress((float) soFar / total);
            }
            // changed is computed before mLastStatus is updated, so it is true only on the first
            // read of each new state.
            boolean changed = status != mLastStatus;
            mLastStatus = status;
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    if (changed) mCallback.downloadDelay();
                    return true;
                case DownloadManager.STATUS_RUNNING:
                    if (changed) mCallback.downloadRunning();
                    return true;
                case DownloadManager.STATUS_PAUSED:
                    if (changed) mCallback.downloadPause();
                    return true;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Progress is forced to 1 because the previous poll may have seen a byte count
                    // short of total.
                    mCallback.downloadProgress(1f);
                    mCallback.downloadSuccess();
                    // The install is attempted after downloadSuccess, and polling stops whatever
                    // installApk does.
                    installApk();
                    return false;
                default:
                    // COLUMN_REASON holds DownloadManager's reason code for a failed download,
                    // logged as a number.
                    Log.e("DownloadUtils 下载安装包失败，原因：" + cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)));
                    mCallback.downloadFail();
                    return false;
            }
        } catch (Exception e) {
            // Any exception while reading, such as a missing column, is treated as a failure and
            // stops polling.
            Log.e("DownloadUtils 查询下载状态异常：" + ExceptionMessageUtils.errorTrackSpace(e));
            mCallback.downloadFail();
            return false;
        }
    }

    /**
     * Opens the system installer on the downloaded file. The content uri of DownloadManager is
     * used, so no FileProvider is needed.
     */
    private void installApk() {
        // This is null when the download has no finished file, and then the installer is not
        // opened.
        Uri uri = mDownloadManager.getUriForDownloadedFile(mDownloadId);
        if (uri == null) {
            Log.e("DownloadUtils 安装包文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because mContext is an application context. The read grant lets the
        // installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
