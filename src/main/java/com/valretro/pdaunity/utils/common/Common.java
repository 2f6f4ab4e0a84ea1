/*
 * Central table of backend endpoint addresses for the PDA app, plus two small lookups: menu icons
 * and bag-type names. During class initialization it reads the environment flag URL_TYPE from the
 * application once. Most String fields are then built by joining a host from the private base-URL
 * helpers with a fixed path, so they keep the environment seen at that moment. The public static
 * methods do the joining on every call, and the print ones also read the application's ingress
 * tag, so they follow later changes. Static fields initialize from top to bottom, so URL_TYPE must
 * stay the first field, and PdaApplication must already have an instance when this class is first
 * used.
 */
package com.valretro.pdaunity.utils.common;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.enums.IngressTagEnum;
import com.valretro.pdaunity.model.enums.PacketBagType;
import com.valretro.pdaunity.model.enums.PdaMenuType;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量类
 */
public class Common {
    /**
     * Environment selector, read once from the application when the class initializes. 0 picks the
     * test hosts in every base-URL helper; any other value picks the official ones. It must remain
     * the first static field: the endpoint fields below call the helpers while they initialize,
     * and if this line came after them they would still see the default 0 and bind to test hosts.
     * Assigning a new value later changes only what the method-style getters return, never the
     * string fields already built.
     */
    public static int URL_TYPE = PdaApplication.getInstance().getURLType();
    private static final String AUTO_URL_OFFICIAL = "https://sys-gateway.example";
    private static final String AUTO_URL_TEST = "https://sys-gateway-test.example";
    private static final String MINI_URL_OFFICIAL = "https://h5.example";
    private static final String MINI_URL_TEST = "http://h5-test.example";
    /**
     * Official host that getBaseUrl, getQualityBaseUrl and getBaseUrlZtoSys return whenever
     * URL_TYPE is not 0. Like the other private literal constants here, it is a compile-time
     * constant, so its value is usable even while fields declared earlier are still initializing.
     */
    private static final String URL_OFFICIAL = "https://gateway.example";
    /**
     * Pre-release gateway host. getBasePrintUrl appends /print-service to it in the official
     * environment when the ingress tag does not equal the BASE value.
     */
    private static final String URL_PRE_OFFICIAL = "https://pre-gateway.example";
    /**
     * Production print host. getBasePrintUrl returns it only when URL_TYPE is non-zero and the
     * ingress tag equals IngressTagEnum.BASE's value.
     */
    private static final String URL_PRINT_OFFICIAL = "https://print.example";
    /**
     * Test print host. getBasePrintUrl picks it whenever URL_TYPE is 0, whatever the ingress tag
     * is.
     */
    private static final String URL_PRINT_TEST = "http://print-test.example";
    /**
     * Test host used only by getBaseUrlZtoSys. getBaseUrl uses URL_TEST_ECO instead, so in test
     * builds backgroundAddressUrl points at a different gateway than the other endpoints.
     */
    private static final String URL_TEST = "https://gateway-test.example";
    /**
     * Test host returned by getBaseUrl and used inside getQualityBaseUrl, so most endpoints in a
     * test build start with it.
     */
    private static final String URL_TEST_ECO = "http://gateway-eco-test.example";
    private static final String URL_TEST_QUALITY = "http://quality-gateway-test.example";
    private static final String URL_OFFICIAL_QUALITY = "https://quality-gateway.example";



    public static final String ztoKey = "YOUR_KEY_PLACEHOLDER";

    /**
     * Maps a menu identifier string to the drawable resource id of its icon, filled once by the
     * static block below. It is a public, shared HashMap, so get returns null for any title not
     * registered there and callers must supply their own fallback. A put made elsewhere is seen by
     * every later lookup.
     */
    public static Map<String, Integer> menuImageMap = new HashMap<>();

    /**
     * Shared static state with no initializer, so it reads as null until some caller assigns it.
     */
    public static String codeType;

    static {
        // Keys come from PdaMenuType.getValue(), so a lookup must pass exactly that string.
        // HashMap.put replaces the value for an equal key, so if two menu types returned the same
        // value, only the drawable registered later would remain.
        menuImageMap.put(PdaMenuType.TASKMGR_UNLOADTASK.getValue(), R.drawable.img_task_mgr_unload);
        menuImageMap.put(PdaMenuType.TASKMGR_LOADTASK.getValue(), R.drawable.img_task_mgr_load);
        menuImageMap.put(PdaMenuType.TASKMGR_TRAYMOVE.getValue(), R.drawable.img_task_mgr_tray_move);
        menuImageMap.put(PdaMenuType.TASKMGR_PDALOADSCAN.getValue(), R.drawable.img_task_mgr_real_load);
        menuImageMap.put(PdaMenuType.TASKMGR_UNLOADSCAN.getValue(), R.drawable.img_task_mgr_real_unload);
        menuImageMap.put(PdaMenuType.TASKMGR_SEALSCAN.getValue(), R.drawable.img_task_mgr_seal_scan);
        menuImageMap.put(PdaMenuType.TASKMGR_SEALCHECK.getValue(), R.drawable.img_task_mgr_seal_check);
        menuImageMap.put(PdaMenuType.TASKMGR_PDATRANSFER.getValue(), R.drawable.img_task_mgr_pda_transfer);
        menuImageMap.put(PdaMenuType.TASKMGR_STOCKTAKING.getValue(), R.drawable.img_task_mgr_stock_taking);
        menuImageMap.put(PdaMenuType.TASKMGR_ADDREFRIGERANT.getValue(), R.drawable.img_add_refrigerant);
        menuImageMap.put(PdaMenuType.TASKMGR_REPACKAGE.getValue(), R.drawable.img_package_task);
        menuImageMap.put(PdaMenuType.TRAYMGR_TRAYLASHING.getValue(), R.drawable.img_tray_mgr_bind_tray);
        menuImageMap.put(PdaMenuType.TRAYMGR_TRAYMANAGE.getValue(), R.drawable.img_tray_mgr_manage_tray);
        menuImageMap.put(PdaMenuType.TRAYMGR_MERGE.getValue(), R.drawable.img_tray_mgr_merge);
        menuImageMap.put(PdaMenuType.TRAYMGR_UNBINDTRAY.getValue(), R.drawable.img_tray_unbind_tray);
        menuImageMap.put(PdaMenuType.TRAYMGR_TRAYMOVESTOCK.getValue(), R.drawable.img_tray_mgr_move_stock);
        menuImageMap.put(PdaMenuType.TRAYMGR_TRAYTAKESTOCK.getValue(), R.drawable.img_tray_mgr_tray_task_stock);
        menuImageMap.put(PdaMenuType.ABNORMALMGR_PROBLEMREPORT.getValue(), R.drawable.img_abnormal_mgr_problem_report);
        menuImageMap.put(PdaMenuType.ABNORMALMGR_MISTAKEUPLOAD.getValue(), R.drawable.img_abnormal_mgr_mistake_upload);
        menuImageMap.put(PdaMenuType.ABNORMALMGR_WEIGHT_VOLUME_MISTAKE.getValue(), R.drawable.img_abnormal_mgr_weight_volume_mistake);
        menuImageMap.put(PdaMenuType.ABNORMALMGR_UNKNOWNSOURCE.getValue(), R.drawable.img_abnormal_mgr_unknown_source);
        menuImageMap.put(PdaMenuType.ABNORMALMGR_KEEPSTORAGE.getValue(), R.drawable.img_abnormal_mgr_keep_storage);
        menuImageMap.put(PdaMenuType.ABNORMALMGR_WAYBILLAUDIT.getValue(), R.drawable.img_abnormal_mgr_waybill_audit);
        menuImageMap.put(PdaMenuType.SCANMGR_PDARECEIVESCAN.getValue(), R.drawable.img_scan_mgr_receive_scan);
        menuImageMap.put(PdaMenuType.SCANMGR_PDASENDSCAN.getValue(), R.drawable.img_scan_mgr_send_scan);
        menuImageMap.put(PdaMenuType.SCANMGR_PDAARRIVESCAN.getValue(), R.drawable.img_scan_mgr_arrive_scan);
        menuImageMap.put(PdaMenuType.SCANMGR_PDADISPATCHSCAN.getValue(), R.drawable.img_scan_mgr_dispatch_scan);
        menuImageMap.put(PdaMenuType.SCANMGR_PDASIGNSCAN.getValue(), R.drawable.img_scan_mgr_sign_scan);
        menuImageMap.put(PdaMenuType.SCANMGR_PDARECEIVE_PICTURE.getValue(), R.drawable.img_scan_mgr_receive_picture);
        menuImageMap.put(PdaMenuType.SCANMGR_LABEL_PRINT.getValue(), R.drawable.img_scan_mgr_label_print);
        menuImageMap.put(PdaMenuType.SCANMGR_WEIGHTSCAN.getValue(), R.drawable.img_scan_mgr_weight);
        menuImageMap.put(PdaMenuType.SCANMGR_PICK_UP_POINT.getValue(), R.drawable.img_scan_mgr_pickup_scan);
        menuImageMap.put(PdaMenuType.OFFLINEMGR_OFFLINE_ENTRUCKING.getValue(), R.drawable.img_offline_mgr_load);
        menuImageMap.put(PdaMenuType.OFFLINEMGR_OFFLINE_UPLOAD.getValue(), R.drawable.img_offline_mgr_unload);
        menuImageMap.put(PdaMenuType.TRAYMGR_PARCEL.getValue(),R.drawable.img_parcel);
        // These three entries use literal titles rather than PdaMenuType values. They match only a
        // caller string that is identical character for character; a title with a trailing space
        // would return null.
        menuImageMap.put("快件查询",R.drawable.img_trajectory_query);
        menuImageMap.put("扫描查询",R.drawable.img_scan_query);
        menuImageMap.put("综合查询",R.drawable.img_scan_synthetical_query);
    }

