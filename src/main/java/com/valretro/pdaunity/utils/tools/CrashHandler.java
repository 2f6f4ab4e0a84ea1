/*
 * Installs itself as the process-wide default uncaught-exception handler. It appends each crash,
 * with a header naming the thread, device and app version, to a per-day file, then passes the
 * exception to the handler that was in place before. init must run before a crash can be written,
 * since mContext is null until then.
 */
package com.valretro.pdaunity.utils.tools;

import android.content.Context;
import android.os.Build;

import com.valretro.pdaunity.utils.common.FileUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes every uncaught exception to the day's error log, errLog/err-yyyy-MM-dd.log (the files
 * that the log upload collects and the login clean-up removes after ten days), then hands it to
 * the system's handler, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        mContext = context.getApplicationContext();
        // The previous handler is captured before it is replaced, so every crash still reaches it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure while writing is only logged, so the previous handler still runs.
        try {
            writeErrorLog(thread, ex);
        } catch (Exception e) {
            android.util.Log.e("CrashHandler", "写入错误日志失败", e);
        }
        // With no previous handler the method just returns after writing.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeErrorLog(Thread thread, Throwable ex) throws IOException {
        Date now = new Date();
        // The file name's day and the header's time come from the same Date, so an entry written
        // around midnight cannot land in another day's file.
        String fileName = FileUtils.getErrFilePath(mContext) + "err-" + DateUtils.format(now, "yyyy-MM-dd") + ".log";
        // FileWriter in append mode adds to the day's file, so several crashes on one day share
        // it. try-with-resources closes the file even if printing fails.
        try (PrintWriter writer = new PrintWriter(new FileWriter(fileName, true))) {
            writer.println("==== " + DateUtils.getDateTime(now) + " 线程:" + thread.getName()
                    + " 设备:" + Build.MODEL + " 系统:" + Build.VERSION.SDK_INT
                    + " 版本:" + MobileInfoUtil.getVersionName(mContext));
            ex.printStackTrace(writer);
        }
    }
}
