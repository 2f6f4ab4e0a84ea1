/*
 * Holds only string constants that serve as shared key names, so each place that stores or reads a
 * value under one of these keys spells it the same way; there is no state or behavior.
 */
package com.valretro.pdaunity.utils.common;

public class IntentCode {
    /**
     * Values are case-sensitive and often differ from the constant name in spelling or word order:
     * PACKET is "packetBag" and ORG_STATION is "station_org". Refer to the constant instead of
     * retyping the text.
     */
    public static final String PACKET = "packetBag";
    public static final String HANDOVER = "handover";
    public static final String VERSION_UPDATE_URL = "version_update_url";
    public static final String VERSION_UPDATE_STRATEGY = "version_update_strategy";
    public static final String TEMPERATURE_RANGE_CODE = "TemperatureRangeCode";
    public static final String AUDITID = "auditId";
    public static final String COLD_CHAIN_COUNT = "coldChainCount";
    public static final String REFRESH = "refresh";
    /**
     * Casing is mixed across keys ("JobType" and "PdaSite" start uppercase, "scanType" does not).
     * Changing any value stops matching data stored under the old text.
     */
    public static final String JOBTYPE = "JobType";
    public static final String SCANTYPE = "scanType";
    public static final String SCANDATA = "scanData";
    public static final String TRAYNO = "trayNo";
    public static final String PDASITE = "PdaSite";
    public static final String ORG_STATION = "station_org";
    public static final String TAKE_PICTURE = "takePicture";
    public static final String REPEALSCAN = "repealScan";
    public static final String TRAYTASK = "trayTask";
    public static final String CHOICE = "choiceType";
    public static final String OPERATION = "operation";
    public static final String PROBLEM = "problem";
    public static final String PDA_SHOW_SITE = "PdaShowSite";
    public static final String DISPATCH_SORTING_LINE = "dispatch_sorting_line";
    public static final String TARGET = "target";
    public static final String SOURCE = "source";
    public static final String DISPATCH_CHANGE_SITE = "dispatch_change_site";
    public static final String REPEAL_SCAN_SORTING = "repeal_scan_sorting";
    public static final String SELECT_FLAG = "selected_state";
    public static final String SOURCE_TYPE = "source_type";
    public static final String PERSONNEL = "changePersonnel";
    public static final String CONFIG = "config";
    public static final String MATERIAL_PLANINFO = "material_planInfo";
    public static final String MENU_TITLE = "menuTitle";
    //计划信息
    public static final String PLANINFO = "planInfo";
    public static final String TAKE_STOCK_PLAN = "takeStockPlan";
    //撤销绑定
    public static final String UNBIND = "unBind";
}