    /**
     * Turns a numeric bag type into a PacketBagType display name through getName(): 0 gives
     * DEST_CENTER, 1 TRANSFER, 2 DEST_FIRST and 3 DEST_SECOND.
     */
    public static String getPacketTypeNameByValue(int val) {
        // The empty string is the result for any value outside 0 to 3, such as -1 or 4, so an
        // unknown type gives "" rather than null or an exception.
        String res = "";
        // The tests are separate ifs, not else-if, but the compared values are distinct, so at
        // most one assigns. For val = 2 only the third test matches, and DEST_FIRST's name is
        // returned.
        if (val == 0) res = PacketBagType.DEST_CENTER.getName();
        if (val == 1) res = PacketBagType.TRANSFER.getName();
        if (val == 2) res = PacketBagType.DEST_FIRST.getName();
        if (val == 3) res = PacketBagType.DEST_SECOND.getName();
        return res;
    }

    /****************************************************/
    /********************  PDA新版  ********************/
    /****************************************************/

    /**
     * 根据4G获取所属组织机构
     */
    public static String getSiteInfoOfGK = getBaseUrl() + "/operates-service/pdaBaseData/getSiteInfoOfGK";

    /**
     * 登陆请求
     */
    public static String loginWithAccount = getBaseUrl() + "/uas/auth/loginWithPDA";

    /**
     * 直接使用扫出的二维码信息进行登录
     */
    public static String loginScanData = getBaseUrl() + "/uas/auth/loginWithQrCode";
    /**
     * Android broadcast action strings that a receiver can register for to get output from the
     * handhelds' scanner services. They are fixed literals, so they are the same in test and
     * official builds.
     */
    public static final String deviceScanReceiver = "com.android.server.scanBroad";
    /**
     * A receiver that must handle several device types needs each of these actions added to its
     * IntentFilter, because a broadcast is delivered only for an action the filter lists.
     */
    public static final String deviceSeuicReceiver = "com.android.server.scannerservice.broad";
    public static final String deviceNewLandReceiver = "nlscan.action.SCANNER_RESULT";

    /**
     * 获取短信验证码
     */
    public static String sendSmsCode = getBaseUrl() + "/sys-gw-eco/api/authorize/pda/sendSmsCode";
    /**
     * Built through getSendSmsCode while the class initializes. This works even though
     * testSendSmsCode and officialSendSmsCode are declared on later lines: as private static final
     * String literals they are compile-time constants, inlined where they are used. If either
     * became a computed value, this field would capture null in the environment that selects it,
     * because that field would not yet be initialized.
     */
    public static final String sendPhoneMessage = getSendSmsCode();
    /**
     * Complete request address for the test environment. getSendSmsCode returns it as is, without
     * adding any base host.
     */
    private static final String testSendSmsCode = "https://open-api.example/request/com.valretro.uas.v1.sendPhoneMessage/YOUR_TEST_APP_ID";
    /**
     * Official counterpart that getSendSmsCode returns when URL_TYPE is non-zero. Like its test
     * twin, it already holds the full address.
     */
    private static final String officialSendSmsCode="https://open-api.example/request/com.valretro.uas.v1.sendPhoneMessage/YOUR_OFFICIAL_APP_ID";



    /**
     * 重置密码
     */
    public static String resetPassword = getBaseUrl() + "/uas/auth/modifyPassword";

    /**
     * 获取车主/车型/车辆/原因
     */
    public static String getDataDicByType = getBaseUrl() + "/operates-service/pdaBaseData/getDataDictByTypeData";

    /**
     * 根据部门id获取该部门的信息
     */
    public static String getSiteInformation = getBaseUrl() + "/operates-service/scan/select/site";

    /**
     * 获取集散点部门信息
     */
    public static String getCenterSiteInfomation = getBaseUrl() + "/sys-gw-eco/api/authorize/org/queryPageAdvanced";

    /**
     * 获取门店下 车间员工信息
     */
    public static String getSiteEmployee = getBaseUrl() + "/merak/employee/custom/paged";


    /**
     * 获取车间/月台
     */
    public static String getBalconyByOrgCode = getBaseUrl() + "/operates-service/pdaBalcony/queryBalconyByOrgCode";

    /**
     * 获取当前时间
     */
    public static String getCurrentTime = getBaseUrl() + "/operates-service/pdaBaseData/queryCurrentTime";

    /**
     * 获取当前登陆用户可用的权限菜单
     */
    public static String getAuthorizeMenuList = getBaseUrl() + "/uas/permission/queryPlatformCategoryList";

