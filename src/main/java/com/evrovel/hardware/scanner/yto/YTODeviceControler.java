/*
 * Turns device commands into system broadcasts: each method builds an Intent with a fixed action
 * string and its extras, then sends it with context.sendBroadcast. Nothing is returned or
 * confirmed, and results such as scanned barcodes come back later as separate broadcasts that
 * YTOScannerManager listens for. The class keeps no state beyond its constant fields, so one
 * instance can be shared or a new one made for each call.
 */
package com.evrovel.hardware.scanner.yto;

import android.content.Context;
import android.content.Intent;

public class YTODeviceControler {

    /**
     * These values go out under the "extra" key of the SCAN_SWITCH action, from openScanner and
     * closeScanner. openOrCloseScanner takes the same values as its index argument.
     */
    public final int LIAN_SAO_OPEN = 1;// 开启
    public final int LIAN_SAO_CLOSE = 0;// 关闭
    public final String NET_TYPE_WIFI = "wifi";
    public final String NET_TYPE_MOBILE = "mobile";

    /**
     * 给设备设置APN
     *
     * @param context
     * @param apnVo
     */
    public void setAPN(Context context, APNVO apnVo) {
        // The APN settings travel as one JSON text under "apn_data", built by APNVO2Json, not as
        // separate extras.
        Intent intent = new Intent("com.yto.action.SET_APN");
        intent.putExtra("apn_data", APNVO2Json(apnVo));
        context.sendBroadcast(intent);
    }

    /**
     * 采用json封装的APN信息
     *
     * @param apnVo
     * @return
     */
    private String APNVO2Json(APNVO apnVo) {
        // The JSON is built by string concatenation in a fixed key order, from apn to user. Every
        // value is wrapped in quotes, so numeric fields such as port or mcc are also sent as
        // strings. A space is appended after the closing brace. For example, an apn of "cmnet"
        // starts the text as {"apn":"cmnet", and ends it with ,"user":"<user>"} followed by the
        // space.
        String apn = "{" + "\"apn\"" + ":" + "\"" + apnVo.getApn() + "\"" + "," + "\"authtype\"" + ":" + "\"" + apnVo.getAuthtype() + "\"" + "," + "\"current\"" + ":" + "\"" + apnVo.getCurrent() + "\"" + "," + "\"mcc\"" + ":" + "\"" + apnVo.getMcc() + "\"" + "," + "\"mmsc\"" + ":" + "\"" + apnVo.getMmsc() + "\"" + "," + "\"mmsport\"" + ":" + "\"" + apnVo.getMmsport() + "\"" + "," + "\"mmsproxy\"" + ":" + "\"" + apnVo.getMmsproxy() + "\"" + "," + "\"mnc\"" + ":" + "\"" + apnVo.getMnc() + "\"" + "," + "\"name\"" + ":" + "\"" + apnVo.getName() + "\"" + "," + "\"numeric\"" + ":" + "\"" + apnVo.getNumeric() + "\"" + "," + "\"password\"" + ":" + "\"" + apnVo.getPassword() + "\"" + "," + "\"port\"" + ":" + "\"" + apnVo.getPort() + "\"" + "," + "\"proxy\"" + ":" + "\"" + apnVo.getProxy() + "\"" + "," + "\"server\"" + ":" + "\"" + apnVo.getServer() + "\"" + "," + "\"type\"" + ":" + "\"" + apnVo.getType() + "\"" + "," + "\"user\"" + ":" + "\"" + apnVo.getUser()
                + "\"}" + " ";
        return apn;
    }


    /**
     * index is forwarded unchanged as the int "extra". openScanner and closeScanner send the same
     * action with the values fixed to LIAN_SAO_OPEN and LIAN_SAO_CLOSE.
     */
    public void openOrCloseScanner(Context context, int index) {// 打开或者关闭联扫
        Intent intent = new Intent();
        intent.setAction("com.yto.action.SCAN_SWITCH");
        intent.putExtra("extra", index);
        context.sendBroadcast(intent);
    }

    public void openScanner(Context context) {// 打开联扫
        Intent intent = new Intent();
        intent.setAction("com.yto.action.SCAN_SWITCH");
        intent.putExtra("extra", LIAN_SAO_OPEN);
        context.sendBroadcast(intent);
    }

    public void closeScanner(Context context) {// 关闭联扫
        Intent intent = new Intent();
        intent.setAction("com.yto.action.SCAN_SWITCH");
        intent.putExtra("extra", LIAN_SAO_CLOSE);
        context.sendBroadcast(intent);
    }

    /**
     * The trigger carries no extras. The barcode is not returned here; it arrives later as a
     * GET_SCANDATA broadcast.
     */
    public void scan(Context context) {// 执行扫描
        Intent intent = new Intent();
        intent.setAction("com.yto.action.START_SCAN");
        context.sendBroadcast(intent);
    }

    /**
     * type is forwarded unchanged under "extra". This is a different action from SCAN_SWITCH,
     * which openOrCloseScanner uses.
     */
    public void continuousScan(Context context, int type) {// 开启或者关闭连续扫描
        Intent intent = new Intent();
        intent.setAction("com.yto.action.CONTINUE_SCAN");
        intent.putExtra("extra", type);
        context.sendBroadcast(intent);
    }

    public void setHomeKeyEnable(Context context, boolean enable) {// 启用或者禁用Home键
        Intent intent = new Intent("com.yto.action.HOMEKEY_SWITCH_STATE");
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    public void setStatusbarEnable(Context context, boolean enable) {// 启用或禁用状态栏
        Intent intent = new Intent("com.yto.action.STATUSBAR_SWITCH_STATE");
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    /**
     * The long is passed as is under "datetime". No unit or time-zone conversion is done here.
     */
    public void setTime(Context context, long time) {// 设置系统时间
        Intent intent = new Intent("com.yto.action.SET_DATETIME");
        intent.putExtra("datetime", time);
        context.sendBroadcast(intent);
    }

    /**
     * net is forwarded unchanged under "type", together with the enable flag, so one call switches
     * exactly one network kind.
     */
    public void setNet(Context context, String net, boolean enable) {// 设置wifi或者移动网络的开启状态
        Intent intent = new Intent("com.yto.action.CHANGE_NETWORK_STATE");
        intent.putExtra("type", net);
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    public void setInstallApkEnable(Context context, boolean enable) {// 设置安装Apk的功能是否启用
        Intent intent = new Intent("com.yto.action.APP_INSTALL_ENABLE");
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    public void setAdbPushEnable(Context context, boolean enable) {// 是否允许设备与上位机通信的功能
        Intent intent = new Intent("com.yto.action.SET_ADB");
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }
}
