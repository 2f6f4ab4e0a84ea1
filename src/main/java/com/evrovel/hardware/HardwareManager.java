/*
 * Chooses a scanner implementation and a key-code layout for the running device, and holds the
 * resulting EvrovelScanner in a process-wide singleton. init drives the flow. initScanner matches
 * Build.MODEL (and in places Build.DISPLAY or VersionUtils) to three static settings. initHardware
 * then turns the scanner type into a class name that ScannerCreator builds, and initScanKeyCode
 * writes the static KEY_CODE fields for the device type. A static hasInited flag stops a second
 * scanner creation, and getInstance clears it whenever it builds a new instance; init also
 * broadcasts a serial-number request whose reply fills Config.sn, and destroy undoes the receiver
 * registration and drops the singleton.
 */
package com.evrovel.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evrovel.device.Config;
import com.evrovel.hardware.creator.ScannerCreator;
import com.evrovel.hardware.scanner.EvrovelScanner;
import com.evrovel.hardware.scanner.N5.N5Scanner;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.evrovel.hardware.scanner.cw.CW1WeiScanner;
import com.evrovel.hardware.scanner.gk.GKScanner;
import com.evrovel.hardware.scanner.hy.Hy1WeiScanner;
import com.evrovel.hardware.scanner.hy.Hy2WeiScanner;
import com.evrovel.hardware.scanner.id.IdScanner;
import com.evrovel.hardware.scanner.k2.K2Scanner;
import com.evrovel.hardware.scanner.s570.S570OneWeiScanner;
import com.evrovel.hardware.scanner.sb.SBScanner;
import com.evrovel.hardware.scanner.sm.SMScanner;
import com.evrovel.hardware.scanner.ur.Ur1WeiScanner;
import com.evrovel.hardware.scanner.ybx.YBX1WeiScanner;
import com.evrovel.hardware.scanner.yto.YTOScanner;
import com.evrovel.hardware.scanner.zto.ZTOScanner;
import com.evrovel.hardware.util.VersionUtils;

import java.util.UUID;

/**
 * 硬件管理器，用于初始化扫描头
 *
 */
public class HardwareManager {
    /**
     * Singleton slot. getInstance fills it lazily and destroy clears it, so the next getInstance
     * after destroy builds a fresh instance.
     */
    public static HardwareManager hardwareManager;
    /**
     * Set only by init, and only after the scanner is built; destroy and sendMsg read it, so they
     * must not run before init.
     */
    private Context context;
    /**
     * Stays null until initHardware gets a non-null Scanner back from ScannerCreator.
     */
    private EvrovelScanner scanner;
    /**
     * Static, so it outlives a destroyed instance. initHardware checks it to skip a second
     * creation, and getInstance clears it when it replaces a null singleton.
     */
    private static boolean hasInited = false;
    private static final String TAG = "HardwareManager";

    /**
     * Handles the reply to the serial-number request sent from init; it is registered in init and
     * unregistered in destroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Overwrites Config.sn on every matching broadcast; a reply without an "sn" extra
            // stores null.
            Config.sn = intent.getStringExtra("sn");
        }
    };

    public void destroy() {
        // Uses the context saved by init, the same one the receiver was registered with; Android
        // throws IllegalArgumentException when unregistering a receiver that is not registered.
        context.unregisterReceiver(receiver);
        // hasInited is left as it is here; getInstance clears it when it next creates an instance.
        hardwareManager = null;
    }


    /**
     * synchronized so that two threads cannot both see null and build two instances.
     */
    public static synchronized HardwareManager getInstance() {
        if (hardwareManager == null) {
            Log.i("testscan", " getInstance()");
            hardwareManager = new HardwareManager();
            // A new instance has no scanner yet, so the shared flag is cleared to let initHardware
            // run again for it.
            hasInited = false;
        }
        return hardwareManager;
    }