    /**
     * 获取当前登陆用户的收藏列表
     */
    public static String getFavouriteList = getBaseUrl() + "/operates-service/pda/menu/queryFavouriteList";

    /**
     * 收藏菜单列表
     */
    public static String uploadMenuList = getBaseUrl() + "/operates-service/pda/menu/setFavouriteMenu";

    /*************************************************************/
    /************************    pda扫描管理   *********************/
    /************************    收件扫描    ************************/

    /**
     * 收件扫描--根据运单号反显运单概要信息
     */
    public static String getReceivingWayBill = getBaseUrl() + "/operates-service/scanning/receive/scanEwbNo";

    /**
     * 收件扫描--保存收件信息
     */
    public static String uploadReceivingScan = getBaseUrl() + "/operates-service/scanning/receive/uploadReceiveScan";


    /**
     * 查询手动输入运单号
     */
    public static String queryWayBillBeforeSign = getBaseUrl() + "/operates-service/scanning/sign/signDataBefore";

    /**
     * 批量上传运单签收信息
     */
    public static String signDataUpload = getBaseUrl() + "/operates-service/scanning/sign/signDataUpload";

    /**
     * 操作记录
     */
    public static String getScanRecord = getBaseUrl() + "/operates-service/pda/scan/queryPage";

    /************************    发件录单    ************************/

    /**
     * 发件录单--根据扫描获取运单信息
     */
    public static String getSendScanWaybill = getBaseUrl() + "/operates-service/scanning/send/scanEwbNo";


    /**
     * 发件录单--上传扫描运单
     */
    public static String uploadSendScanWaybill = getBaseUrl() + "/operates-service/scanning/send/uploadSendScan";

    /************************  到件扫描  ****************************/
    /**
     * 到件扫描--根据运单号返回运单信息、订单信息和当前登录人机构
     */
    public static String getArriveScanWaybill = getBaseUrl() + "/operates-service/scanning/arrive/scanEwbNo";

    //到件扫描上传扫描运单信息
    public static String uploadArriveScanWaybill = getBaseUrl() + "/operates-service/scanning/arrive/uploadArriveScan";

    /****************************   三无件单   *****************************/

    /**
     * 三无件单 到件扫描和派件扫描 接口
     */
    public static String upload_pick_goods_photo = getBaseUrl() + "/operates-service/image/uploadWayBillOperateImage";

    /**
     * 获取后台地址
     */
    public static String backgroundAddressUrl = getBaseUrlZtoSys() + "/newpda/zto/pdasite";

    /*******************  派件扫描  **********************/
    /**
     * 派件扫描--根据运单号获取信息
     */
    public static String getDispatchScanWaybill = getBaseUrl() + "/operates-service/scanning/dispatchScan/scanEwbNo";

    /**
     * 派件扫描--上传扫描信息
     */
    public static String uploadDispatchScanWaybill = getBaseUrl() + "/operates-service/scanning/dispatchScan/dispatchScanDataUpload";


    /******************   扫描称重  *********************/

    /**
     * 扫描称重--上传扫描称重信息
     */
    public static String scanWeightDataUpload = getBaseUrl() + "/operates-service/scan-weight/pdaBatchUpload";

    /************************ PDA任务管理 ****************************/
    //获取发车任务列表
    public static String getDispatchPlan = getBaseUrl() + "/transport/dispatchPlan/queryPdaDispatchInfo";

    //获取装车任务列表
    public static String getLoadDispatchWaybill = getBaseUrl() + "/operates-service/operatesTransport/dispatchPlan/queryPdaPreStowageWaybill";

    //获取跟车任务列表
    public static String getDispatchWaybill = getBaseUrl() + "/transport/dispatchPlan/queryPdaPreStowageWaybill";

    //pda装车扫描回传
    public static String uploadLoadScanWaybill = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/submit";

    //pda批量装车扫描回传
    public static String uploadLoadScanBatchWaybill = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/batchSubmit";

    //pda卸车扫描回传
    public static String uploadUnloadScanWaybill = getBaseUrl() + "/operates-service/scanning/realTime/unLoad/submit";

    //pda批量卸车扫描回传
    public static String uploadUnloadScanBatchWaybill = getBaseUrl() + "/operates-service/scanning/realTime/unLoad/batchSubmit";

    //pda查询即时库信息 装车
    public static String getStockWaybillInfo = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/pda/get/orgStock";

    //pda查询即时库信息 卸车
    public static String getUnloadStockWaybillInfo = getBaseUrl() + "/stocks-service/api/stocks/stockThird/pda/unLoad/get/orgStock";

    //撤销装车单运单信息
    public static String revokeLoadScanWaybillInfo = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/revoke";

    //撤销装车批量运单
    public static String revokeLoadScanBatchWaybillInfo = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/batchRevoke";

    //撤销卸车单运单信息
    public static String revokeUnloadScanWaybillInfo = getBaseUrl() + "/operates-service/scanning/realTime/unLoad/revoke";

    //撤销卸车批量运单
    public static String revokeUnloadScanBatchWaybillInfo = getBaseUrl() + "/operates-service/scanning/realTime/unLoad/batchRevoke";

    //PDA上传封车文件
    public static String uploadPdaUploadFile = getBaseUrl() + "/transport/file/pdaUploadFile";

    //根据运单号获取漏扫信息 装车
    public static String getLoadMissScanWaybillInfo = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/omitScanQuery";

    //根据运单号获取漏扫信息 卸车
    public static String getUnloadMissScanWaybillInfo = getBaseUrl() + "/operates-service/scanning/realTime/unLoad/omitScanQuery";

    //PDA验封上传文件
    public static String uploadPdaSealCheckUploadFile = getBaseUrl() + "/transport/dispatchPlan/pdaSealCheck";

    /************************ PDA任务管理--集包 调整 ****************************/
    // 生成包号
    public static String getPacketNoInfo = getBaseUrl() + "/operates-service/bag/create";

    // 扫包号获取包信息
    public static String getBagInfoByBagNo = getBaseUrl() + "/operates-service/pdaScanBag/queryBagInfoByBagNo";

    // 获取已扫描的子运单列表
    public static String getBagInWaybillNoList = getBaseUrl() + "/operates-service/pdaScanBag/queryBagInWaybillNoListByBagNo";

    // 单号获取包号
    public static String getBagNoByHewbNo = getBaseUrl() + "/operates-service/pdaScanBag/queryBagNoByHewbNo";
    // 单号获取包号（主运单）
    public static String getBagNoInHewbNoByHewbNo = getBaseUrl() + "/operates-service/pdaScanBag/queryBagNoInHewbNoByHewbNo";



    //完成拆包
    public static String finishUnpacked = getBaseUrl() + "/operates-service/pdaScanBag/finishUnpacked";

    //上传包明细信息
    public static String uploadBagDetail = getBaseUrl() + "/operates-service/pdaScanBag/uploadBagDetail";

    //完成集包
    public static String uploadFinishBagDetail = getBaseUrl() + "/operates-service/pdaScanBag/finishSetPackage";

    //包解绑
    public static String uploadUnboundBag = getBaseUrl() + "/operates-service/pdaScanBag/unboundBagHewbs";

