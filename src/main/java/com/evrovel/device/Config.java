package com.evrovel.device;

/**
 * 设备信息：sn 由系统广播 "com.android.zto.pda.action.rec.get_sn" 送达（HardwareManager 写入）
 */
public class Config {

    /**
     * 设备序列号，未收到时为 null
     */
    public static String sn;
}
