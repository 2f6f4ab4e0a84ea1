/*
 * Application object that stores itself as a static singleton, tracks whether an activity is
 * resumed, and holds lazily loaded session state. That state covers the database handle, logger,
 * sound helper, token, organisation and user codes, label rules, dictionaries, environment tag and
 * platform code. onCreate installs the crash handler, opens the database on a background thread,
 * and then sets up logging, label rules, the device type, scanner configuration, the refresh
 * header and Clarity. Several getters read an in-memory field, fall back to shared preferences
 * when it is empty, and cache the result; setIngressTag also writes to preferences.
 */
package com.valretro.pdaunity.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.microsoft.clarity.Clarity;
import com.microsoft.clarity.ClarityConfig;
import com.microsoft.clarity.models.ApplicationFramework;
import com.microsoft.clarity.models.LogLevel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.db.DataBaseHelper;
import com.valretro.pdaunity.db.dbhelper.PdaMaterialTypeDB;
import com.valretro.pdaunity.model.base.LabelRule;
import com.valretro.pdaunity.model.menu.MenuCategorySSO;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.tools.CrashHandler;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.DeviceManagerMy;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSoundUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PdaApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * 用于子线程中创建SqliteDatabase
     */
    private volatile SQLiteDatabase mDatabase;

    private LabelRule mLabelRule;

    /**
     * 单例
     */
    private static PdaApplication _instance;

    /**
     * 声音管理类
     */
    private ScanSoundUtils soundUtil;

    /**
     * 打印的日志
     */
    private Logger logger;

    /**
     * 字典表
     */
    private Map<String, Object> mDictMap;

    private String mAccessToken = "";

    /**
     * 登录的机构编码
     */
    private String mOrgCode;
    /**
     * 操作人编码
     */
    private String mLoginUserCode;

    /**
     * 当前环境标识
     */
    private String mIngressTag;

    /**
     * 当前app是否处于前台
     */
    private boolean isAppForeground = false;

    /**
     * 当前使用的客户名code
     */
    private String mPlatformCode;

    /**
     * Clarity 的配置状态，为 true 时不再初始化
     */
    private boolean clarityState = false;

    public static PdaApplication getInstance() {
        return _instance;
    }

    public Camera mCamera;//相机

    /**
     * 设备类型 客户端类型
     */
    public static String mMobileType;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because createLog and later steps reach this object through getInstance.
        _instance = this;
        registerActivityLifecycleCallbacks(this);
        CrashHandler.getInstance().init(this);
        // The writable database is opened on a worker thread; the lock in getSQLiteDatabase makes
        // another thread's caller wait for that handle or reuse it rather than open a second one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getSQLiteDatabase();
            }
        }).start();
        // Even with true, the logger is only built when write-external-storage is granted; without
        // it the logger stays null until MainActivity calls createLog again after permissions are
        // granted.
        createLog(true);
        initLabelRule();

        //获取设备类型
        mMobileType = DeviceManagerMy.getManufacturer();

        soundUtil = ScanSoundUtils.getInstance(this);

        DeviceManagerMy.scanDeviceManagerConfig(this, mMobileType);
        //设置全局默认配置（优先级最低，会被其他设置覆盖）
        initSmartRefreshConfig();

        initClarityConfig();
    }

    /**
     * 创建日志
     * forceCreate 强制创建 否则是判断没有日志对象则创建
     *
     * @param forceCreate
     */
    public void createLog(boolean forceCreate) {
        // Both branches reach createLog(), which returns at once when a logger already exists, so
        // with either flag an existing logger is kept.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            if (forceCreate) {
                createLog();
            } else {
                if (logger == null) {
                    createLog();
                }
            }
        }
    }

    /**
     * 创建日志
     */
    public void createLog() {
        try {
            // The early return keeps one configured logger for the life of the process.
            if (logger != null) return;
            LogConfigurator logConfigurator = new LogConfigurator();
            // The file goes under <log dir>/<yyyy-MM-dd>/log-<yyyy-MM-dd>.txt for the day the
            // logger is created, so a process that keeps running past midnight keeps writing to
            // the earlier day's file.
            String yyyMMdd = DateUtils.getDateStringFormat("yyyy-MM-dd", new Date());
            logConfigurator.setFileName(FileUtils.getLogFilePath(PdaApplication.getInstance()) + yyyMMdd + "/log-" + yyyMMdd + ".txt");
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setLevel("org.apache", Level.ERROR);
            logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
            // Files roll at 5 * 1024 * 1024 = 5,242,880 bytes, with up to 20 backups kept.
            logConfigurator.setMaxFileSize(5 * 1024 * 1024);
            logConfigurator.setMaxBackupSize(20);
            logConfigurator.setImmediateFlush(true);
            logConfigurator.configure();
            // The log path plus "log.txt" is used only as the log4j logger name; output goes to
            // the file appender configured above.
            logger = Logger.getLogger(FileUtils.getLogFilePath(PdaApplication.getInstance()) + "log.txt");
            PdaApplication.getInstance().logger.info(String.format(Locale.CHINA, "[版本名称:%d 版本名称:%s 设备名称:%s 设备系统版本:%d 网络环境:%d 启动]",
                    100, "1.10.1", Build.MODEL, Build.VERSION.SDK_INT, PdaApplication.getInstance().getURLType()));
        } catch (Exception e) {
            // On failure, logger stays null, so a later getLogger or createLog call tries again.
            Log.e("创建日志报异常：" + e.getMessage());
        }
    }

    /**
     * 获取SQLite操作对象
     *
     * @return
     */
    public SQLiteDatabase getSQLiteDatabase() {
        // Double-checked locking: the unlocked check skips the lock once the handle exists, and
        // the locked check stops two threads from both opening it.
        if (mDatabase == null) {
            synchronized (PdaApplication.class) {
                if (mDatabase == null) {
                    mDatabase = DataBaseHelper.getInstance(this).getWritableDatabase();
                }
            }
        }
        return mDatabase;
    }

    /**
     * 获取日志对象
     *
     * @return
     */
    public Logger getLogger() {
        // Can still return null when storage permission is missing, because createLog(true) then
        // does nothing.
        if (logger == null) {
            createLog(true);
        }
        return logger;
    }

    /**
     * 获取声音播放类对象
     *
     * @return
     */
    public ScanSoundUtils getSound() {
        // Rebuilds the helper lazily with the same double-checked pattern if onCreate's instance
        // is absent.
        if (soundUtil == null) {
            synchronized (PdaApplication.class) {
                if (soundUtil == null) {
                    soundUtil = ScanSoundUtils.getInstance(this);
                }
            }
        }
        return soundUtil;
    }

    /**
     * 获取令牌
     *
     * @return
     */
    public String getAccessToken() {
        // An empty cached token triggers a reread of "login_token" on each call, so a token set to
        // "" is replaced by whatever preferences hold.
        if (TextUtils.isEmpty(mAccessToken)) {
            mAccessToken = SharedPreUtils.getString(this, "login_token", "");
        }
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public String getOrgCode() {
        // Only null triggers a reload, so a value set to "" through setOrgCode is kept and not
        // reread from preferences.
        if (mOrgCode == null) {
            mOrgCode = SharedPreUtils.getString(this, "orgCode", "");
        }
        return mOrgCode;
    }

    public void setOrgCode(String orgCode) {
        mOrgCode = orgCode;
    }


    /**
     * 获取菜单列表
     *
     * @return
     */
    public List<MenuCategorySSO> getMenuCategory() {
        // Menus are cached in the shared static list. When it is empty, the JSON under "menus" is
        // parsed and appended, so later calls return the same list without parsing; a blank stored
        // value leaves the list empty.
        if (BusinessArrayList.categoryMenuList == null || BusinessArrayList.categoryMenuList.isEmpty()) {//菜单
            String menus = SharedPreUtils.getString(PdaApplication.this, "menus", "");
            if (menus != null && menus.trim().length() > 0) {
                List<MenuCategorySSO> tempList = JsonUtils.toList(menus, MenuCategorySSO.class);
                if (!tempList.isEmpty()) {
                    BusinessArrayList.categoryMenuList.addAll(tempList);
                }
            }
        }
        return BusinessArrayList.categoryMenuList;
    }


    /**
     * 缓存字典项
     *
     * @param dictType
     * @param data
     */
    public void addDictType(String dictType, Object data) {
        if (mDictMap == null) {
            mDictMap = new HashMap<>();
        }
        mDictMap.put(dictType, data);
    }

    /**
     * 获取字典项
     *
     * @param dictType
     * @return
     */
    public Object getDictType(String dictType) {
        if (mDictMap == null) {
            mDictMap = new HashMap<>();
        }
        // Only "Goods_Manage" is loaded on demand, from PdaMaterialTypeDB; other types must first
        // be stored with addDictType or null is returned. A null query result leaves the key
        // absent, so the next call queries again.
        if (!mDictMap.containsKey(dictType)) {
            if ("Goods_Manage".equals(dictType)) {
                List<MaterialDict> listMaterialType = PdaMaterialTypeDB.queryMaterialType();
                if (listMaterialType != null) {
                    mDictMap.put("Goods_Manage", listMaterialType);
                } else {
                    mDictMap.remove("Goods_Manage");
                }
            }
        }
        if (!mDictMap.containsKey(dictType)) {
            return null;
        }
        return mDictMap.get(dictType);
    }

    public String getServerTime() {
        // Falls back to the current local time string when no server time has been saved.
        return SharedPreUtils.getString(this, "Server_Time", DateUtils.getNowTimeSimpleStringFormat());
    }

    public long getElapsedRealtime() {
        // Returns 0 when no value has been saved.
        return SharedPreUtils.getLong(this, "ElapsedRealtime", 0L);
    }

    /**
     * 初始化标签规则
     */
    private void initLabelRule() {
        // Builds a new rule each time, and only non-empty stored rules are set on it; the rest
        // stay as a new LabelRule has them.
        mLabelRule = new LabelRule();
        String zhuRule = SharedPreUtils.getString(this, "zhuRule", "");
        String ziRule = SharedPreUtils.getString(this, "ziRule", "");
        String huiRule = SharedPreUtils.getString(this, "huiRule", "");
        if (!TextUtils.isEmpty(zhuRule)) {
            mLabelRule.setMasterBill(zhuRule);
        }
        if (!TextUtils.isEmpty(ziRule)) {
            mLabelRule.setSonBill(ziRule);
        }
        if (!TextUtils.isEmpty(huiRule)) {
            mLabelRule.setBackBill(huiRule);
        }
    }

    private void initSmartRefreshConfig() {
        // Installed as the global default, so every SmartRefreshLayout without its own header gets
        // a classic header with no last-refresh time and 20-unit icons.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            ClassicsHeader classicsHeader = new ClassicsHeader(context);
            classicsHeader.setEnableLastTime(false);
            classicsHeader.setDrawableSize(20f);
            return classicsHeader;
        });
    }

    public LabelRule getLabelRule() {
        if (mLabelRule == null) {
            initLabelRule();
        }
        return mLabelRule;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Set on each resume and cleared on each pause, so moving between two activities reads
        // false for the gap between the first one's pause and the second one's resume.
        isAppForeground = true;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        isAppForeground = false;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    public boolean isIsAppForeground() {
        return isAppForeground;
    }


    /**
     * 0=测试环境  1=正式环境
     *
     * @return
     */
    public int getURLType() {
        // Returns 1 (production) when nothing is stored.
        return SharedPreUtils.getInt(getApplicationContext(), "pda_url_type", 1);
    }

    public String getPlatformCode() {
        // Cached after the first non-empty result, so changing "pda_url_type" later does not
        // switch the platform code within this process.
        if (TextUtils.isEmpty(mPlatformCode)) {
            if (getInstance().getURLType() == 0) {
                mPlatformCode = getString(R.string.platform_code_debug);
            } else {
                mPlatformCode = getString(R.string.platform_code_official);
            }
        }
        return mPlatformCode;
    }

    /**
     * 保存当前登录人code
     *
     * @param loginUserCode
     */
    public void setLoginUserCode(String loginUserCode) {
        mLoginUserCode = loginUserCode;
    }

    public String getLoginUserCode() {
        if (TextUtils.isEmpty(mLoginUserCode)) {
            mLoginUserCode = SharedPreUtils.getString(this, "employee_no", "");
        }
        return mLoginUserCode;
    }

    /**
     * 获取服务项目对应的环境
     *
     * @return
     */
    public String getIngressTag() {
        if (TextUtils.isEmpty(mIngressTag)) {
            // Defaults to "base" when no tag is stored.
            mIngressTag = SharedPreUtils.getString(this, "ingress_tag", "base");
        }
        return mIngressTag;
    }

    public void setIngressTag(String ingressTag) {
        // Written to preferences as well as memory, so the tag survives a restart.
        SharedPreUtils.setString(this, "ingress_tag", ingressTag);
        mIngressTag = ingressTag;
    }

    /**
     * 配置clarity
     */
    public void initClarityConfig() {
        try {
            // clarityState holds the result of Clarity.initialize, so once it returns true later
            // calls do nothing. A false result or an exception leaves it false, and the call in
            // MainActivity.onResume tries again.
            if (clarityState) return;
            List<String> anyPackageNames = new ArrayList<>();
            // With "*" as the only entry, webviews are allowed on any domain.
            anyPackageNames.add("*");

            // The final argument, 300000 ms (5 minutes) of inactivity, ends a session.
            ClarityConfig config = new ClarityConfig("YOUR_CLARITY_PROJECT_ID",
                    null,
                    LogLevel.Info, //捕获控制台日志的级别
                    true, // 启用/禁用自动隐藏机密信息
                    true, // 启用/禁用web查看
                    anyPackageNames, // webview允许链接的域名
                    ApplicationFramework.Native, // 设置您的应用程序框架所提供的框架名称
                    Collections.emptyList(), // 要尝试包含网络屏幕截图的应用程序包名称
                    Collections.emptyList(), // 要尝试包含 web 视图屏幕截图的应用程序包名称
                    true, // 禁用/启用会话重放中的网络屏幕截图
                    300000L); // 无活动时的中断会话（以毫秒为单位）

            clarityState = Clarity.initialize(this, config);
        } catch (Exception e) {
        }
    }
}