    //查询需要打印的包列表 /operates-service/bag/pda/list
    public static String getPrintPacketList = getBaseUrl() + "/operates-service/bag/pda/list";

    //查询需要打印的包列表 /operates-service/bag/selectOne
    public static String getPrintBagSelectOne = getBaseUrl() + "/operates-service/bag/selectOne";

    //PDA打印后更新包数量 /operates-service/bag/updatePrintCntByBagNo
    public static String uploadPrintCntByBagNo = getBaseUrl() + "/operates-service/bag/updatePrintCntByBagNo";
    //检查快件是否已经集包
    public static String getCheckPackaging = getBaseUrl() + "/operates-service/pdaScanBag/checkPackaging";
    //包任务操作记录  /operates-service/pdaScanBag/bagManageOperates
    public static String uploadBagManageOperates = getBaseUrl() + "/operates-service/pdaScanBag/bagManageOperates";
    //校验包是否已经打印或称重
    public static String getCheckBagScan = getBaseUrl() + "/operates-service/scanning/record/checkBagScan";
    //获取上传图片token
    public static String getUploadImageToken = getBaseUrl() + "/operates-service/pda/hdfs/getUploadToken";

    /*离线待发获取待发任务列表*/
    public static String getOfflineDispatchPlan = getBaseUrl() + "/transport/dispatchPlan/queryPdaOfflineDispatchInfo";
    /*离线待发分页查询待发任务列表*/
    public static String queryPageOfflineDispatchPlan = getBaseUrl() + "/transport/dispatchPlan/pageQueryPdaOfflineDispatchInfo";

    /*离线待发*/
    public static String getOfflineDispatchPlanByDispatchNo = getBaseUrl() + "/transport/dispatchPlan/queryPdaDispatchInfoByDispatchNo";

    /*离线装车上传*/
    public static String uploadOfflineScanDataBatchSubmit = getBaseUrl() + "/operates-service/scanning/offline/realTime/enTruck/batchSubmit";

    /***********************************   常用功能   **********************************/
    //寄存入库
    public static String uploadKeepStorage = getBaseUrl() + "/operates-service/pda/keep/warehouse/save";

    //查询所有寄存入库列表
    public static String queryKeepStorage = getBaseUrl() + "/operates-service/pda/keep/warehouse/page";

    //轨迹查询
    public static String queryTrackInfo = getBaseUrl() + "/operates-service/pda/track/queryInfo";

    //查询轨迹详情
    public static String queryTrackDetailInfo = getBaseUrl() + "/operates-service/pda/track/queryDetailInfo";


    /*****************************************  卸车报道  ******************************************/
    //查询预卸车信息
    public static String queryUnloadReportPreSite = getBaseUrl() + "/operates-service/pda/track/queryDetailInfo";

    //查询卸车报道
    public static String queryUnloadReport = getBaseUrl() + "/operates-service/pda/track/queryDetailInfo";

    /*****************************************  交接班  ******************************************/
    // 根据次日派件码查询主配件码以及主配订单数量
    public static String queryHandoverInfo = getBaseUrl() + "/operates-service/scanning/queryDispatchEwbListInfo";

    // 上传装卸人员信息
    public static String uploadStevedoreInfo = getBaseUrl() + "/operates-service/scanning/uploadStevedore";

    // 根据次日派件码查询主配件码以及主配订单数量及订单上的信息
    public static String queryHandoverWaybillInfo = getBaseUrl() + "/operates-service/scanning/queryWaybillByDispatchEwbNoList";

    // 根据子运单查询运单信息
    public static String queryWaybillBySubWaybill = getBaseUrl() + "/newpda/scanning/queryEwbByHewbNo";

    // 交接班扫描
    public static String uploadHandoverScanData = getBaseUrl() + "/operates-service/scanning/uploadHewbDispatchEwbList";

    // 交接班撤销扫描
    public static String repealHandoverScanData = getBaseUrl() + "/operates-service/scanning/cancelHewbNoForCapacity";

    // 上传交接班完成时间
    public static String uploadHandoverFinish = getBaseUrl() + "/operates-service/scanning/uploadUpdateFinishedTime";

    // 根据运单号查询运单信息
    public static String queryWaybillInfoByNo = getBaseUrl() + "/waybills/waybill/search/getListByWaybillNos";

    // 获取运单收件图片
    public static String queryWaybillReceivingPicture = getBaseUrl() + "/operates-service/scanning/receive/receiveCheckUploadImg";

    // 订单号转运单
    public static String queryOrderToWaybill = getBaseUrl() + "/waybills/web/waybill/scan/transfer";

    // 检查运单状态
    public static String checkWaybill = getBaseUrl() + "/waybills/waybill/search/pda/check/subOrReturn";

    // 根据运单号查询调仓信息
    public static String queryDepotTransfer = getBaseUrl() + "/operates-service/web/cargoApply/getWayBillCargo";

    // 上传调度信息
    public static String uploadDepotTransfer = getBaseUrl() + "/operates-service/web/cargoApply/batchSaveWayBillCargo";
    
    // 撤销调仓
    public static String revocationDepotTransfer = getBaseUrl() + "/operates-service/web/cargoApply/postRevocation";

    // 查询运单库存信息
    public static String queryStockWaybill = getBaseUrl() + "/stocks-service/api/stocks/stockForPda/judgeCurrentOrgStock";

    // 通过运单号获取漏扫信息
    public static String queryLeakyScan = getBaseUrl() + "/operates-service/pdaScanBag/queryBagNoInHewbNoByEwbNo";

    // PDA进入时推送PDA消息
    public static String queryPdaProblem = getBaseUrl() + "/operates-service/pdaProblem/notice";

    // 实时装车批量撤销
    public static String realLoadRepealBatchScan = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/batchRevokeBySubEwbList";

    // 实时卸车批量撤销
    public static String realUnloadRepealBatchScan = getBaseUrl() + "/operates-service/scanning/realTime/unLoad/batchRevokeBySubEwbList";

    /*****************************************  操作日志  ******************************************/
    // 上传操作记录
    public static String uploadOperatingRecord = getBaseUrl() + "/operates-service/pda/log/upload";

    // 上传操作记录zip
    public static String uploadOperatingRecordZip = getBaseUrl() + "/operates-service/pda/log/upload/zip";

    /*****************************************  实时盘点  ******************************************/
    // 根据运单号查询库存信息
    public static String queryStockTaking = getBaseUrl() + "/stocks-service/api/stocks/stockForPda/stockMoveManager/getStockList/byWaybillNo";

    // 调仓盘点提交
    public static String uploadStockTaking = getBaseUrl() + "/stocks-service/api/stocks/stockForPda/stockMoveManager/submit";

    /*****************************************  PDA打印  ******************************************/
    //根据派车单号获取派车单数据
    public static String queryDispatchByNo = getBaseUrl() + "/transport/dispatchPlan/queryDispatchPrintInfo";

    /*****************************************  修改稽查  ******************************************/
    // 根据运单号查询修改稽查信息
    public static String queryAmendmentAuditRecord = getBaseUrl() + "/waybills/api/waybillAudit/queryUpdateWaybillInfo";

