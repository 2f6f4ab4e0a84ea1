package com.valretro.pdaunity.utils.common;

/**
 * 调度业务类型，作为 businessType 发送，也用来识别服务端返回的任务类型
 */
public class BusinessType {
    /**
     * 实装扫描
     */
    public static final String REAL_LOAD_SCAN = "REAL_LOAD_SCAN";
    /**
     * 实装完成
     */
    public static final String REAL_LOAD_FINISH = "REAL_LOAD_FINISH";
    /**
     * 实卸扫描
     */
    public static final String REAL_UNLOAD_SCAN = "REAL_UNLOAD_SCAN";
    /**
     * 实卸完成
     */
    public static final String REAL_UNLOAD_FINISH = "REAL_UNLOAD_FINISH";
    /**
     * 封签发车扫描
     */
    public static final String SEAL_SEND_SCAN = "SEAL_SEND_SCAN";
    /**
     * 验封扫描
     */
    public static final String SEAL_CHECK_SCAN = "SEAL_CHECK_SCAN";
}
