/*
 * Integer codes for scan operations fall in two ranges: four-digit codes from 1100 to 2700 and
 * small codes from 0 to 26. getSanTypeString turns a code into its Chinese display label.
 * getItemType separately converts an item-type label into a numeric string code.
 */
package com.valretro.pdaunity.utils.common;

public class ScanType {

    //收件扫描
    public final static int ReceiveScan = 1100;
    //发件扫描
    public final static int SendScan = 1200;
    //到件扫描
    public final static int ArriveScan = 1300;
    //派件扫描
    public final static int DispatchScan = 1400;
    //签收扫描
    public final static int NormalSignScan = 1500;
    //自动签收扫描
    public final static int SELF_SUCCESS = 1510;


    //封签发车
    public final static int SEND_CAR = 2100;
    //实时装车
    public final static int REAL_TIME_EN_TRUCK = 2200;
    //实时卸车
    public final static int REAL_TIME_UN_LOAD = 2300;
    //拒收扫描
    public final static int REJECTION = 2000;
    //封签核对
    public final static int SEAL_CHECK = 2400;
    //留仓
    public final static int KEEP_WAREHOUSE = 2500;
    //托盘进入
    public final static int TRAY_IN = 2600;
    //托盘移除
    public final static int TRAY_OUT = 2700;

    /**
     * None has no branch in getSanTypeString, so it is shown as "未知的类型0".
     */
    public final static int None = 0;
    //问题件扫描
    public final static int ProblemScan = 7;
    //留仓件扫描
    public final static int DetainScan = 8;
    //转单扫描
    public final static int TransitScan = 9;
    //打包
    public final static int PkgScan = 10;
    //开包
    public final static int UnPkgScan = 11;
    //包管理
    public final static int PkgManScan = 12;
    //称重
    public final static int WeighScan = 13;
    //温区
    public final static int Temperature = 14;
    //入到仓库
    public final static int INBOX = 15;
    //货区
    public final static int CARGO = 16;
    //离线装车
    public final static int OfflineLoadScan = 20;
    //离线卸车
    public final static int OfflineUnloadScan = 21;

    //实时装车
    public final static int RealLoadScan = 18;
    //实时卸车
    public final static int RealUnloadScan = 19;

    /*************任务调度功能类型****************/
    //任务 - 装车扫描
    public final static int TASK_LOAD_SCAN = 22;
    //任务 - 卸车扫描
    public final static int TASK_UNLOAD_SCAN = 23;
    //任务 - 绑定托盘
    public final static int TASK_BIND_TRAY = 24;
    //派送网点 - 绑定托盘
    public final static int TASK_DISPATCH_BIND_TRAY = 25;
    //负责人 - 任务推荐绑定托盘
    public final static int TASK_MANAGER_BIND_TRAY = 26;

    /**
     * 根据code获取扫描类型
     *
     * @param scanType
     * @return
     */
    public static String getSanTypeString(int scanType) {
        // Several codes share a label. REAL_TIME_EN_TRUCK and RealLoadScan both give "实时装车", the
        // two unload codes give "实时卸车", and DetainScan and KEEP_WAREHOUSE give "留仓件扫描". Codes
        // without a branch, such as TRAY_IN, PkgScan or the TASK_ codes, fall to the final else.
        String scanTypeStr = "";
        if (scanType == ReceiveScan) {
            scanTypeStr = "收件扫描";
        } else if (scanType == SendScan) {
            scanTypeStr = "发件扫描";
        } else if (scanType == ArriveScan) {
            scanTypeStr = "到件扫描";
        } else if (scanType == DispatchScan) {
            scanTypeStr = "派件扫描";
        } else if (scanType == NormalSignScan) {
            scanTypeStr = "签收扫描";
        } else if (scanType == SEND_CAR) {
            scanTypeStr = "封签发车";
        } else if (scanType == REJECTION) {
            scanTypeStr = "拒收扫描";
        } else if (scanType == ProblemScan) {
            scanTypeStr = "问题件扫描";
        } else if (scanType == DetainScan) {
            scanTypeStr = "留仓件扫描";
        } else if (scanType == TransitScan) {
            scanTypeStr = "转单扫描";
        } else if (scanType == PkgManScan) {
            scanTypeStr = "包管理扫描";
        } else if (scanType == WeighScan) {
            scanTypeStr = "称重扫描";
        } else if (scanType == REAL_TIME_EN_TRUCK) {
            scanTypeStr = "实时装车";
        } else if (scanType == RealLoadScan) {
            scanTypeStr = "实时装车";
        } else if (scanType == RealUnloadScan) {
            scanTypeStr = "实时卸车";
        } else if (scanType == REAL_TIME_UN_LOAD) {
            scanTypeStr = "实时卸车";
        } else if (scanType == SEAL_CHECK) {
            scanTypeStr = "封签核对";
        } else if (scanType == KEEP_WAREHOUSE) {
            scanTypeStr = "留仓件扫描";
        } else if (scanType == SELF_SUCCESS) {
            scanTypeStr = "自动签收扫描";
        } else if (scanType == OfflineLoadScan) {
            scanTypeStr = "离线装车";
        } else if (scanType == OfflineUnloadScan) {
            scanTypeStr = "离线卸车";
        } else {
            // The code is appended to the fallback text, e.g. 2600 gives "未知的类型2600".
            scanTypeStr = "未知的类型" + scanType;
        }
        return scanTypeStr;
    }

    public static String getItemType(String type)
    {
        // The parameter is reused as the result: "物品" gives "1", "文件" gives "0" and "混合件" gives
        // "2". Each equals call is made on a literal, so a null label reaches the else branch.
        if ("物品".equals(type))
        {
            type ="1";
        }
        else if ("文件".equals(type))
        {
            type ="0";
        }
        else if ("混合件".equals(type))
        {
            type ="2";
        }
        else
        {
            // Any other label, null or empty included, defaults to "1", the same code as "物品".
            type ="1";
        }

        return type;
    }

}