    // 根据运单号查询修改稽查信息
    public static String queryAmendmentAuditRecordPage = getBaseUrl() + "/waybills/api/waybillAudit/queryWaybillAuditInfoPage";

    // 根据稽查id获取稽查信息
    public static String queryWaybillAuditById = getBaseUrl() + "/waybills/api/waybillAudit/queryWaybillUpdateContent";

    // 驳回运单稽查
    public static String updateRejectWaybillAuditById = getBaseUrl() + "/waybills/api/waybillAudit/failedToPass";

    // 通过运单稽查
    public static String updatePassWaybillAuditById = getBaseUrl() + "/waybills/api/waybillAudit/approved";

    /*****************************************  装卸人员  ******************************************/
    // 派车单上传装卸人员
    public static String uploadDispatchStevedores = getBaseUrl() + "/transport/dispatchPlan/updatePdaLoadingAndUnloadingMan";

    /** 单独操作走此接口，不影响任务逻辑 **/
    // 只查询派车单
    public static final String queryDispatchOperate = getBaseUrl() + "/transport/pdaTransportOperate/queryPdaDispatchInfo";

    // 卸车实时批量撤销
    public static final String uploadUnloadRepealScan = getBaseUrl() + "/operates-service/scanning/realTime/unLoad/new/batchRevokeBySubEwbList";

    // 卸车批量撤销集包明细
    public static final String repealUnloadScanPacket = getBaseUrl() + "/operates-service/scanning/realTime/unLoad/new/batchRevoke";

    // 卸车批量扫描集包明细
    public static final String uploadUnloadScanPacket = getBaseUrl() + "/operates-service/scanning/realTime/unLoad/new/batchSubmit";


    /***************************************** PDA任务管理 **********************************************/
    // 获取任务列表子运单明细
    public static String getDispatchPlanByDispatchNo = getBaseUrl() + "/transport/dispatchPlan/queryPdaDispatchInfoByDispatchNo";

    // 根据托盘号查询托盘信息
    public static String queryTrayInfo = getBaseUrl() + "/operates-service/pdaScanTray/queryTrayInfoByTrayNo";
    /**
     * Tray detail lookup by tray number. It is resolved against getBaseUrl once, at class
     * initialization, like the other string fields around it.
     */
    public static String querMaterialInfo = getBaseUrl() + "/operates-service/tray/detailByTrayNo";

    // 根据子运单号查询托盘信息
    public static String queryHewbInTrayInfo = getBaseUrl() + "/operates-service/pdaScanTray/queryTrayInfoByHewbNo";

    // 根据子运单号或托盘号查询托盘中的单号
    public static String queryTrayHewbListInfo = getBaseUrl() + "/operates-service/pdaScanTray/queryTrayInHewbNoByTrayNoOrHewbNo";

    // 上传托盘明细信息
    public static String uploadTrayDetail = getBaseUrl() + "/operates-service/pdaScanTray/uploadTrayDetail";

    // 上传托盘明细信息--发车集货
    public static String uploadDispatchTrayDetail = getBaseUrl() + "/operates-service/scanning/unLoad/tray/collection/tray";

    // 托盘解绑
    public static String unbindTrayDetail = getBaseUrl() + "/operates-service/pdaScanTray/unboundTrayHewbs";

    // 托盘任务操作记录
    public static String uploadTrayManageOperates = getBaseUrl() + "/operates-service/pdaScanTray/trayManageOperates";

    /***************************************** 卸车任务无托卸车**********************************************/
    // 获取待卸车任务列表
    public static String getTaskDispatch = getBaseUrl() + "/transport/intellectPlatform/pda/scanTaskList";

    // 获取待卸车任务主运单信息(派车单)
    public static String getTaskDispatchWaybill = getBaseUrl() + "/transport/intellectPlatform/pda/waybillInfo";

    // 获取待卸车任务该车次预抵件运单信息
    public static String getTaskDispatchPreWaybill = getBaseUrl() + "/transport/intellectPlatform/pda/getSelfPickupWaybill";

    // 获取待卸车任务主运单下子运单信息
    public static String getTaskDispatchSubWaybill = getBaseUrl() + "/transport/intellectPlatform/pda/subWaybillInfo";

    // 根据子运单获取子运单信息及下一次路由（任务管理）
    public static String getWaybillAndRouteInfo = getBaseUrl() + "/operates-service/scanning/load/tray/getEwbInfoAndNextOrgCode";

    // 根据子运单获取子运单信息及上一次路由（任务管理）
    public static String getWaybillSubPreviousStation = getBaseUrl() + "/operates-service/scanning/unLoad/tray/getEwbInfoAndPreviousOrgCode";

    // 无托卸车扫描子运单上传
    public static String uploadTaskDispatchTrayHewbScan = getBaseUrl() + "/operates-service/scanning/unLoad/tray/batchSubmit";

    // 无托卸车批量撤销
    public static String uploadRepealTrayBatch = getBaseUrl() + "/operates-service/scanning/unLoad/tray/batchRevoke";

    // 卸车结束
    public static String uploadUnloadingFinish = getBaseUrl() + "/transport/intellectPlatform/pda/unloadingFinish";

    /***************************************** 货物/搬货**********************************************/
    // 正在组盘/未接收/未回搬/已回搬/丢失搬货列表
    public static String queryTaskMoveTray = getBaseUrl() + "/operates-service/pda/task/list";

    // 搬货已办入库单列表
    public static String queryInMoveTray = getBaseUrl() + "/operates-service/pda/task/in/stock/list";

    // 搬货已办出库单列表
    public static String queryOutMoveTray = getBaseUrl() + "/operates-service/pda/task/out/stock/list";

    // 保存入库搬货任务信息
    public static String uploadInMoveTray = getBaseUrl() + "/operates-service/pda/task/in/stock/save";

    // 保存出库搬货任务信息
    public static String uploadOuMoveTray = getBaseUrl() + "/operates-service/pda/task/out/stock/save";

    /***************************************** 无托装车 ****************************************************/
    // 获取下一站点
    public static String queryDispatchNextStationByPlatform = getBaseUrl() + "/transport/intellectPlatform/pda/getLoadingNextOrgCode";

    // 获取装车任务运单列表
    public static String queryLoadTaskDispatchWaybill = getBaseUrl() + "/operates-service/pdaScanTray/realTimeEnTruck/list";

    //  任务管理子单扫描接口
    public static String uploadTaskLoadScanWaybill = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/submitV2";

    // 子单入托
    public static String uploadLoadScanTray = getBaseUrl() + "/operates-service/scanning/load/tray/batchSubmitV2";

    // 批量子单入托撤销
    public static String uploadBatchRevoke = getBaseUrl() + "/operates-service/scanning/load/tray/batchRevoke";

    // 无托装车批量撤销（直接走运单）
    public static String uploadLoadRepealBatchRevoke = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/new/batchRevoke";

    // 获取待装车任务漏扫信息
    public static String queryLoadMissScan = getBaseUrl() + "/operates-service/scanning/load/tray/getMissScanRecord";

    // 扫描平台单号
    public static String uploadScanPlatformNo = getBaseUrl() + "/transport/intellectPlatform/updateTask";

