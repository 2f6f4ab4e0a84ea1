/*
 * Lists the menu entries, each pairing a path-style value with a Chinese display name, grouped
 * under comment headings for tasks, scan jobs, trays, exceptions, scanning and offline work. The
 * type only stores and returns these two strings and has no lookup by value.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 菜单枚举类
 */

public enum PdaMenuType {
    //  单据任务
    TASKMGR_UNLOADTASK("/pda/unloadTask", "卸车任务"),
    TASKMGR_LOADTASK("/pad/loadTask", "装车任务"),
    TASKMGR_TRAYMOVE("/pda/trayMove", "出入库任务"),

    //  扫描作业
    TASKMGR_PDALOADSCAN("/pda/pdaLoadScan", "实时装车"),
    TASKMGR_UNLOADSCAN("/pda/unloadScan", "实时卸车"),
    TASKMGR_SEALSCAN("/pda/SealScan", "封签发车"),
    TASKMGR_SEALCHECK("/pda/sealCheck", "封签核对"),
    TASKMGR_PDATRANSFER("/pda/pdaTransfer", "货调申请"),
    TASKMGR_STOCKTAKING("/pda/stockTaking", "库存盘点"),
    TASKMGR_ADDREFRIGERANT("/pda/addRefrigerant", "添加冷媒"),
    TASKMGR_REPACKAGE("/pda/repackage", "打包管理"),

    //  托管理
    TRAYMGR_TRAYLASHING("/tray/trayLashing", "集托"),
    TRAYMGR_TRAYMANAGE("/tray/trayManage", "子单管理"),
    TRAYMGR_MERGE("/tray/merge", "合托"),
    TRAYMGR_UNBINDTRAY("/tray/unbindTray", "拆托"),
    /**
     * Path prefixes are written per constant and do not follow the group heading; this tray entry
     * uses /pda, so match on the full value.
     */
    TRAYMGR_TRAYMOVESTOCK("/pda/trayMoveStock", "托盘移库"),
    TRAYMGR_TRAYTAKESTOCK("/pda/trayTakeStock", "托盘盘点"),
    TRAYMGR_PARCEL("/tray/parcel", "物资管理"),

    //  异常管理
    ABNORMALMGR_PROBLEMREPORT("/pda/problemReport", "问题件"),
    ABNORMALMGR_MISTAKEUPLOAD("/quality/mistakeUpload", "差错申报"),
    ABNORMALMGR_WEIGHT_VOLUME_MISTAKE("/quality/weightVolumeMistake", "差重差方"),
    ABNORMALMGR_UNKNOWNSOURCE("/pda/unknownSource", "无头件"),
    ABNORMALMGR_KEEPSTORAGE("/pda/keepStorage", "留仓扫描"),
    ABNORMALMGR_WAYBILLAUDIT("/pda/waybillAudit", "改单审核"),

    //  扫描管理
    SCANMGR_PDARECEIVESCAN("/pda/pdaReceiveScan", "收件扫描"),
    SCANMGR_PDASENDSCAN("/pda/pdaSendScan", "发件扫描"),
    SCANMGR_PDAARRIVESCAN("/pda/pdaArriveScan", "到件扫描"),
    SCANMGR_PDADISPATCHSCAN("/pda/pdaDispatchScan", "派件扫描"),
    SCANMGR_PDASIGNSCAN("/pda/pdaSignScan", "签收扫描"),
    SCANMGR_PDARECEIVE_PICTURE("/pda/pdaReceivePicture", "揽收图片"),
    SCANMGR_LABEL_PRINT("/pda/labelPrint", "标签补打"),
    SCANMGR_WEIGHTSCAN("/pda/weightScan", "称重扫描"),
    SCANMGR_PICK_UP_POINT("/pda/pickUpPoint", "自取点入库"),

    //  离线作业
    OFFLINEMGR_OFFLINE_ENTRUCKING("/pda/offlineEntrucking", "离线装车"),
    /**
     * The semicolon ends the constant list, so new entries go before it.
     */
    OFFLINEMGR_OFFLINE_UPLOAD("/pda/offlineUpload", "离线卸车");


    /**
     * Stored as given; nothing here parses or checks the path.
     */
    private String value;
    private String name;

    /**
     * Arguments are value then name, matching the order in each constant.
     */
    PdaMenuType(String value, String name) {
        this.value = value;
        this.name = name;
    }


    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