    /**
     * Runs device detection, scanner creation and key mapping in that order, then asks for the
     * device serial number by broadcast.
     */
    public void init(Context context) {
        Log.i("testscan", " init()");
        // Must run before initHardware, which reads the static values this call writes.
        initScanner();
        // The scanner gets the application context, while the given context is kept in the field
        // and used for the receiver and the broadcasts.
        initHardware(ScannerConfig.scannerType, DeviceType.TYPE, ScannerConfig.is2Wei, context.getApplicationContext());
        this.context = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.zto.pda.action.rec.get_sn");
        // Exported, so the reply may come from another app's broadcast. Registering before the
        // request goes out means an early reply is not missed.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        Intent intent = new Intent();
        intent.setAction("com.android.zto.pda.action.get_sn");
        // Each request carries a fresh random id; the receiver does not compare it with the reply.
        intent.putExtra("cmd_id", UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }


    /**
     * 扫描头配置
     */
    public void initScanner() {
        // Branches are tested in order and the first match wins, writing DeviceType.TYPE,
        // ScannerConfig.scannerType and ScannerConfig.is2Wei. A model that matches nothing falls
        // to the final else: device type 6, scanner type 6, is2Wei true.
        Log.d("gkdebug", "model=" + Build.MODEL);

        if (Build.MODEL.equals("S5") || Build.MODEL.equals("X5")) {
            // S5 and X5 split on the firmware string. A DISPLAY starting with "S5.02" gets scanner
            // type 6 (GKScanner) and is2Wei true; anything else gets type 0 (Hy1WeiScanner).
            if (Build.DISPLAY.startsWith("S5.02")) {
                DeviceType.TYPE = 6;
                ScannerConfig.scannerType = 6;
                ScannerConfig.is2Wei = true;
            } else {
                DeviceType.TYPE = 0;
                ScannerConfig.scannerType = 0;
                ScannerConfig.is2Wei = false;
            }
        } else if (Build.MODEL.equals("S7") || Build.MODEL.equals("msm8610") || Build.MODEL.equals("MSM8610")
                || Build.MODEL.equals("U2") || Build.MODEL.equals("i6200 Series")) {
            ScannerConfig.scannerType = 4;
            DeviceType.TYPE = 3;
            ScannerConfig.is2Wei = false;
        } else if (Build.MODEL.equals("S570")  || Build.MODEL.equals("R330") ||
                (VersionUtils.isOldBuildVersion() && Build.MODEL.equals("S9"))) {
            // S9 is routed by VersionUtils.isOldBuildVersion(). Old builds land here with type 5;
            // newer ones go to the next branch with device type 10 and scanner type 6.
            Log.d("gkdebug", "S570");
            DeviceType.TYPE = 5;
            ScannerConfig.scannerType = 5;
            ScannerConfig.is2Wei = false;
        } else if (Build.MODEL.equals("M9PLUS") || Build.MODEL.equals("G1") || (!VersionUtils.isOldBuildVersion() && Build.MODEL.equals("S9"))) {
            DeviceType.TYPE = 10;
            ScannerConfig.scannerType = 6;
            ScannerConfig.is2Wei = true;
        } else if ("Z3".equals(Build.MODEL) || "RD2000".equals(Build.MODEL)) {
            // Z3 and RD2000 reuse scanner type 0 but get their own device type 8, which selects a
            // different key table from case 0.
            DeviceType.TYPE = 8;
            ScannerConfig.scannerType = 0;
            ScannerConfig.is2Wei = false;
        } else if ("EVROVEL_Z2".equals(Build.MODEL)) {
            DeviceType.TYPE = 14;
            ScannerConfig.scannerType = 13;
            ScannerConfig.is2Wei = false;
        } else if ("P21".equals(Build.MODEL) || "L2".equals(Build.MODEL) || "EVROVEL_X9".equals(Build.MODEL)||"EVROVEL_X12".equals(Build.MODEL)||"EVROVEL_X9S".equals(Build.MODEL)||"L2K".equals(Build.MODEL)||"EVROVEL_G2".equals(Build.MODEL)||"L2H".equals(Build.MODEL)) {
            // These eight models share device type 18 and scanner type 16, which initHardware maps
            // to SMScanner.
            DeviceType.TYPE = 18;
            ScannerConfig.scannerType = 16;
            ScannerConfig.is2Wei = false;
        } else if ("RSK-R310".equals(Build.MODEL)) {
            // Device type 20 and scanner type 18 are also used by the I6310 models below; scanner
            // type 18 builds a YTOScanner.
            DeviceType.TYPE = 20;
            ScannerConfig.scannerType = 18;
            ScannerConfig.is2Wei = false;
        } else if (Build.MODEL.equals("i6200S")) {
            ScannerConfig.scannerType = 11;
            DeviceType.TYPE = 12;
            ScannerConfig.is2Wei = false;
        } else if ("C5000".equals(Build.MODEL)) {
            DeviceType.TYPE = 1;
            // C5000 maps to scanner type 3, which initHardware builds as SBScanner.
            ScannerConfig.scannerType = 3;
            ScannerConfig.is2Wei = true;
        } else if ("pe900s".equals(Build.MODEL)) {
            DeviceType.TYPE = 0;
            ScannerConfig.scannerType = 1;
            ScannerConfig.is2Wei = true;
        } else if ("A4_PLUS".equals(Build.MODEL)) {
            DeviceType.TYPE = 2;
            ScannerConfig.scannerType = 6;
            ScannerConfig.is2Wei = true;
        } else if ("Android TD".equals(Build.MODEL)) {
            DeviceType.TYPE = 2;
            ScannerConfig.scannerType = 2;
            ScannerConfig.is2Wei = true;
        } else  if ("X5".equals(Build.MODEL)) {
            DeviceType.TYPE = 0;
            ScannerConfig.scannerType = 0;
            ScannerConfig.is2Wei = false;
        } else if("SHT36".equals(Build.MODEL) || "SHT30".equals(Build.MODEL) || "SHT37".equals(Build.MODEL)) {
            DeviceType.TYPE = 9;
            ScannerConfig.scannerType = 6;
            ScannerConfig.is2Wei = true;
        }else if("ZTO".equals(Build.MODEL)) {
            DeviceType.TYPE = 11;
            ScannerConfig.scannerType = 6;
            ScannerConfig.is2Wei = true;
        }else if("iphone7".equals(Build.MODEL)) {
            DeviceType.TYPE = 0;
            ScannerConfig.scannerType = 0;
            ScannerConfig.is2Wei = false;
        }else if("HT380K".equals(Build.MODEL) || Build.MODEL.contains("HT380K")) {
            // contains() also catches model strings that have extra text around HT380K.
            DeviceType.TYPE = 13;
            ScannerConfig.scannerType = 12;
            ScannerConfig.is2Wei = false;
        } else if ("EVROVEL_X8".equals(Build.MODEL) || (Build.MODEL.equals("i6200"))) {
            DeviceType.TYPE = 19;
            ScannerConfig.scannerType = 17;
            ScannerConfig.is2Wei = false;
        } else if ("C71".equals(Build.MODEL)) {
            DeviceType.TYPE = 16;
            ScannerConfig.scannerType = 14;
            ScannerConfig.is2Wei = false;
        } else if ("G2".equals(Build.MODEL)) {
            DeviceType.TYPE = 15;
            ScannerConfig.scannerType = 6;
            ScannerConfig.is2Wei = false;
        } else if ("KT80".equals(Build.MODEL)) {
            DeviceType.TYPE = 17;
            ScannerConfig.scannerType = 15;
            ScannerConfig.is2Wei = false;
        } else if ("I6310B".equals(Build.MODEL)||"i6310T".equals(Build.MODEL)||"i6310HB".equals(Build.MODEL)||"I6310HB".equals(Build.MODEL)) {
            DeviceType.TYPE = 20;
            ScannerConfig.scannerType = 18;
            ScannerConfig.is2Wei = false;
        } else if (Build.DISPLAY.startsWith("M806_P4")) {
            // This branch tests Build.DISPLAY, not the model, so it is reached only when no model
            // check above matched.
            ScannerConfig.scannerType = 4;
            DeviceType.TYPE = 4;
            ScannerConfig.is2Wei = false;
        } else if ("K2".equals(Build.MODEL) || "K7".equals(Build.MODEL) || "IWRIST i9".equals(Build.MODEL) || "NLS-NFT10".equals(Build.MODEL)) {
            DeviceType.TYPE = 22;
            ScannerConfig.scannerType = 20;
            ScannerConfig.is2Wei = false;
        } else if ("N5".equals(Build.MODEL)) {
            DeviceType.TYPE = 21;
            ScannerConfig.scannerType = 19;
            ScannerConfig.is2Wei = false;
        } else if ("n5".equals(Build.MODEL)) {
            // equals is case-sensitive, so lowercase "n5" gets its own types (23 and 21), separate
            // from "N5" above.
            DeviceType.TYPE = 23;
            ScannerConfig.scannerType = 21;
            ScannerConfig.is2Wei = false;
        } else {
            // Fallback for every unlisted model: GKScanner with is2Wei true.
            Log.d("geenkscan", "DeviceType.GK");
            DeviceType.TYPE = 6;
            ScannerConfig.scannerType = 6;
            ScannerConfig.is2Wei = true;
        }
    }

    /**
     * Returns early once a scanner has been built. Otherwise DeviceType.TYPE takes deviceType even
     * when no scanner ends up built. A scanner type with no case (12, 15, or any value not listed)
     * leaves className null, so nothing is created and hasInited stays false, letting a later call
     * try again. Example: scannerType 13 picks K2Scanner; a non-null result is wrapped with is2Wei
     * and the context, then keys are mapped for deviceType.
     */
    public void initHardware(int scannerType, int deviceType, boolean is2Wei, Context context) {
        if (hasInited) {
            Log.d(TAG, "扫描头已经初始化过，不需要重复初始化");
            return;
        }
        Log.d(TAG, "开始初始化扫描头");

        String className = null;
        DeviceType.TYPE = deviceType;
        switch (scannerType) {
            case 0:
                // The switch only chooses a class name; ScannerCreator builds the instance from
                // that name below.
                className = Hy1WeiScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_HY1WEI");
                break;
            case 1:
                className = Hy2WeiScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_HY2WEI");
                break;
            case 2:
                className = IdScanner.class.getName();
                Log.d(TAG, "扫描头类型");
                break;
            case 3:
                className = SBScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_SB2WEI");
                break;
            case 4:
                className = Ur1WeiScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_UR1WEI");
                break;
            case 5:
                className = S570OneWeiScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_X3001WEI");
                break;
            case 6:
                className = GKScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_GK");
                break;
            case 7:
                className = GKScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_GK");
                break;
            case 8:
                className = GKScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_GK");
                break;
            case 9:
                className = GKScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_GK");
                break;
            // 10 and 11 fall through to the same class.
            case 10:
            case 11:
                className = ZTOScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_GK");
                break;
            case 13:
                className = K2Scanner.class.getName();
                break;
            case 14:
                className = CW1WeiScanner.class.getName();
                break;
            case 16:
                className = SMScanner.class.getName();
                break;
            case 17:
                className = YBX1WeiScanner.class.getName();
                Log.d(TAG, "扫描头类型SCANNER_TYPE_I6310");
                break;
            case 18:
                className = YTOScanner.class.getName();
                break;
            case 19:
                className = N5Scanner.class.getName();
                break;
            case 20:
                className = YTOScanner.class.getName();
                break;
            case 21:
                className = N5Scanner.class.getName();
                break;
        }
        if (null != className) {
            // createScanner may return null, in which case scanner, the key codes and hasInited
            // are all left unchanged.
            Scanner scanner = new ScannerCreator(context).createScanner(className);
            if (null != scanner) {
                this.scanner = new EvrovelScanner(scanner, is2Wei, context);
                // Keys are mapped only after a scanner exists, and hasInited is set last, so a
                // failed creation never marks the manager as done.
                initScanKeyCode(deviceType);
                hasInited = true;
                Log.d(TAG, "扫描头初始化完成");
            }
        }
    }

    /**
     * 初始化对应的扫描快捷键
     *
     * @param deviceType
     */
    public void initScanKeyCode(int deviceType) {
        // Each case rewrites a set of static KEY_CODE fields. A field that a case does not assign,
        // such as F3 in case 0 or HOME in case 1, keeps whatever an earlier call left. A device
        // type with no case changes nothing.
        switch (deviceType) {
            case 0:
                KEY_CODE.SCAN_LEFT_SHANG = 134;
                KEY_CODE.SCAN_LEFT_XIA = 134;
                KEY_CODE.SCAN_RIGHT_SHANG = 136;
                KEY_CODE.SCAN_RIGHT_XIA = 135;
                KEY_CODE.SCAN_SHOOT = 137;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;

                KEY_CODE.HOME = 133;
                // These copies come after F2 and F1 are set in this case; placed earlier, they
                // would copy the previous device's values.
                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 1:
                KEY_CODE.SCAN_LEFT_SHANG = 140;
                KEY_CODE.SCAN_LEFT_XIA = 140;
                KEY_CODE.SCAN_RIGHT_SHANG = 139;
                KEY_CODE.SCAN_RIGHT_XIA = 139;
                KEY_CODE.SCAN_SHOOT = 141;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 2:
                KEY_CODE.SCAN_LEFT_SHANG = 134;
                KEY_CODE.SCAN_LEFT_XIA = 134;
                KEY_CODE.SCAN_RIGHT_SHANG = 136;
                KEY_CODE.SCAN_RIGHT_XIA = 135;
                KEY_CODE.SCAN_SHOOT = 139;

                KEY_CODE.F1 = 137;
                KEY_CODE.F2 = 138;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 3:
            case 4:
                KEY_CODE.SCAN_LEFT_SHANG = 120;
                KEY_CODE.SCAN_LEFT_XIA = 120;
                KEY_CODE.SCAN_RIGHT_SHANG = 120;
                KEY_CODE.SCAN_RIGHT_XIA = 120;
                KEY_CODE.SCAN_SHOOT = 120;

                // With F1 and F2 at -1, the two derived codes below also become -1.
                KEY_CODE.F1 = -1;
                KEY_CODE.F2 = -1;

                KEY_CODE.HOME = 113;
                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 5:
            case 6:
            case 10:
                // Device types 5, 6 and 10 get exactly the same table as case 0: 134, 134, 136,
                // 135, 137, with F1 131, F2 132 and HOME 133.
                KEY_CODE.SCAN_LEFT_SHANG = 134;
                KEY_CODE.SCAN_LEFT_XIA = 134;
                KEY_CODE.SCAN_RIGHT_SHANG = 136;
                KEY_CODE.SCAN_RIGHT_XIA = 135;
                KEY_CODE.SCAN_SHOOT = 137;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;

                KEY_CODE.HOME = 133;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 7:
                KEY_CODE.SCAN_LEFT_SHANG = 134;
                KEY_CODE.SCAN_LEFT_XIA = 134;
                KEY_CODE.SCAN_RIGHT_SHANG = 134;
                KEY_CODE.SCAN_RIGHT_XIA = 134;
                KEY_CODE.SCAN_SHOOT = 134;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;
                KEY_CODE.F3 = 133;

                KEY_CODE.HOME = 113;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 8:
                KEY_CODE.SCAN_LEFT_SHANG = 134;
                KEY_CODE.SCAN_LEFT_XIA = 134;
                KEY_CODE.SCAN_RIGHT_SHANG = 136;
                KEY_CODE.SCAN_RIGHT_XIA = 135;
                KEY_CODE.SCAN_SHOOT = 137;
                KEY_CODE.HOME = 133;
                // This case sets the two derived codes to literals, 17 and 18, instead of copying
                // F2 and F1, which it does not assign.
                KEY_CODE.LOCAL_KEY_EVENT_CODE = 17;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = 18;
                break;
            case 9:
                KEY_CODE.SCAN_LEFT_SHANG = 0;
                KEY_CODE.SCAN_LEFT_XIA = 0;
                KEY_CODE.SCAN_RIGHT_SHANG = 0;
                KEY_CODE.SCAN_RIGHT_XIA = 0;
                // Only SCAN_SHOOT gets a distinct value here; the four side scan fields are 0 and
                // the function fields are -1.
                KEY_CODE.SCAN_SHOOT = 261;
                KEY_CODE.F1 = -1;
                KEY_CODE.F2 = -1;
                KEY_CODE.F3 = -1;

                KEY_CODE.HOME = -1;
                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 13:
                // The left pair is 25 and the right pair is 24, while SCAN_SHOOT is separate at
                // 139.
                KEY_CODE.SCAN_LEFT_SHANG = 25;
                KEY_CODE.SCAN_LEFT_XIA = 25;
                KEY_CODE.SCAN_RIGHT_SHANG = 24;
                KEY_CODE.SCAN_RIGHT_XIA = 24;
                KEY_CODE.SCAN_SHOOT = 139;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;
                KEY_CODE.F3 = 133;

                KEY_CODE.HOME = 134;
                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 11:
                // All five scan fields share the code 3, and every other field this case sets is
                // 0.
                KEY_CODE.SCAN_LEFT_SHANG = 3;
                KEY_CODE.SCAN_LEFT_XIA = 3;
                KEY_CODE.SCAN_RIGHT_SHANG = 3;
                KEY_CODE.SCAN_RIGHT_XIA = 3;
                KEY_CODE.SCAN_SHOOT = 3;

                KEY_CODE.F1 = 0;
                KEY_CODE.F2 = 0;

                KEY_CODE.HOME = 0;
                KEY_CODE.LOCAL_KEY_EVENT_CODE = 0;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = 0;
                break;
            case 14:
                KEY_CODE.SCAN_LEFT_SHANG = 102;
                KEY_CODE.SCAN_LEFT_XIA = 102;
                KEY_CODE.SCAN_RIGHT_SHANG = 103;
                KEY_CODE.SCAN_RIGHT_XIA = 103;
                KEY_CODE.SCAN_SHOOT = 110;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;
                KEY_CODE.F3 = 133;

                KEY_CODE.HOME = -1;
                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 15:
                KEY_CODE.SCAN_LEFT_SHANG = 140;
                KEY_CODE.SCAN_LEFT_XIA = 140;
                KEY_CODE.SCAN_RIGHT_SHANG = 141;
                KEY_CODE.SCAN_RIGHT_XIA = 138;
                KEY_CODE.SCAN_SHOOT = 139;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;
                KEY_CODE.F3 = 133;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 16:
                KEY_CODE.SCAN_LEFT_SHANG = 139;
                KEY_CODE.SCAN_LEFT_XIA = 139;
                KEY_CODE.SCAN_RIGHT_SHANG = 280;
                KEY_CODE.SCAN_RIGHT_XIA = 280;
                KEY_CODE.SCAN_SHOOT = 280;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;
                KEY_CODE.F3 = 133;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 19:
                //扫描键
                KEY_CODE.SCAN_LEFT_SHANG = 521;
                KEY_CODE.SCAN_LEFT_XIA = 521;
                KEY_CODE.SCAN_RIGHT_SHANG = 520;
                KEY_CODE.SCAN_RIGHT_XIA = 520;
                KEY_CODE.SCAN_SHOOT = 520;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;
                KEY_CODE.F3 = 133;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 21:
                KEY_CODE.SCAN_LEFT_SHANG = 526;
                KEY_CODE.SCAN_LEFT_XIA = 526;
                KEY_CODE.SCAN_RIGHT_SHANG = 524;
                KEY_CODE.SCAN_RIGHT_XIA = 524;
                KEY_CODE.SCAN_SHOOT = 524;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;
                KEY_CODE.F3 = 133;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 22:
                // Same codes as case 14 with left and right swapped: left 103, right 102, shoot
                // 110.
                KEY_CODE.SCAN_LEFT_SHANG = 103;
                KEY_CODE.SCAN_LEFT_XIA = 103;
                KEY_CODE.SCAN_RIGHT_SHANG = 102;
                KEY_CODE.SCAN_RIGHT_XIA = 102;
                KEY_CODE.SCAN_SHOOT = 110;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;
                KEY_CODE.F3 = 133;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
            case 23:
                // All five scan fields share the single code 96.
                KEY_CODE.SCAN_LEFT_SHANG = 96;
                KEY_CODE.SCAN_LEFT_XIA = 96;
                KEY_CODE.SCAN_RIGHT_SHANG = 96;
                KEY_CODE.SCAN_RIGHT_XIA = 96;
                KEY_CODE.SCAN_SHOOT = 96;

                KEY_CODE.F1 = 131;
                KEY_CODE.F2 = 132;
                KEY_CODE.F3 = 133;

                KEY_CODE.LOCAL_KEY_EVENT_CODE = KEY_CODE.F2;
                KEY_CODE.SWITCH_AUTO_SCAN_MODE_CODE = KEY_CODE.F1;
                break;
        }
    }

    /**
     * Sends an ACTION_MSG broadcast with no extras through the context stored by init, so init
     * must have run first.
     */
    public void sendMsg() {
        Intent intent = new Intent("ACTION_MSG");
        context.sendBroadcast(intent);
    }

    private String ACTION_STOP_SCAN = "ACTION_STOP_SCAN";
    private String ACTION_OPEN_SCAN = "ACTION_OPEN_SCAN";

    /**
     * Null until initHardware has created a scanner for this instance.
     */
    public EvrovelScanner getScanner() {
        return scanner;
    }
}