    /**************************** 无托卸车 **********************************/
    // 托盘合并
    public static String uploadTrayMerge = getBaseUrl() + "/operates-service/pdaScanTray/merge";

    // 任务管理合单
    public static String uploadTrayMergeDispatch = getBaseUrl() + "/operates-service/scanning/unLoad/tray/merge";

    // 千城千派千寻手机端创建临时托盘
    public static String queryCreateTempTrayNo = getBaseUrl() + "/operates-service/tray/temp/create";

    // 根据运单号查询装运计划下一站
    public static String queryDispatchByWaybillNo = getBaseUrl() + "/operates-service/pda/task/out/stock/getOutTaskNextOrg";

    // 装车结束
    public static String uploadLoadFinishDispatch = getBaseUrl() + "/transport/intellectPlatform/pda/loadingFinish";

    // 无源件登记
    public static String uploadGoodsUnknownSource = getBaseUrl() + "/operates-service/noHead/regist";

    // 上传调度图片及备注信息
    public static String uploadDispatchTakePic = getBaseUrl() + "/transport/intellectPlatform/pda/uploadImage";

    // 查询调度附加信息
    public static String queryDispatchTakePic = getBaseUrl() + "/transport/intellectPlatform/pda/queryUploadImage";

    // 刷新图片路径
    public static String queryImagePathUrl = getBaseUrl() + "/operates-service/image/refreshFileUrl";

    // 查询托盘搬货信息
    public static String queryTrayMoveStorage = getBaseUrl() + "/operates-service/pda/task/newList";

    // 根据托盘号查询运单信息
    public static String queryTrayWaybillByTrayNo = getBaseUrl() + "/operates-service/scanning/unLoad/tray/upgrade/waybillDetail";

    //根据封车号查询封车使用记录
    public static String queryUseRecordBySealNo = getBaseUrl() + "/transport/intellectPlatform/querySeedCarSealNo";

    /****************************************  综合查询 *******************************************/
    /**
     * 综合查询(旧toB端页面)
     */
    public static String integratedQueryWeb = getMiniAppH5BaseUrl() + "/#/page_operates/pages/comprehensiveQuery/index?dataSource=PDA&authtoken=%s&scanData=%s";
    /**
     * Format template with three %s slots that String.format fills in order: a time value, the
     * auth token, then the scanned data. The time parameter sits in the query before the #, so it
     * travels with the request to the H5 host. authtoken and scanData stay in the fragment, which
     * browsers do not send to the server. integratedQueryWeb above has only the last two slots;
     * passing just two arguments to this template throws MissingFormatArgumentException.
     */
    public static String integratedQueryWebUrl = getMiniAppH5BaseUrl()+"/?time=%s" + "/#/page_operates/pages/comprehensiveQuery/index?dataSource=PDA&authtoken=%s&scanData=%s";
    //查询上级提货网点 /operates-service/site/basic/getSiteSelfPickOrg
    public static String queryPickupOrg = getBaseUrl() + "/operates-service/site/basic/getSiteSelfPickOrg";

    //妥投拦截上报  /operates-service/waybillIntercept/report
    public static String uploadInterceptReport = getBaseUrl() + "/operates-service/waybillIntercept/report";

    //妥投拦截操作  /operates-service/waybillIntercept/action
    public static String uploadInterceptAction = getBaseUrl() + "/operates-service/waybillIntercept/action";
    //查询托盘库存盘点任务列表  /operates-service/pdaTrayInventory/list
    public static String queryTakeStockPlan = getBaseUrl() + "/operates-service/pdaTrayInventory/list";
    //托盘盘点任务创建  /operates-service/pdaTrayInventory/create
    public static String addTakeStockPlan = getBaseUrl() + "/operates-service/pdaTrayInventory/create";
    //查询盘点记录列表  /operates-service/pdaTrayInventory/history
    public static String queryTakeStockRecord = getBaseUrl() + "/operates-service/pdaTrayInventory/history";
    //盘点扫描  /operates-service/pdaTrayInventory/bind
    public static String bindTakeStockRecordScan = getBaseUrl() + "/operates-service/pdaTrayInventory/bind";
    //盘点完结  /operates-service/pdaTrayInventory/finish
    public static String takeStockPlanFinish = getBaseUrl() + "/operates-service/pdaTrayInventory/finish";
    //托盘搬货上传  /operates-service/pdaScanTray/transfer
    public static String uploadTrayMoveStock = getBaseUrl() + "/operates-service/pdaScanTray/transfer";
    //查询运单路由信息 /track-service/service/tracking/track/new/dynamic/query
    public static String queryWaybillDynamicRoute = getBaseUrl() + "/track-service/service/tracking/track/new/dynamic/query";

    /****************************************** 质控 ************************************************/
    /**
     * 查询质控问题种类大类|大类展示(通过code,来源PDA(S))  POST
     */
    public static String queryQualityMistakeTypeClass = getQualityBaseUrl()+"/api/qcms/errorTypeConfig/queryListByLevel";
    /**
     * 根据运单号获取主配件信息 POST
     */
    public static String queryDispatchMainInfo = getBaseUrl()+"/transport/dispatchPlan/queryMainDispatchInfo";
    /**
     * 新增、修改问题反馈(PDA)
     */
    public static String uploadQualityMistake = getQualityBaseUrl()+"/api/qcms/errorManage/saveOrUpdate";
    /**
     * 根据关联单号类型、关联单号（运单/交接班）获取问题列表 POST
     */
    public static String queryQualityMistakeDetails = getQualityBaseUrl()+"/api/qcms/errorManage/queryErrorDetaiByRelateNo";
    /**
     * 查询问题种类小类 POST
     */
    public static String queryWeightVolumeMistakeType = getQualityBaseUrl()+"/api/qcms/dwv/queryList";
    /**
     * 计算结算重量 POST
     */
    public static String querySettlementWeight = getQualityBaseUrl()+"/api/qcms/bill/computeReviewSettWeight";
    /**
     * 计算结算重量信息
     */
    public static String queryComputeReviewSettWeightInfo = getQualityBaseUrl()+"/api/qcms/bill/computeReviewSettWeightInfo";

    /**
     * 质控获取上传图片token
     */
    public static String getQualityUploadImageToken=getBaseUrl()+"/qcms/file/getUploadToken";

    /** 问题件上报、客户申报尺寸 */
    public static String uploadWidgetVolumePubish=getQualityBaseUrl()+"/api/qcms/dwv/declarePubish";

    /** 三维尺寸申报记录 */
    public static String queryWeightVolumeMistakeRecord=getQualityBaseUrl()+"/api/qcms/dwv/listDetailTable";

    /** 妥投拦截判断 */
    public static String queryWaybillInterceptPass=getBaseUrl()+"/operates-service/waybillIntercept/changeList";

    /** 新问题发布|反馈 */
    public static String queryProblemType=getQualityBaseUrl()+"/api/qcms/problem/getProblemOrderConfigList";

    /** 提交问题件|问题反馈 */
    public static String uploadProblemReport=getQualityBaseUrl()+"/api/qcms/problem/problemPublish";

    /** 问题回复| 问题果复 | 单据详情(处理单查询需要) */
    public static String queryProblemReportDetails=getQualityBaseUrl()+"/api/qcms/problem/queryProblemInfo";

