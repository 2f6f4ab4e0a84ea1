/*
 * Estimates the current server time without another network call. setServerTime records a server
 * timestamp together with SystemClock.elapsedRealtime(). Later reads add the elapsed time since
 * then to that timestamp. The pair lives in static fields shared by the single instance, and when
 * it is still zero after a restart it is reloaded from values held by PdaApplication.
 */
package com.valretro.pdaunity.utils.common;

import android.os.SystemClock;
import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.utils.tools.DateUtils;

/**
 * 获取服务器时间
 */
public class SystemClockUtils {
    /**
     * Lazily created by getInstance using double-checked locking on the class object.
     */
    private static SystemClockUtils _instance = null;

    /**
     * Server time in milliseconds at the moment mElapsedRealtime was taken; zero means not yet set
     * in this process.
     */
    private static long mServerTime;
    private static long mElapsedRealtime;

    private SystemClockUtils(){};

    /**
     * 单例获取 SystemClockUtils
     */
    public static SystemClockUtils getInstance(){
        if (_instance == null){
            synchronized (SystemClockUtils.class) {
                if (_instance == null){
                    _instance = new SystemClockUtils();
                }
            }
        }
        return _instance;
    }

    /**
     * Parses the server string through DateUtils.getLong and captures the elapsed-realtime anchor
     * right after, so both describe the same moment.
     */
    public void setServerTime(String serverTime) {
        mServerTime = DateUtils.getLong(serverTime);
        mElapsedRealtime = SystemClock.elapsedRealtime();
    }

    public String getServerTime() {
        return getServerTime("yyyy-MM-dd HH:mm:ss");
    }

    public String getServerTime(String format) {
        // A null or empty format falls back to the same pattern used by the no-argument overload.
        if (TextUtils.isEmpty(format)){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        return DateUtils.getDateForTimeStamp(getServerLongTime(),format);
    }

    public long getServerLongTime(){
        // Zero means setServerTime has not run since the process started, so the cached pair from
        // the application object is used instead.
        if (mServerTime == 0){
            //app重新启动，还没有重新获取时间，从缓存取
            mServerTime = DateUtils.getLong(PdaApplication.getInstance().getServerTime());
            mElapsedRealtime = PdaApplication.getInstance().getElapsedRealtime();
        }
        // Elapsed realtime keeps counting through deep sleep and ignores changes to the wall
        // clock. Example: server time 1,000,000 stored when elapsed was 5,000, read when elapsed
        // is 8,000, gives 1,003,000.
        return mServerTime + (SystemClock.elapsedRealtime() - mElapsedRealtime);
    }
}
