/*
 * Reacts to the system date-change broadcast by pointing log4j output at a folder for the new day,
 * then deleting old log folders, error logs, the downloaded APKs and expired scan rows. onReceive
 * filters the action and hands both steps to one new thread in a fixed order: the log switch runs
 * first and the cleanup second. switchLogFolder catches its own failures, so the cleanup still
 * runs when the log cannot be reconfigured. deleteHistory catches nothing, so a step that throws
 * skips every step after it.
 */
package com.valretro.pdaunity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.Log;

import org.apache.log4j.Level;

import java.util.Date;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/**
 * Registered by MenuFragmentActivity for ACTION_DATE_CHANGED. A PDA can stay logged in for days,
 * so on a new day this does what a new start and login would: the log goes on in the new day's
 * folder (log/yyyy-MM-dd/log-yyyy-MM-dd.txt, set up as PdaApplication.createLog does), and the
 * stale logs, APKs and scan data are removed with the same cut-offs as LoginActivity.deleteHistory.
 * The work runs on a worker thread.
 */
public class DateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than ACTION_DATE_CHANGED returns at once, without starting a thread.
        if (!Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // The application context is handed to the thread because the thread keeps running after
        // onReceive returns. The context passed to a receiver is only meant for the duration of
        // that call.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                switchLogFolder(appContext);
                deleteHistory(appContext);
            }
        }).start();
    }

    /**
     * Points the log appender at the new day's file; the settings are those of
     * PdaApplication.createLog.
     */
    private void switchLogFolder(Context context) {
        try {
            String yyyMMdd = DateUtils.getDateStringFormat("yyyy-MM-dd", new Date());
            LogConfigurator logConfigurator = new LogConfigurator();
            logConfigurator.setFileName(FileUtils.getLogFilePath(context) + yyyMMdd + "/log-" + yyyMMdd + ".txt");
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setLevel("org.apache", Level.ERROR);
            logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
            // 5 * 1024 * 1024 = 5,242,880 bytes per file before the file rolls over.
            logConfigurator.setMaxFileSize(5 * 1024 * 1024);
            logConfigurator.setMaxBackupSize(20);
            logConfigurator.setImmediateFlush(true);
            logConfigurator.configure();
            // This line is written after configure(), so it is the first line in the new day's
            // file.
            Log.i("日期变更，日志切换至：" + yyyMMdd);
        } catch (Exception e) {
            Log.e("日期变更，切换日志异常：" + e.getMessage());
        }
    }

    /**
     * 清理过期数据，规则同登录时的清理
     */
    private void deleteHistory(Context context) {
        FileUtils.deleteDirectoryByDirName(FileUtils.getLogFilePath(context), DateUtils.getMoutianMD(-10));
        // The cut-off gets the same "err-" prefix as the error log file names. Without it, every
        // name starting with "e" would sort after a cut-off starting with a digit, and no error
        // log would ever be deleted.
        FileUtils.deleteDirectoryByDirName(FileUtils.getErrFilePath(context), String.format("err-%s", DateUtils.getMoutianMD(-10)));
        // This removes the APK folder itself as well as its contents. The next getApkFilePath call
        // recreates it through getDir, which DownloadUtils relies on before saving a new download.
        FileUtils.deleteDirectory(FileUtils.getApkFilePath(context));

        // The argument passed to DateUtils.getMoutianMD sets each cut-off: -10 for the log folders
        // above, -7 for scan data, -4 for tray data and -3 for the dispatch tables.
        PdaScanDataDB.deleteHistoryByScanTime(DateUtils.getMoutianMD(-7));
        PdaDispatchScanDB.deleteScanDataByTime(DateUtils.getMoutianMD(-3));
        PdaTrayDB.deleteTrayScanDataByData(DateUtils.getMoutianMD(-4));
        PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanScanDataByScanTime(DateUtils.getMoutianMD(-3));
        PdaTaskDispatchPlanWaybillDB.deleteTaskDispatchWaybillByScanTime(DateUtils.getMoutianMD(-3));
        PdaTaskDispatchPlanDB.deleteTaskDispatchPlanByTime(DateUtils.getMoutianMD(-3));
        PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterialByTime(DateUtils.getMoutianMD(-3));
    }
}