    /*********************************** 新冷支干线 **************************************/
    //查询本部所有网点
    public static String queryPdaAllSite = getBaseUrl() + "/transport/common/findOrgBaseInfoPageList";
    // 上传材料查询托盘材料类型
    public static String queryTrayMaterialType = getBaseUrl() + "/operates-service/trayType/list";
    // 扫描物料查询托盘类型信息
    public static String queryMaterialDetails = getBaseUrl() + "/operates-service/scanning/materials/scan";
    // 添加冷媒三无车次查询
    public static String queryAddRefrigerantDetails = getBaseUrl() + "/operates-service/refrigerant/page";
    // 添加冷媒三无车次修改
    public static String uploadRefrigerantRecord = getBaseUrl() + "/operates-service/refrigerant/update";

    /**
     * Quality-control gateway prefix: the environment host plus /qcms-gw-eco. The quality fields
     * append /api/qcms/... to it, so with URL_TYPE 0, uploadQualityMistake becomes URL_TEST_ECO +
     * /qcms-gw-eco/api/qcms/errorManage/saveOrUpdate.
     */
    private static String getQualityBaseUrl(){
        return (URL_TYPE==0?URL_TEST_ECO:URL_OFFICIAL)+"/qcms-gw-eco";
    }

    /**
     * Shared prefix for most endpoints: URL_TEST_ECO when URL_TYPE is 0, URL_OFFICIAL otherwise.
     * It runs once for each string field during class initialization and again on every call of
     * the method-style getters. That is why only the getters see a later change to URL_TYPE.
     */
    private static String getBaseUrl() {
        return (URL_TYPE==0?URL_TEST_ECO:URL_OFFICIAL);
    }

    /**
     * Host of the H5 pages used by the integrated-query templates. It tests URL_TYPE the same way
     * as the other helpers, so any non-zero value selects the official host.
     */
    private static  String getMiniAppH5BaseUrl(){
        return URL_TYPE==0?"http://h5-test.example":"https://h5.example";
    }

    /**
     * Prefix whose test branch uses URL_TEST instead of URL_TEST_ECO. The official branch is the
     * same URL_OFFICIAL that getBaseUrl returns, so the two helpers differ only in test builds.
     */
    private static String getBaseUrlZtoSys() {
        return (URL_TYPE == 0 ?  URL_TEST : URL_OFFICIAL);
    }

    /**
     * Chooses a print host from URL_TYPE alone, without the ingress-tag check that getBasePrintUrl
     * performs.
     */
    private static  String getPrintUrl(){
        return URL_TYPE==0?"http://print-test.example":"https://print.example";
    }

    // 正式环境下按入口标识区分正式与预发打印服务
    private static String getBasePrintUrl() {
        // Test builds always get URL_PRINT_TEST. The ingress tag is consulted only in the official
        // environment.
        if (URL_TYPE == 0) {
            return URL_PRINT_TEST;
        }
        // The tag is read from the application on every call. A tag equal to IngressTagEnum.BASE's
        // value gives URL_PRINT_OFFICIAL with no extra path. Any other tag gives URL_PRE_OFFICIAL
        // plus /print-service, so getPrintCPCL would then return URL_PRE_OFFICIAL +
        // /print-service/bluetooth/PDA/bagPrint.
        return IngressTagEnum.BASE.getValue().equals(PdaApplication.getInstance().getIngressTag())
                ? URL_PRINT_OFFICIAL : URL_PRE_OFFICIAL + "/print-service";
    }


    /**
     * Declared among the methods, but still a static field, so it is evaluated during class
     * initialization in textual order and keeps the URL_TYPE seen at that point.
     */
    public static final String updateTrayDetail = getBaseUrl() + "/operates-service/pdaScanTray/saveTrayDetail";


    /**
     * Picks between the two complete send-message addresses. No host is prepended because each
     * literal already holds the whole address.
     */
    private static String getSendSmsCode(){
        return URL_TYPE==0?testSendSmsCode:officialSendSmsCode;
    }

    // 更新当前版本
    public static String updateCurrentVersion() {
        // Built on each call rather than stored, so it follows the current URL_TYPE. With URL_TYPE
        // 0 the result is URL_TEST_ECO followed by
        // /operates-service/pdaManage/updateCurrentVersion.
        return getBaseUrl() + "/operates-service/pdaManage/updateCurrentVersion";
    }

    /***************************************** 打印 *************************************/
    // 集包打印
    public static String getPrintCPCL() {
        // Goes through getBasePrintUrl, so both the environment and the ingress tag are read again
        // on each call. With URL_TYPE 0 it returns URL_PRINT_TEST + /bluetooth/PDA/bagPrint.
        return getBasePrintUrl() + "/bluetooth/PDA/bagPrint";
    }

    // 查询运单打印数据
    public static String queryPrintWaybill() {
        // Uses the same print-host choice as the other print getters. In production with the BASE
        // tag the result is URL_PRINT_OFFICIAL + /pda/waybill/print/odd.
        return getBasePrintUrl() + "/pda/waybill/print/odd";
    }

    // 上传打印记录
    public static String uploadPrintRecord() {
        // Upload path on the print service. A caller that stores the returned string will not
        // follow a later change of the ingress tag; it has to call the method again.
        return getBasePrintUrl() + "/pda/waybill/print/upload";
    }

    // 查询标签打印数据
    public static String queryPrintLabelCPCL() {
        // Label print data also resolves through getBasePrintUrl, so in production a non-BASE tag
        // sends it to the pre-release gateway under /print-service.
        return getBasePrintUrl() + "/bluetooth/handle/list";
    }

    // 查询派车单打印数据
    public static String queryDispatchCPCL() {
        // Dispatch-sheet print data served by the print host. queryDispatchByNo, by contrast, is a
        // string field on the general gateway under /transport/dispatchPlan.
        return getBasePrintUrl() + "/bluetooth/dispatch/list";
    }

    // 卸车任务子运单扫描上传
    public static String uploadUnloadTaskDispatchTrayHewbScan() {
        // General-gateway endpoint computed per call. Its path ends in batchSubmitV2, while the
        // uploadTaskDispatchTrayHewbScan field on the same tray route ends in batchSubmit.
        return getBaseUrl() + "/operates-service/scanning/unLoad/tray/batchSubmitV2";
    }

    // 扫描查询--运单信息
    public static String queryWaybillInfo() {
        // Computed from getBaseUrl on every call. With URL_TYPE 1, for example, it returns
        // URL_OFFICIAL + /operates-service/ass/pda/queryWaybillInfo.
        return getBaseUrl() + "/operates-service/ass/pda/queryWaybillInfo";
    }

    // 扫描查询--扫描记录
    public static String queryScanRecordList() {
        // Uses the same /operates-service/ass/pda prefix as queryWaybillInfo; both follow the
        // URL_TYPE current when they are called.
        return getBaseUrl() + "/operates-service/ass/pda/queryScanList";
    }

    // 合托提交
    public static String submitMergeTray() {
        // Also under the /operates-service/ass/pda prefix. Each call returns a newly joined
        // string, so comparing two results needs equals, not ==.
        return getBaseUrl() + "/operates-service/ass/pda/collection/tray";
    }

    // 订单转运单前校验
    public static String checkOrderState() {
        // Shares its whole path with orderConvertWaybill except the last segment, before instead
        // of v1. Both are resolved against the current base host.
        return getBaseUrl() + "/waybills/waybill/opt/receivedRefrigerantPackaging/updateWaybill/before";
    }

    // 订单转运单
    public static String orderConvertWaybill() {
        // With URL_TYPE 0 this becomes URL_TEST_ECO +
        // /waybills/waybill/opt/receivedRefrigerantPackaging/updateWaybill/v1.
        return getBaseUrl() + "/waybills/waybill/opt/receivedRefrigerantPackaging/updateWaybill/v1";
    }

    // 查询自提点
    public static String queryPickupPoint() {
        // Pickup-point list under /transport/common, the same service path as the queryPdaAllSite
        // field, but recomputed on every call.
        return getBaseUrl() + "/transport/common/querySelfPickupPoints";
    }

    // 入自提点扫描运单
    public static String queryPickupWaybill() {
        // Scan lookup for the InPickUpPoint route. The path keeps its mixed-case segment exactly
        // as the server path is written here.
        return getBaseUrl() + "/operates-service/scanning/InPickUpPoint/scanEwbNo";
    }

    // 入自提点上传
    public static String submitPickupPointWaybill() {
        // Upload counterpart under the same /operates-service/scanning/InPickUpPoint prefix as
        // queryPickupWaybill.
        return getBaseUrl() + "/operates-service/scanning/InPickUpPoint/upload";
    }

    // 查询调度任务信息
    public static String queryDispatchInfo() {
        // First of three getters under /transport/intellectPlatform/pda, the same prefix used by
        // the unload-task string fields such as getTaskDispatch.
        return getBaseUrl() + "/transport/intellectPlatform/pda/dispatchInfo";
    }

    // 查询调度任务物料信息
    public static String queryDispatchMaterialInfo() {
        // Material information for a dispatch task, under the same intellectPlatform prefix and
        // resolved per call.
        return getBaseUrl() + "/transport/intellectPlatform/pda/materialInfo";
    }

    // 分页查询调度任务运单
    public static String queryDispatchWaybill() {
        // Paged waybill query. Its path ends in waybillInfoPage, whereas the
        // getTaskDispatchWaybill field uses waybillInfo on the same prefix.
        return getBaseUrl() + "/transport/intellectPlatform/pda/waybillInfoPage";
    }

    // 装车任务物料
    public static String queryLoadDispatchMaterials() {
        // First of four getters under /operates-service/pdaScanTray/realTimeEnTruck, the prefix
        // also used by the queryLoadTaskDispatchWaybill field.
        return getBaseUrl() + "/operates-service/pdaScanTray/realTimeEnTruck/materials";
    }

    // 装车任务扫描记录分页
    public static String queryLoadDispatchWaybillPage() {
        // Paged scan records. The path nests scanRecords/page below the realTimeEnTruck prefix.
        return getBaseUrl() + "/operates-service/pdaScanTray/realTimeEnTruck/scanRecords/page";
    }

    // 装车任务托盘记录列表
    public static String queryRealTimeEnTruckTrayRecordsList() {
        // Tray records as a list, at trayRecords/list.
        return getBaseUrl() + "/operates-service/pdaScanTray/realTimeEnTruck/trayRecords/list";
    }

    // 装车任务托盘记录分页
    public static String queryRealTimeEnTruckTrayRecordsPage() {
        // The path ends in a single TrayRecordPage segment rather than trayRecords/page, so it
        // cannot be derived from the list path by swapping the last word.
        return getBaseUrl() + "/operates-service/pdaScanTray/realTimeEnTruck/TrayRecordPage";
    }

    //查询任务下子运单装载中转次（千城千派）
    public static final String queryRouteIntersection = getBaseUrl() + "/operates-service/pdaScanTray/getRouteIntersection";
    //生航材料批量合并
    public static final String trayMergeBatch = getBaseUrl() + "/operates-service/pdaScanTray/batchMerge";
    //子运单扫描（托盘信息）
    public static final String uploadTrayScanSubWaybill = getBaseUrl() + "/operates-service/pdaScanTray/uploadTrayHewb";
    // 包裹列表查询
    public static final String queryParcelList = getBaseUrl() + "/operates-service/pdaScanTray/queryPackageList";

    //根据签收码验证运单信息
    public static final String signCodeVerification = getBaseUrl() + "/waybills/waybill/search/signCodeVerification";

    // 发送签收验证码
    public static final String sendSignCode = getBaseUrl() + "/waybills/api/waybill/common/sendSelfPickupSMS";

    //创建物料
    public static final String createMaterial = getBaseUrl() + "/operates-service/tray/material/temp/create";
    //装车任务撤销千城千派用
    public static final String uploadLoadTaskRepealBindTray = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/batchRevokeCollection";
    //装车撤销查询对应暂存物料
    public static final String queryLoadTaskRepealBindTrayMoveIn = getBaseUrl() + "/operates-service/scanning/realTime/enTruck/getRevokeUnStockTrayList";

    // PDA收件扫描（from_separate）
    public static final String uploadReceiveScan = getBaseUrl() + "/operates-service/scanning/receive/jxb/uploadReceiveScan";
    // 更新订单异常信息
    public static final String updateRecordOrderErrorMsg = getBaseUrl() + "/order/jxb/order/updateRecordOrderErrorMsg";

    // 查询未卸车子运单
    public static final String queryMissScanRecord = getBaseUrl() + "/transport/intellectPlatform/pda/noUnloadSubWaybill";

    // 查询扫描调度任务所属操作区域
    public static final String queryTaskDispatchPlanSite = getBaseUrl() + "/transport/intellectPlatform/pda/getDispatchNextOrgInfo";



    /***************************************** 支干线冷运四期新增 *************************************/
    /**
     * 装车制作包装
     */
    public static String queryMaterialWaybill() {
        // First of five getters under /operates-service/box/package. Each joins getBaseUrl with a
        // fixed last segment on every call, here getMaterial.
        return getBaseUrl()+"/operates-service/box/package/getMaterial";
    }
    /**
     * 查询包装记录
     */
    public static  String queryRepackageRecord() {
        // Paged package records, at pageQuery under the same box/package prefix.
        return getBaseUrl()+"/operates-service/box/package/pageQuery";
    }

    /**
     * 包装绑定
     */
    public static String bindRepackage() {
        // Binding a package uses the add segment; with URL_TYPE 0 that is URL_TEST_ECO +
        // /operates-service/box/package/add.
        return getBaseUrl()+"/operates-service/box/package/add";
    }

    /**
     * 根据运单号|包装号取消包装
     */
    public static String unBindRepackage() {
        // Cancel-package endpoint, at the unpackage segment.
        return getBaseUrl()+ "/operates-service/box/package/unpackage";
    }

    /**
     * 再次完成包装绑定
     */
    public static String retryBindRepackage() {
        // Repeat-completion endpoint, whose last segment is rest. Like the other getters it
        // follows the URL_TYPE current at call time.
        return getBaseUrl() + "/operates-service/box/package/rest";
    }
}
