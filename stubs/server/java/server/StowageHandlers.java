package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static server.State.empty;
import static server.State.str;
import static server.State.strings;

/**
 * Stowage: real-time load and unload, seal and depart, seal check (PreStowagePlanActivity,
 * RealLoadPersonnelPictureActivity, RealLoadScanActivity, TaskEndScanTakePicActivity, SealTaskActivity,
 * SealSendLoadScanActivity, RealUnloadTaskActivity, RealUnloadPersonnelPictureActivity,
 * RealUnloadScanDispatchBatchActivity, SearCollateActivity, SealCheckUnloadScanActivity).
 *
 * State: "dispatchPlans" {dispatchNo, licensePlate, lineName, startOrgCode, endOrgCode, taskStatus, waybills
 * (pre-stowed), scans (sub-waybills loaded at the start org), unloaded (sub-waybills unloaded at the end org),
 * sealNoList, operateManList, ...}, "orgStocks" {orgCode: [waybillNo]}, "bags" {bagNo, bagStatus 0 待集包 1 集包中 2 集包完成
 * 3 已拆包, createdOrgCode, hewbNos, ...} and "intercepts" {waybillNo, reason, status}.
 * taskStatus: 20 待装车, 25 装车中, 30 装车完结, 35 封签发车, 40 司机发车, 45 司机到车, 50 封签到车, 55 卸车中, 60 卸车完结.
 */
final class StowageHandlers {

    private static final String PREPARE = "20";
    private static final String LOADING = "25";
    private static final String LOAD_FINISH = "30";
    private static final String SEAL_START = "35";
    private static final String DRIVER_START = "40";
    private static final String DRIVER_ARRIVE = "45";
    private static final String SEAL_ARRIVE = "50";
    private static final String UNLOADING = "55";
    private static final String UNLOAD_FINISH = "60";

    private StowageHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(Router.ECO, "/transport/dispatchPlan/queryPdaDispatchInfo", req -> queryLoadPlans(s, req));
        r.auth(Router.ECO, "/transport/pdaTransportOperate/queryPdaDispatchInfo", req -> queryArrivingPlans(s, req));
        r.auth(Router.ECO, "/transport/dispatchPlan/queryPdaDispatchInfoByDispatchNo", req -> plansByNumber(s, req));
        r.auth(Router.ECO, "/transport/file/pdaUploadFile", req -> uploadFile(s, req));
        r.auth(Router.ECO, "/transport/dispatchPlan/updatePdaLoadingAndUnloadingMan", req -> changeStevedores(s, req));
        r.auth(Router.ECO, "/transport/intellectPlatform/querySeedCarSealNo", req -> sealUsed(s, req));
        r.auth(Router.ECO, "/transport/dispatchPlan/pdaSealCheck", req -> sealCheck(s, req));
        r.auth(Router.ECO, "/operates-service/operatesTransport/dispatchPlan/queryPdaPreStowageWaybill", req -> loadWaybills(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/enTruck/pda/get/orgStock", req -> stockWaybill(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanBag/queryBagNoInHewbNoByHewbNo", req -> bagOfSubWaybill(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanBag/queryBagNoByHewbNo", req -> bagOfSubWaybill(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanBag/queryBagInWaybillNoListByBagNo", req -> bag(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/enTruck/submit", req -> loadScan(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/enTruck/batchSubmit", req -> loadBag(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/enTruck/batchRevokeBySubEwbList", req -> revokeLoad(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/enTruck/batchRevoke", req -> revokeLoadFromBag(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/enTruck/omitScanQuery", req -> missedLoad(s, req));
        r.auth(Router.ECO, "/operates-service/waybillIntercept/action", req -> interceptAction(s, req));
        r.auth(Router.ECO, "/transport/dispatchPlan/queryPdaPreStowageWaybill", req -> unloadWaybills(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/unLoad/tray/getEwbInfoAndPreviousOrgCode", req -> previousStation(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/unLoad/submit", req -> unloadScan(s, req));
        r.auth(Router.ECO, "/operates-service/bag/create", req -> createBag(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanBag/finishSetPackage", req -> finishBag(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/unLoad/new/batchRevokeBySubEwbList", req -> revokeUnload(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanBag/queryBagInfoByBagNo", req -> bag(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/record/checkBagScan", req -> bagUnloaded(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/unLoad/new/batchSubmit", req -> unloadBag(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/unLoad/new/batchRevoke", req -> revokeUnloadBag(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanBag/finishUnpacked", req -> unpackBag(s, req));
    }

    // ---- dispatch plan queries ----

    /** PreStowageDispatchReq {searchStr, startOrgCode, endOrgCode, businessType} for loading and sealing at the start org. */
    private static JsonElement queryLoadPlans(State s, Request req) {
        String business = req.str("businessType");
        boolean seal = "SEAL_SEND_SCAN".equals(business);
        if (!seal && !"REAL_LOAD_SCAN".equals(business)) {
            return Reply.fail(String.format("业务类型%s不支持", business));
        }
        String orgCode = empty(req.str("startOrgCode")) ? str(req.session, "orgCode") : req.str("startOrgCode");
        String searchStr = req.str("searchStr");
        JsonObject byNo = empty(searchStr) ? null : s.find("dispatchPlans", "dispatchNo", searchStr.trim());
        if (byNo != null) {
            if (!orgCode.equals(str(byNo, "startOrgCode"))) {
                return Reply.fail(String.format("调度单%s不是%s发出的车次", searchStr, orgName(s, orgCode)));
            }
            String refusal = seal ? sealRefusal(byNo) : loadRefusal(byNo);
            if (refusal != null) {
                return Reply.fail(refusal);
            }
        } else if (!empty(searchStr) && searchStr.trim().length() > 7) {
            return Reply.fail(String.format("调度单%s不存在", searchStr.trim()));
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (!orgCode.equals(str(plan, "startOrgCode")) || !matches(plan, searchStr)
                    || (!empty(req.str("endOrgCode")) && !req.str("endOrgCode").equals(str(plan, "endOrgCode")))
                    || (seal ? sealRefusal(plan) : loadRefusal(plan)) != null) {
                continue;
            }
            result.add(planInfo(s, plan, str(plan, "endOrgCode")));
        }
        return Reply.ok(result);
    }

    private static String loadRefusal(JsonObject plan) {
        String status = str(plan, "taskStatus");
        if (PREPARE.equals(status) || LOADING.equals(status)) {
            return null;
        }
        if (LOAD_FINISH.equals(status)) {
            return String.format("调度单%s已装车完成，不可再装车", str(plan, "dispatchNo"));
        }
        return String.format("调度单%s已发车，不可再装车", str(plan, "dispatchNo"));
    }

    private static String sealRefusal(JsonObject plan) {
        String status = str(plan, "taskStatus");
        if (LOADING.equals(status) || LOAD_FINISH.equals(status)) {
            return null;
        }
        if (PREPARE.equals(status)) {
            return String.format("调度单%s未装车，不可封签发车", str(plan, "dispatchNo"));
        }
        return String.format("调度单%s已发车，不可重复封签", str(plan, "dispatchNo"));
    }

    /**
     * The same request for unloading and seal check at the end org: a dispatch number brings every plan of
     * its car that comes to this org, a plate every plan of that plate.
     */
    private static JsonElement queryArrivingPlans(State s, Request req) {
        String business = req.str("businessType");
        boolean check = "SEAL_CHECK_SCAN".equals(business);
        if (!check && !"REAL_UNLOAD_SCAN".equals(business)) {
            return Reply.fail(String.format("业务类型%s不支持", business));
        }
        String orgCode = empty(req.str("endOrgCode")) ? str(req.session, "orgCode") : req.str("endOrgCode");
        String searchStr = empty(req.str("searchStr")) ? null : req.str("searchStr").trim();
        String plate = searchStr;
        if (searchStr != null && searchStr.length() > 7) {
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", searchStr);
            if (plan == null) {
                return Reply.fail(String.format("调度单%s不存在", searchStr));
            }
            if (!orgCode.equals(str(plan, "endOrgCode"))) {
                return Reply.fail(String.format("调度单%s不是到达%s的车次", searchStr, orgName(s, orgCode)));
            }
            String refusal = check ? checkRefusal(plan) : unloadRefusal(plan);
            if (refusal != null) {
                return Reply.fail(refusal);
            }
            plate = str(plan, "licensePlate");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (!orgCode.equals(str(plan, "endOrgCode")) || (plate != null && !plate.equals(str(plan, "licensePlate")))
                    || (!empty(req.str("startOrgCode")) && !req.str("startOrgCode").equals(str(plan, "startOrgCode")))
                    || (check ? checkRefusal(plan) : unloadRefusal(plan)) != null) {
                continue;
            }
            result.add(planInfo(s, plan, str(plan, "startOrgCode")));
        }
        return Reply.ok(result);
    }

    private static String unloadRefusal(JsonObject plan) {
        int status = Integer.parseInt(str(plan, "taskStatus"));
        if (status < Integer.parseInt(SEAL_START)) {
            return String.format("调度单%s未发车，不可卸车", str(plan, "dispatchNo"));
        }
        if (UNLOAD_FINISH.equals(str(plan, "taskStatus"))) {
            return String.format("调度单%s已卸车完成", str(plan, "dispatchNo"));
        }
        return null;
    }

    private static String checkRefusal(JsonObject plan) {
        String status = str(plan, "taskStatus");
        if (SEAL_START.equals(status) || DRIVER_START.equals(status) || DRIVER_ARRIVE.equals(status)) {
            return null;
        }
        if (Integer.parseInt(status) < Integer.parseInt(SEAL_START)) {
            return String.format("调度单%s未发车，不可封签核对", str(plan, "dispatchNo"));
        }
        return String.format("调度单%s已封签核对", str(plan, "dispatchNo"));
    }

    /** DispatchPlanReq {currentOrgCode, dispatchNos} -> the plans with these numbers, as seen from that org. */
    private static JsonElement plansByNumber(State s, Request req) {
        String orgCode = empty(req.str("currentOrgCode")) ? str(req.session, "orgCode") : req.str("currentOrgCode");
        JsonArray result = new JsonArray();
        for (String no : strings(req.body(), "dispatchNos")) {
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", no);
            if (plan == null) {
                continue;
            }
            boolean atStart = orgCode.equals(str(plan, "startOrgCode"));
            JsonObject info = planInfo(s, plan, str(plan, atStart ? "endOrgCode" : "startOrgCode"));
            for (String end : new String[]{"startOrgCode", "endOrgCode"}) {
                info.addProperty(end, str(plan, end));
                info.addProperty(end.replace("Code", "Name"), orgName(s, str(plan, end)));
            }
            JsonArray sites = new JsonArray();
            sites.add(site(s, str(plan, atStart ? "endOrgCode" : "startOrgCode")));
            info.add("frontNextOrgList", sites);
            result.add(info);
        }
        return Reply.ok(result);
    }

    private static boolean matches(JsonObject plan, String searchStr) {
        if (empty(searchStr)) {
            return true;
        }
        String key = searchStr.trim();
        return key.equals(str(plan, "dispatchNo")) || key.equals(str(plan, "licensePlate"));
    }

    /** DispatchInfoModel of a plan; frontNextOrg is the other end of the trip seen from the asking org. */
    private static JsonObject planInfo(State s, JsonObject plan, String otherOrg) {
        JsonObject info = new JsonObject();
        for (String field : new String[]{"dispatchNo", "licensePlate", "lineName", "taskStatus", "source", "planStartTime", "balconyNo"}) {
            info.addProperty(field, str(plan, field));
        }
        info.add("planWeight", plan.get("planWeight"));
        info.add("planVolume", plan.get("planVolume"));
        info.add("sealNoList", plan.getAsJsonArray("sealNoList").deepCopy());
        info.addProperty("preStowageFlag", plan.getAsJsonArray("waybills").size() > 0);
        JsonArray scans = plan.getAsJsonArray("scans");
        Set<String> waybills = new LinkedHashSet<>();
        for (JsonElement e : scans) {
            waybills.add(waybillNoOf(e.getAsString()));
        }
        info.addProperty("totalPiece", scans.size());
        info.addProperty("totalNum", waybills.size());
        info.addProperty("frontNextOrgCode", otherOrg);
        info.addProperty("frontNextOrgName", orgName(s, otherOrg));
        return info;
    }

    // ---- files and seals ----

    /**
     * DispatchFileUpload: one request for every step that leaves photos on a plan; the businessType says the
     * step, and each step moves the plans on from the status it needs.
     */
    private static JsonElement uploadFile(State s, Request req) {
        JsonObject body = req.body();
        String business = req.str("businessType");
        String orgCode = req.str("operateNodeCode");
        List<JsonObject> plans = new ArrayList<>();
        for (String no : (req.str("dispatchNo") == null ? "" : req.str("dispatchNo")).split(",")) {
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", no.trim());
            if (plan == null) {
                return Reply.fail(String.format("调度单%s不存在", no));
            }
            plans.add(plan);
        }
        for (String list : new String[]{"carrPrecoldTempUrlList", "emptyCarrUrlList", "carrCargoUrlList", "cargoTempUrlList", "carrTempUrlList", "sealUrlList", "tempPlateUrlList"}) {
            for (String file : strings(body, list)) {
                // A photo counts as uploaded only when its name is a key of State's in-memory file
                // map, so names stored before the last load() are refused.
                if (s.file(file) == null) {
                    return Reply.fail(String.format("图片%s不存在，请重新上传", file));
                }
            }
        }
        String from;
        String to;
        boolean atStart = true;
        if ("REAL_LOAD_SCAN".equals(business)) {
            from = PREPARE + "," + LOADING;
            to = LOADING;
        } else if ("REAL_LOAD_FINISH".equals(business)) {
            from = LOADING;
            to = LOAD_FINISH;
        } else if ("SEAL_SEND_SCAN".equals(business)) {
            from = LOADING + "," + LOAD_FINISH;
            to = SEAL_START;
        } else if ("REAL_UNLOAD_SCAN".equals(business)) {
            from = SEAL_ARRIVE + "," + UNLOADING;
            to = UNLOADING;
            atStart = false;
        } else if ("REAL_UNLOAD_FINISH".equals(business)) {
            from = UNLOADING;
            to = UNLOAD_FINISH;
            atStart = false;
        } else {
            return Reply.fail(String.format("业务类型%s不支持", business));
        }
        // an offline plan's platform, loaders and photos come after its batch upload, which moved the status on
        boolean offline = body.has("offLine") && body.get("offLine").getAsBoolean();
        List<String> seals = strings(body, "sealList");
        for (JsonObject plan : plans) {
            String no = str(plan, "dispatchNo");
            if (!str(plan, atStart ? "startOrgCode" : "endOrgCode").equals(orgCode)) {
                return Reply.fail(String.format("调度单%s不属于%s", no, orgName(s, orgCode)));
            }
            if (!offline && !("," + from + ",").contains("," + str(plan, "taskStatus") + ",")) {
                return Reply.fail(String.format("调度单%s当前状态为%s，不可操作", no, statusName(str(plan, "taskStatus"))));
            }
            if ("REAL_LOAD_FINISH".equals(business) && plan.getAsJsonArray("scans").size() == 0) {
                return Reply.fail(String.format("调度单%s未装车扫描，不可装车完成", no));
            }
            if ("SEAL_SEND_SCAN".equals(business)) {
                if (seals.isEmpty() && !"4".equals(str(plan, "source"))) {
                    return Reply.fail("请扫描封签号");
                }
                for (String seal : seals) {
                    JsonObject user = planWithSeal(s, seal);
                    if (user != null && user != plan) {
                        return Reply.fail(String.format("封签%s已被调度单%s使用", seal, str(user, "dispatchNo")));
                    }
                }
            }
        }
        for (JsonObject plan : plans) {
            if (!offline) {
                plan.addProperty("taskStatus", to);
            }
            if ("SEAL_SEND_SCAN".equals(business)) {
                plan.add("sealNoList", body.getAsJsonArray("sealList").deepCopy());
            }
            if (body.has("platform") && !body.get("platform").isJsonNull()) {
                plan.addProperty("balconyNo", req.str("platform"));
            }
            if (body.has("operateManList") && body.get("operateManList").isJsonArray()) {
                plan.add("operateManList", body.getAsJsonArray("operateManList").deepCopy());
            }
            JsonArray records = plan.has("fileRecords") ? plan.getAsJsonArray("fileRecords") : new JsonArray();
            JsonObject record = body.deepCopy();
            record.addProperty("createTime", State.now());
            records.add(record);
            plan.add("fileRecords", records);
        }
        return Reply.ok(null);
    }

    /**
     * DispatchChangeStevedoresReq {currentOrgCode, dispatchNo "a,b", businessType, loadingAndUnloadingManList
     * ["mobile-name"]}: the stevedores of plans being loaded here or unloaded here.
     */
    private static JsonElement changeStevedores(State s, Request req) {
        boolean load = "REAL_LOAD_SCAN".equals(req.str("businessType"));
        List<String> men = strings(req.body(), "loadingAndUnloadingManList");
        if (men.isEmpty()) {
            return Reply.fail("装卸员工不能为空");
        }
        List<JsonObject> plans = new ArrayList<>();
        for (String no : (req.str("dispatchNo") == null ? "" : req.str("dispatchNo")).split(",")) {
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", no.trim());
            if (plan == null) {
                return Reply.fail(String.format("调度单%s不存在", no));
            }
            if (!str(plan, load ? "startOrgCode" : "endOrgCode").equals(req.str("currentOrgCode"))
                    || !(load ? LOADING : UNLOADING).equals(str(plan, "taskStatus"))) {
                return Reply.fail(String.format("调度单%s当前状态为%s，不可更改装卸工", no, statusName(str(plan, "taskStatus"))));
            }
            plans.add(plan);
        }
        for (JsonObject plan : plans) {
            plan.add("operateManList", req.body().getAsJsonArray("loadingAndUnloadingManList").deepCopy());
        }
        return Reply.ok(null);
    }

    /** {sealNo} -> true when a dispatch plan already carries this seal. */
    private static JsonElement sealUsed(State s, Request req) {
        String sealNo = req.str("sealNo");
        if (empty(sealNo)) {
            return Reply.fail("封签号不能为空");
        }
        return Reply.ok(new JsonPrimitive(planWithSeal(s, sealNo.trim()) != null));
    }

    private static JsonObject planWithSeal(State s, String sealNo) {
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (plan.getAsJsonArray("sealNoList").contains(new JsonPrimitive(sealNo))) {
                return plan;
            }
        }
        return null;
    }

    /** SealCheckFileUpload {dispatchNo "a,b", currentOrgCode, remark, sealList [{sealNo, resultEnum}], pictureUrlList}. */
    private static JsonElement sealCheck(State s, Request req) {
        JsonObject body = req.body();
        String orgCode = req.str("currentOrgCode");
        List<JsonObject> plans = new ArrayList<>();
        for (String no : (req.str("dispatchNo") == null ? "" : req.str("dispatchNo")).split(",")) {
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", no.trim());
            if (plan == null) {
                return Reply.fail(String.format("调度单%s不存在", no));
            }
            if (!str(plan, "endOrgCode").equals(orgCode)) {
                return Reply.fail(String.format("调度单%s不是到达%s的车次", no, orgName(s, orgCode)));
            }
            String refusal = checkRefusal(plan);
            if (refusal != null) {
                return Reply.fail(refusal);
            }
            plans.add(plan);
        }
        for (String file : strings(body, "pictureUrlList")) {
            if (s.file(file) == null) {
                return Reply.fail(String.format("图片%s不存在，请重新上传", file));
            }
        }
        JsonArray checked = body.has("sealList") && body.get("sealList").isJsonArray() ? body.getAsJsonArray("sealList") : new JsonArray();
        for (JsonObject plan : plans) {
            plan.addProperty("taskStatus", SEAL_ARRIVE);
            plan.add("sealCheckList", checked.deepCopy());
            plan.addProperty("sealCheckRemark", req.str("remark"));
        }
        return Reply.ok(null);
    }

    // ---- loading ----

    /** DispatchReq {dispatchNo, currentOrgCode} -> DispatchPlanModel of a plan in loading. */
    private static JsonElement loadWaybills(State s, Request req) {
        JsonObject plan = s.find("dispatchPlans", "dispatchNo", req.str("dispatchNo"));
        if (plan == null) {
            return Reply.fail(String.format("调度单%s不存在", req.str("dispatchNo")));
        }
        String orgCode = req.str("currentOrgCode");
        if (!LOADING.equals(str(plan, "taskStatus"))) {
            return Reply.fail(String.format("调度单%s当前状态为%s，不可装车", str(plan, "dispatchNo"), statusName(str(plan, "taskStatus"))));
        }
        Set<String> waybillNos = new LinkedHashSet<>();
        for (JsonElement e : plan.getAsJsonArray("waybills")) {
            waybillNos.add(e.getAsString());
        }
        for (JsonElement e : plan.getAsJsonArray("scans")) {
            waybillNos.add(waybillNoOf(e.getAsString()));
        }
        JsonArray tasks = new JsonArray();
        for (String waybillNo : waybillNos) {
            JsonObject waybill = s.find("waybills", "waybillNo", waybillNo);
            if (waybill != null) {
                tasks.add(waybillModel(s, waybill, orgCode, null, plan.getAsJsonArray("scans"), null));
            }
        }
        JsonObject result = new JsonObject();
        JsonArray next = new JsonArray();
        next.add(site(s, str(plan, "endOrgCode")));
        result.add("frontNextOrgList", next);
        result.add("twoLevelSiteOrgList", new JsonArray());
        result.add("waybillTaskList", tasks);
        JsonObject car = new JsonObject();
        car.add("ratedWeight", plan.get("ratedWeight"));
        car.add("ratedVolume", plan.get("ratedVolume"));
        result.add("carInfo", car);
        result.add("loadingAndUnloadingManList", plan.getAsJsonArray("operateManList").deepCopy());
        return Reply.ok(result);
    }

    /** OnlineWaybillStockReq {waybillNo (sub-waybill or return bill), orgCode} -> WaybillModel when in this org's stock. */
    private static JsonElement stockWaybill(State s, Request req) {
        String scanNo = req.str("waybillNo");
        String orgCode = empty(req.str("orgCode")) ? str(req.session, "orgCode") : req.str("orgCode");
        JsonObject waybill = s.find("waybills", "waybillNo", waybillNoOf(scanNo));
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", waybillNoOf(scanNo)));
        }
        if (!isReturnBill(scanNo) && !scanNo.equals(str(waybill, "waybillNo")) && !subWaybills(waybill).contains(scanNo)) {
            return Reply.fail(String.format("子单%s不存在", scanNo));
        }
        if (!inStock(s, orgCode, str(waybill, "waybillNo"))) {
            return Reply.fail(String.format("运单%s不在%s库存中", str(waybill, "waybillNo"), orgName(s, orgCode)));
        }
        return Reply.ok(waybillModel(s, waybill, orgCode, null, null, null));
    }

    /** BagReq {hewbNo} -> PacketBagModel of the bag holding this sub-waybill, or null. */
    private static JsonElement bagOfSubWaybill(State s, Request req) {
        String hewbNo = req.str("hewbNo");
        for (JsonElement e : s.list("bags")) {
            JsonObject bag = e.getAsJsonObject();
            if (bag.getAsJsonArray("hewbNos").contains(new JsonPrimitive(hewbNo == null ? "" : hewbNo))) {
                return Reply.ok(bag.deepCopy());
            }
        }
        return Reply.ok(null);
    }

    /** BagReq {bagNo} -> PacketBagModel with its sub-waybills, or null when there is no such bag. */
    private static JsonElement bag(State s, Request req) {
        JsonObject bag = s.find("bags", "bagNo", req.str("bagNo"));
        return Reply.ok(bag == null ? null : bag.deepCopy());
    }

    /** DispatchScanReq {dispatchNo, bagNo, subWaybillNoList, ...}: a finished bag loaded whole; -> its waybills. */
    private static JsonElement loadBag(State s, Request req) {
        JsonObject plan = s.find("dispatchPlans", "dispatchNo", req.str("dispatchNo"));
        if (plan == null) {
            return Reply.fail(String.format("调度单%s不存在", req.str("dispatchNo")));
        }
        if (!LOADING.equals(str(plan, "taskStatus"))) {
            return Reply.fail(String.format("调度单%s当前状态为%s，不可装车", str(plan, "dispatchNo"), statusName(str(plan, "taskStatus"))));
        }
        JsonObject bag = s.find("bags", "bagNo", req.str("bagNo"));
        if (bag == null) {
            return Reply.fail(String.format("包号%s不存在", req.str("bagNo")));
        }
        if (State.num(bag, "bagStatus", -1) != 2) {
            return Reply.fail(String.format("包号%s未集包完成，不可装车", req.str("bagNo")));
        }
        String orgCode = str(plan, "startOrgCode");
        JsonArray waybills = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (String sub : strings(bag, "hewbNos")) {
            JsonObject waybill = s.find("waybills", "waybillNo", waybillNoOf(sub));
            if (waybill == null || !inStock(s, orgCode, str(waybill, "waybillNo"))) {
                return Reply.fail(String.format("包内子单%s不在%s库存中", sub, orgName(s, orgCode)));
            }
            for (JsonElement e : s.list("dispatchPlans")) {
                JsonObject other = e.getAsJsonObject();
                if (orgCode.equals(str(other, "startOrgCode")) && other.getAsJsonArray("scans").contains(new JsonPrimitive(sub))) {
                    return Reply.fail(String.format("包内子单%s已装入调度单%s，请勿重复装车", sub, str(other, "dispatchNo")));
                }
            }
            if (seen.add(str(waybill, "waybillNo"))) {
                waybills.add(waybillModel(s, waybill, orgCode, null, null, null));
            }
        }
        for (String sub : strings(bag, "hewbNos")) {
            plan.getAsJsonArray("scans").add(sub);
        }
        bag.addProperty("dispatchNo", str(plan, "dispatchNo"));
        return Reply.ok(waybills);
    }

    /** DispatchScanReq of one loaded sub-waybill or return bill. */
    private static JsonElement loadScan(State s, Request req) {
        JsonObject plan = s.find("dispatchPlans", "dispatchNo", req.str("dispatchNo"));
        if (plan == null) {
            return Reply.fail(String.format("调度单%s不存在", req.str("dispatchNo")));
        }
        if (!LOADING.equals(str(plan, "taskStatus"))) {
            return Reply.fail(String.format("调度单%s当前状态为%s，不可装车", str(plan, "dispatchNo"), statusName(str(plan, "taskStatus"))));
        }
        String ewbNo = req.str("ewbNo");
        JsonObject waybill = s.find("waybills", "waybillNo", waybillNoOf(ewbNo));
        if (waybill == null || (!isReturnBill(ewbNo) && !subWaybills(waybill).contains(ewbNo))) {
            return Reply.fail(String.format("子单%s不存在", ewbNo));
        }
        if (!inStock(s, str(plan, "startOrgCode"), str(waybill, "waybillNo"))) {
            return Reply.fail(String.format("运单%s不在%s库存中", str(waybill, "waybillNo"), orgName(s, str(plan, "startOrgCode"))));
        }
        JsonObject intercept = intercept(s, str(waybill, "waybillNo"));
        if (intercept != null) {
            return Reply.fail(String.format("运单%s已被拦截（%s），不可装车", str(waybill, "waybillNo"), str(intercept, "reason")));
        }
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject other = e.getAsJsonObject();
            if (str(plan, "startOrgCode").equals(str(other, "startOrgCode"))
                    && other.getAsJsonArray("scans").contains(new JsonPrimitive(ewbNo))) {
                return Reply.fail(String.format("子单%s已装入调度单%s，请勿重复装车", ewbNo, str(other, "dispatchNo")));
            }
        }
        plan.getAsJsonArray("scans").add(ewbNo);
        return Reply.ok(null);
    }

    /** RepealScanBatchReq {dispatchNo, realTimeEnTruckSubList [{subWaybillNo}]}: takes loaded sub-waybills off the plan. */
    private static JsonElement revokeLoad(State s, Request req) {
        JsonObject plan = s.find("dispatchPlans", "dispatchNo", req.str("dispatchNo"));
        if (plan == null) {
            return Reply.fail(String.format("调度单%s不存在", req.str("dispatchNo")));
        }
        if (!LOADING.equals(str(plan, "taskStatus"))) {
            return Reply.fail(String.format("调度单%s当前状态为%s，不可撤销装车", str(plan, "dispatchNo"), statusName(str(plan, "taskStatus"))));
        }
        List<JsonPrimitive> subs = new ArrayList<>();
        for (JsonObject item : objects(req.body(), "realTimeEnTruckSubList")) {
            JsonPrimitive sub = new JsonPrimitive(String.valueOf(str(item, "subWaybillNo")));
            if (!plan.getAsJsonArray("scans").contains(sub)) {
                return Reply.fail(String.format("子单%s未装入调度单%s，无法撤销", sub.getAsString(), str(plan, "dispatchNo")));
            }
            subs.add(sub);
        }
        if (subs.isEmpty()) {
            return Reply.fail("撤销子单不能为空");
        }
        for (JsonPrimitive sub : subs) {
            plan.getAsJsonArray("scans").remove(sub);
        }
        return Reply.ok(null);
    }

    /**
     * DispatchScanReq {dispatchNo, bagNo, subWaybillNoList, revoked}: sub-waybills of a loaded bag taken off the
     * plan and out of the bag.
     */
    private static JsonElement revokeLoadFromBag(State s, Request req) {
        JsonObject plan = s.find("dispatchPlans", "dispatchNo", req.str("dispatchNo"));
        if (plan == null) {
            return Reply.fail(String.format("调度单%s不存在", req.str("dispatchNo")));
        }
        if (!LOADING.equals(str(plan, "taskStatus"))) {
            return Reply.fail(String.format("调度单%s当前状态为%s，不可剔除", str(plan, "dispatchNo"), statusName(str(plan, "taskStatus"))));
        }
        JsonObject bag = s.find("bags", "bagNo", req.str("bagNo"));
        if (bag == null) {
            return Reply.fail(String.format("包号%s不存在", req.str("bagNo")));
        }
        List<String> subs = strings(req.body(), "subWaybillNoList");
        if (subs.isEmpty()) {
            return Reply.fail("剔除子单不能为空");
        }
        for (String sub : subs) {
            if (!bag.getAsJsonArray("hewbNos").contains(new JsonPrimitive(sub))) {
                return Reply.fail(String.format("子单%s不在包号%s内", sub, str(bag, "bagNo")));
            }
            if (!plan.getAsJsonArray("scans").contains(new JsonPrimitive(sub))) {
                return Reply.fail(String.format("子单%s未装入调度单%s，无法剔除", sub, str(plan, "dispatchNo")));
            }
        }
        for (String sub : subs) {
            plan.getAsJsonArray("scans").remove(new JsonPrimitive(sub));
            bag.getAsJsonArray("hewbNos").remove(new JsonPrimitive(sub));
        }
        return Reply.ok(null);
    }

    /** The intercept of a waybill not yet released ("intercepts" {waybillNo, reason, status, actions}), or null. */
    private static JsonObject intercept(State s, String waybillNo) {
        for (JsonObject row : s.where("intercepts", "waybillNo", waybillNo)) {
            if (!"RELEASED".equals(str(row, "status"))) {
                return row;
            }
        }
        return null;
    }

    /** InterceptReport {waybillNo, orgCode, creator, action}: the org reports it holds an intercepted waybill. */
    private static JsonElement interceptAction(State s, Request req) {
        JsonObject intercept = intercept(s, req.str("waybillNo"));
        if (intercept == null) {
            return Reply.fail(String.format("运单%s无拦截记录", req.str("waybillNo")));
        }
        JsonObject action = new JsonObject();
        action.addProperty("orgCode", req.str("orgCode"));
        action.addProperty("creator", req.str("creator"));
        action.addProperty("action", req.str("action"));
        action.addProperty("createTime", State.now());
        intercept.getAsJsonArray("actions").add(action);
        intercept.addProperty("status", req.str("action"));
        return Reply.ok(null);
    }

    /** QueryMissReq {hewbNo, currentOrgCode, dispatchNo} -> sub-waybills of that waybill in stock here but not on the plan. */
    private static JsonElement missedLoad(State s, Request req) {
        JsonObject plan = s.find("dispatchPlans", "dispatchNo", req.str("dispatchNo"));
        JsonObject waybill = s.find("waybills", "waybillNo", waybillNoOf(req.str("hewbNo")));
        if (plan == null || waybill == null) {
            return Reply.fail(plan == null ? String.format("调度单%s不存在", req.str("dispatchNo"))
                    : String.format("运单%s不存在", waybillNoOf(req.str("hewbNo"))));
        }
        JsonArray missed = new JsonArray();
        if (inStock(s, req.str("currentOrgCode"), str(waybill, "waybillNo"))) {
            for (String sub : subWaybills(waybill)) {
                if (!plan.getAsJsonArray("scans").contains(new JsonPrimitive(sub))) {
                    missed.add(sub);
                }
            }
        }
        return Reply.ok(missed);
    }

    // ---- unloading ----

    /** DispatchReq {dispatchNo, currentOrgCode} -> DispatchPlanModel of a plan in unloading. */
    private static JsonElement unloadWaybills(State s, Request req) {
        JsonObject plan = s.find("dispatchPlans", "dispatchNo", req.str("dispatchNo"));
        if (plan == null) {
            return Reply.fail(String.format("调度单%s不存在", req.str("dispatchNo")));
        }
        String orgCode = req.str("currentOrgCode");
        if (!str(plan, "endOrgCode").equals(orgCode)) {
            return Reply.fail(String.format("调度单%s不是到达%s的车次", str(plan, "dispatchNo"), orgName(s, orgCode)));
        }
        if (!UNLOADING.equals(str(plan, "taskStatus"))) {
            return Reply.fail(String.format("调度单%s当前状态为%s，不可卸车", str(plan, "dispatchNo"), statusName(str(plan, "taskStatus"))));
        }
        Set<String> waybillNos = new LinkedHashSet<>();
        for (JsonElement e : plan.getAsJsonArray("scans")) {
            waybillNos.add(waybillNoOf(e.getAsString()));
        }
        JsonArray tasks = new JsonArray();
        for (String waybillNo : waybillNos) {
            JsonObject waybill = s.find("waybills", "waybillNo", waybillNo);
            if (waybill != null) {
                tasks.add(waybillModel(s, waybill, orgCode, str(plan, "startOrgCode"), plan.getAsJsonArray("scans"), plan.getAsJsonArray("unloaded")));
            }
        }
        JsonObject result = new JsonObject();
        JsonArray previous = new JsonArray();
        previous.add(site(s, str(plan, "startOrgCode")));
        result.add("frontNextOrgList", previous);
        result.add("waybillTaskList", tasks);
        result.add("loadingAndUnloadingManList", plan.getAsJsonArray("operateManList").deepCopy());
        return Reply.ok(result);
    }

    /**
     * TaskWaybillReq {subEwbNo, currentOrgCode, showEwbInfo} -> TaskDispatchWaybill with the station the
     * sub-waybill was last handled at: this org once unloaded here, else the start of the trip bringing it.
     */
    private static JsonElement previousStation(State s, Request req) {
        String subNo = req.str("subEwbNo");
        String orgCode = req.str("currentOrgCode");
        JsonObject waybill = s.find("waybills", "waybillNo", waybillNoOf(subNo));
        if (waybill == null || (!isReturnBill(subNo) && !subWaybills(waybill).contains(subNo))) {
            return Reply.fail(String.format("子单%s不存在", subNo));
        }
        String prior = str(waybill, "sendOrgCode");
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (!orgCode.equals(str(plan, "endOrgCode"))) {
                continue;
            }
            if (plan.getAsJsonArray("unloaded").contains(new JsonPrimitive(subNo))) {
                prior = orgCode;
                break;
            }
            if (plan.getAsJsonArray("scans").contains(new JsonPrimitive(subNo))) {
                prior = str(plan, "startOrgCode");
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("waybillNo", str(waybill, "waybillNo"));
        result.addProperty("subWaybillNo", subNo);
        result.addProperty("totalPiece", State.num(waybill, "totalPiece", 0));
        result.addProperty("weight", str(waybill, "weight"));
        result.addProperty("volume", str(waybill, "volume"));
        result.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
        result.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
        String next = nextOrg(s, orgCode, str(waybill, "destOrgCode"));
        result.addProperty("nextOrgCode", next);
        result.addProperty("nextOrgName", orgName(s, next));
        result.addProperty("priorOrgCode", prior);
        result.addProperty("priorOrgName", orgName(s, prior));
        return Reply.ok(result);
    }

    /**
     * DispatchScanReq of one unloaded sub-waybill; the waybill comes into this org's stock. A scan without
     * ewbNo is a material {scanData, dispatchNoList [{dispatchNo}]} of an unload task.
     */
    private static JsonElement unloadScan(State s, Request req) {
        if (empty(req.str("ewbNo")) && req.body().has("dispatchNoList")) {
            return unloadMaterial(s, req);
        }
        JsonObject plan = s.find("dispatchPlans", "dispatchNo", req.str("dispatchNo"));
        if (plan == null) {
            return Reply.fail(String.format("调度单%s不存在", req.str("dispatchNo")));
        }
        String orgCode = req.str("currentOrgCode");
        if (!UNLOADING.equals(str(plan, "taskStatus"))) {
            return Reply.fail(String.format("调度单%s当前状态为%s，不可卸车", str(plan, "dispatchNo"), statusName(str(plan, "taskStatus"))));
        }
        String ewbNo = req.str("ewbNo");
        JsonObject waybill = s.find("waybills", "waybillNo", waybillNoOf(ewbNo));
        if (waybill == null || (!isReturnBill(ewbNo) && !subWaybills(waybill).contains(ewbNo))) {
            return Reply.fail(String.format("子单%s不存在", ewbNo));
        }
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject other = e.getAsJsonObject();
            if (orgCode.equals(str(other, "endOrgCode")) && other.getAsJsonArray("unloaded").contains(new JsonPrimitive(ewbNo))) {
                return Reply.fail(String.format("子单%s已在调度单%s卸车，请勿重复卸车", ewbNo, str(other, "dispatchNo")));
            }
        }
        JsonObject bag = empty(req.str("bagNo")) ? null : s.find("bags", "bagNo", req.str("bagNo"));
        if (!empty(req.str("bagNo"))) {
            if (bag == null || !orgCode.equals(str(bag, "createdOrgCode"))) {
                return Reply.fail(String.format("包号%s不存在", req.str("bagNo")));
            }
            if (State.num(bag, "bagStatus", -1) > 1) {
                return Reply.fail(String.format("包号%s已集包完成，不可继续集包", req.str("bagNo")));
            }
            if (bag.getAsJsonArray("hewbNos").size() >= State.num(bag, "maxBagNum", Integer.MAX_VALUE)) {
                return Reply.fail(String.format("包内子单数已超过%d", State.num(bag, "maxBagNum", 0)));
            }
        }
        plan.getAsJsonArray("unloaded").add(ewbNo);
        if (bag != null) {
            if (bag.getAsJsonArray("hewbNos").size() == 0) {
                String next = nextOrg(s, orgCode, str(waybill, "destOrgCode"));
                bag.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
                bag.addProperty("nextOrgCode", next);
                bag.addProperty("nextOrgName", orgName(s, next));
            }
            bag.getAsJsonArray("hewbNos").add(ewbNo);
            bag.addProperty("bagStatus", 1);
        }
        intoStock(s, orgCode, str(waybill, "waybillNo"));
        return Reply.ok(bag == null ? null : bag.deepCopy());
    }

    /**
     * The material of scanData (a tray or packing material) comes off every listed plan that this org
     * unloads ("unloadedMaterials"); one already unloaded here is refused.
     */
    private static JsonElement unloadMaterial(State s, Request req) {
        String orgCode = req.str("currentOrgCode");
        String code = req.str("scanData");
        if (!ScanHandlers.isMaterial(s, code)) {
            return Reply.fail(String.format("物资%s不存在", code));
        }
        List<JsonObject> plans = new ArrayList<>();
        for (JsonObject line : objects(req.body(), "dispatchNoList")) {
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", str(line, "dispatchNo"));
            if (plan == null || !orgCode.equals(str(plan, "endOrgCode")) || !UNLOADING.equals(str(plan, "taskStatus"))) {
                return Reply.fail(String.format("调度单%s不可卸车", str(line, "dispatchNo")));
            }
            plans.add(plan);
        }
        if (plans.isEmpty()) {
            return Reply.fail("调度单号为空");
        }
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject other = e.getAsJsonObject();
            if (orgCode.equals(str(other, "endOrgCode")) && strings(other, "unloadedMaterials").contains(code)) {
                return Reply.fail(String.format("物资%s已在调度单%s卸车，请勿重复卸车", code, str(other, "dispatchNo")));
            }
        }
        for (JsonObject plan : plans) {
            if (!plan.has("unloadedMaterials")) {
                plan.add("unloadedMaterials", new JsonArray());
            }
            plan.getAsJsonArray("unloadedMaterials").add(code);
        }
        return Reply.ok(null);
    }

    /** BagReq {num, orgCode} -> BagCreateResp {bagNo, maxBagNum} of a new empty bag of this org. */
    private static JsonElement createBag(State s, Request req) {
        String orgCode = empty(req.str("orgCode")) ? str(req.session, "orgCode") : req.str("orgCode");
        String bagNo = String.format("B%s%06d", java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE),
                s.list("bags").size() + 1);
        JsonObject bag = new JsonObject();
        bag.addProperty("bagNo", bagNo);
        bag.addProperty("bagStatus", 0);
        bag.addProperty("bagType", 1);
        bag.addProperty("createdOrgCode", orgCode);
        bag.addProperty("maxBagNum", 50);
        bag.add("hewbNos", new JsonArray());
        s.list("bags").add(bag);
        JsonObject result = new JsonObject();
        result.addProperty("bagNo", bagNo);
        result.addProperty("maxBagNum", 50);
        return Reply.ok(result);
    }

    /** LoadBagReq {bagNo, setEndTime}: a bag being packed, with sub-waybills in it, is finished. */
    private static JsonElement finishBag(State s, Request req) {
        JsonObject bag = s.find("bags", "bagNo", req.str("bagNo"));
        if (bag == null) {
            return Reply.fail(String.format("包号%s不存在", req.str("bagNo")));
        }
        if (State.num(bag, "bagStatus", -1) > 1) {
            return Reply.fail(String.format("包号%s已集包完成", req.str("bagNo")));
        }
        if (bag.getAsJsonArray("hewbNos").size() == 0) {
            return Reply.fail(String.format("包号%s内无子单，不可完成集包", req.str("bagNo")));
        }
        bag.addProperty("bagStatus", 2);
        bag.addProperty("setEndTime", req.str("setEndTime"));
        return Reply.ok(null);
    }

    /** RepealScanBatchReq {realTimeEnTruckSubList [{subWaybillNo, dispatchNo}]}: takes unloaded sub-waybills back. */
    private static JsonElement revokeUnload(State s, Request req) {
        return revokeUnloaded(s, objects(req.body(), "realTimeEnTruckSubList"), "subWaybillNo");
    }

    /**
     * Takes the unloaded sub-waybills of the items ({dispatchNo, and the sub-waybill under subField}) back off their
     * plans, all or none; each plan must be unloading and hold the piece.
     */
    private static JsonElement revokeUnloaded(State s, List<JsonObject> items, String subField) {
        if (items.isEmpty()) {
            return Reply.fail("撤销子单不能为空");
        }
        for (JsonObject item : items) {
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", str(item, "dispatchNo"));
            if (plan == null) {
                return Reply.fail(String.format("调度单%s不存在", str(item, "dispatchNo")));
            }
            if (!UNLOADING.equals(str(plan, "taskStatus"))) {
                return Reply.fail(String.format("调度单%s当前状态为%s，不可撤销卸车", str(plan, "dispatchNo"), statusName(str(plan, "taskStatus"))));
            }
            if (!plan.getAsJsonArray("unloaded").contains(new JsonPrimitive(String.valueOf(str(item, subField))))) {
                return Reply.fail(String.format("子单%s未在调度单%s卸车，无法撤销", str(item, subField), str(plan, "dispatchNo")));
            }
        }
        for (JsonObject item : items) {
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", str(item, "dispatchNo"));
            plan.getAsJsonArray("unloaded").remove(new JsonPrimitive(str(item, subField)));
        }
        return Reply.ok(null);
    }

    /** DispatchBagReq {bagNo, currentOrgCode, dispatchNo} -> true when a piece of the bag is already unloaded here. */
    private static JsonElement bagUnloaded(State s, Request req) {
        JsonObject bag = s.find("bags", "bagNo", req.str("bagNo"));
        if (bag == null) {
            return Reply.fail(String.format("包号%s不存在", req.str("bagNo")));
        }
        return Reply.ok(new JsonPrimitive(unloadedHere(s, req.str("currentOrgCode"), strings(bag, "hewbNos")).size() > 0));
    }

    /** The sub-waybills of these that some plan ending at orgCode has unloaded. */
    private static List<String> unloadedHere(State s, String orgCode, List<String> subs) {
        List<String> found = new ArrayList<>();
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (!str(plan, "endOrgCode").equals(orgCode)) {
                continue;
            }
            for (String sub : subs) {
                if (plan.getAsJsonArray("unloaded").contains(new JsonPrimitive(sub))) {
                    found.add(sub);
                }
            }
        }
        return found;
    }

    /**
     * DispatchScanReq {bagNo, currentOrgCode, subEwbNoReqList [{subEwbNo, dispatchNo}]}: a finished bag unloaded
     * whole -> BagWaybillModel {notCanSubmitFlag, list (its waybills), existsSubWaybillNoList (pieces unloaded before)}.
     */
    private static JsonElement unloadBag(State s, Request req) {
        JsonObject bag = s.find("bags", "bagNo", req.str("bagNo"));
        if (bag == null) {
            return Reply.fail(String.format("包号%s不存在", req.str("bagNo")));
        }
        if (State.num(bag, "bagStatus", -1) != 2) {
            return Reply.fail(String.format("包号%s未集包完成，不可卸包", req.str("bagNo")));
        }
        String orgCode = req.str("currentOrgCode");
        List<JsonObject> items = objects(req.body(), "subEwbNoReqList");
        if (items.isEmpty()) {
            return Reply.fail(String.format("包号%s内无子单", req.str("bagNo")));
        }
        for (JsonObject item : items) {
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", str(item, "dispatchNo"));
            if (plan == null) {
                return Reply.fail(String.format("调度单%s不存在", str(item, "dispatchNo")));
            }
            if (!UNLOADING.equals(str(plan, "taskStatus"))) {
                return Reply.fail(String.format("调度单%s当前状态为%s，不可卸车", str(plan, "dispatchNo"), statusName(str(plan, "taskStatus"))));
            }
            if (!bag.getAsJsonArray("hewbNos").contains(new JsonPrimitive(str(item, "subEwbNo")))) {
                return Reply.fail(String.format("子单%s不在包号%s内", str(item, "subEwbNo"), str(bag, "bagNo")));
            }
        }
        JsonObject result = new JsonObject();
        JsonArray exists = new JsonArray();
        for (String sub : unloadedHere(s, orgCode, strings(bag, "hewbNos"))) {
            exists.add(sub);
        }
        result.addProperty("notCanSubmitFlag", exists.size() > 0);
        result.add("existsSubWaybillNoList", exists);
        JsonArray waybills = new JsonArray();
        if (exists.size() == 0) {
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject item : items) {
                JsonObject plan = s.find("dispatchPlans", "dispatchNo", str(item, "dispatchNo"));
                plan.getAsJsonArray("unloaded").add(str(item, "subEwbNo"));
                JsonObject waybill = s.find("waybills", "waybillNo", waybillNoOf(str(item, "subEwbNo")));
                if (waybill != null && seen.add(str(waybill, "waybillNo"))) {
                    waybills.add(waybillModel(s, waybill, orgCode, str(plan, "startOrgCode"), plan.getAsJsonArray("scans"), plan.getAsJsonArray("unloaded")));
                    intoStock(s, orgCode, str(waybill, "waybillNo"));
                }
            }
        }
        result.add("list", waybills);
        return Reply.ok(result);
    }

    /** DispatchScanReq {bagNo, subEwbNoReqList [{subEwbNo, dispatchNo}]}: the unload of a whole bag taken back. */
    private static JsonElement revokeUnloadBag(State s, Request req) {
        return revokeUnloaded(s, objects(req.body(), "subEwbNoReqList"), "subEwbNo");
    }

    /**
     * UnloadBagReq {bagNo, unpackOrgCode, unpackOrgName, unPackByName, unpackTime}: a finished bag is unpacked
     * where it is; its sub-waybills go loose (kept under "unpackedHewbNos") and the bag is 3 已拆包.
     */
    private static JsonElement unpackBag(State s, Request req) {
        JsonObject bag = s.find("bags", "bagNo", req.str("bagNo"));
        if (bag == null) {
            return Reply.fail(String.format("包号%s不存在", req.str("bagNo")));
        }
        int status = State.num(bag, "bagStatus", -1);
        if (status == 3) {
            return Reply.fail(String.format("包号%s已拆包", str(bag, "bagNo")));
        }
        if (status != 2) {
            return Reply.fail(String.format("包号%s未集包完成，不可拆包", str(bag, "bagNo")));
        }
        String orgCode = req.str("unpackOrgCode");
        if (!bagAt(s, bag, orgCode)) {
            return Reply.fail(String.format("包号%s不在%s，不可拆包", str(bag, "bagNo"), orgName(s, orgCode)));
        }
        bag.addProperty("bagStatus", 3);
        bag.add("unpackedHewbNos", bag.getAsJsonArray("hewbNos").deepCopy());
        bag.add("hewbNos", new JsonArray());
        bag.addProperty("unpackOrgCode", orgCode);
        bag.addProperty("unPackByName", req.str("unPackByName"));
        bag.addProperty("unpackTime", req.str("unpackTime"));
        return Reply.ok(null);
    }

    /** Whether the bag is at orgCode: the end of a departed trip carrying its pieces, or where it was packed if none. */
    private static boolean bagAt(State s, JsonObject bag, String orgCode) {
        boolean carried = false;
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (Integer.parseInt(str(plan, "taskStatus")) < Integer.parseInt(SEAL_START)) {
                continue;
            }
            for (String sub : strings(bag, "hewbNos")) {
                if (plan.getAsJsonArray("scans").contains(new JsonPrimitive(sub))) {
                    if (str(plan, "endOrgCode").equals(orgCode)) {
                        return true;
                    }
                    carried = true;
                }
            }
        }
        return !carried && str(bag, "createdOrgCode").equals(orgCode);
    }

    // ---- helpers ----

    /**
     * WaybillModel of a waybill seen at orgCode; subWaybillList holds its sub-waybills in "scans" (loaded on the
     * plan), with scanStatus 1 (sent) or 3 (sent and in "unloaded"), as SubWaybillModel reads them.
     */
    private static JsonObject waybillModel(State s, JsonObject waybill, String orgCode, String prior, JsonArray scans, JsonArray unloaded) {
        JsonObject m = new JsonObject();
        String waybillNo = str(waybill, "waybillNo");
        int pieces = State.num(waybill, "totalPiece", 0);
        m.addProperty("waybillNo", waybillNo);
        m.addProperty("piece", pieces);
        m.add("weight", waybill.get("weight"));
        m.add("volume", waybill.get("volume"));
        m.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
        m.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
        String next = nextOrg(s, orgCode, str(waybill, "destOrgCode"));
        m.addProperty("nextOrgCode", next);
        m.addProperty("nextOrgName", orgName(s, next));
        m.addProperty("endOrgCode", str(waybill, "destOrgCode"));
        m.addProperty("endOrgName", orgName(s, str(waybill, "destOrgCode")));
        if (prior != null) {
            m.addProperty("priorOrgCode", prior);
            m.addProperty("priorOrgName", orgName(s, prior));
        }
        JsonArray subs = new JsonArray();
        int loaded = 0;
        if (scans != null) {
            for (JsonElement e : scans) {
                String sub = e.getAsString();
                if (!waybillNo.equals(waybillNoOf(sub))) {
                    continue;
                }
                loaded++;
                JsonObject item = new JsonObject();
                item.addProperty("subWaybillNo", sub);
                // 1: loaded at the start (sent), 3: sent and unloaded here
                item.addProperty("scanStatus", unloaded != null && unloaded.contains(e) ? 3 : 1);
                subs.add(item);
            }
        }
        if (unloaded == null) {
            // loading: pieces still in stock after this plan
            m.addProperty("stockPiece", pieces - loaded);
        } else {
            // unloading: pieces the trip brings (派送件数)
            m.addProperty("sendScanPiece", loaded);
        }
        m.add("subWaybillList", subs);
        return m;
    }

    /** The waybill comes into the org's stock ("orgStocks"), once. */
    static void intoStock(State s, String orgCode, String waybillNo) {
        JsonObject stocks = s.object("orgStocks");
        if (!stocks.has(orgCode)) {
            stocks.add(orgCode, new JsonArray());
        }
        JsonPrimitive no = new JsonPrimitive(waybillNo);
        if (!stocks.getAsJsonArray(orgCode).contains(no)) {
            stocks.getAsJsonArray(orgCode).add(no);
        }
    }

    private static boolean inStock(State s, String orgCode, String waybillNo) {
        JsonObject stocks = s.object("orgStocks");
        return stocks != null && stocks.has(orgCode) && stocks.getAsJsonArray(orgCode).contains(new JsonPrimitive(waybillNo));
    }

    /** The station after orgCode towards dest along the seeded routes: dest itself, or one stop between. */
    private static String nextOrg(State s, String orgCode, String dest) {
        if (dest == null || dest.equals(orgCode)) {
            return null;
        }
        List<String> hops = new ArrayList<>();
        for (JsonElement e : s.list("routes")) {
            JsonObject route = e.getAsJsonObject();
            if (orgCode.equals(str(route, "from"))) {
                if (dest.equals(str(route, "to"))) {
                    return dest;
                }
                hops.add(str(route, "to"));
            }
        }
        for (String hop : hops) {
            for (JsonElement e : s.list("routes")) {
                JsonObject route = e.getAsJsonObject();
                if (hop.equals(str(route, "from")) && dest.equals(str(route, "to"))) {
                    return hop;
                }
            }
        }
        return null;
    }

    private static boolean isReturnBill(String no) {
        return no != null && no.startsWith("HD");
    }

    /** The waybill of a sub-waybill (its first 12 digits) or of a return bill (HD + waybill). */
    private static String waybillNoOf(String no) {
        if (no == null) {
            return "";
        }
        if (isReturnBill(no)) {
            return no.substring(2);
        }
        return no.length() > 12 ? no.substring(0, 12) : no;
    }

    private static List<String> subWaybills(JsonObject waybill) {
        return strings(waybill, "subWaybills");
    }

    private static List<JsonObject> objects(JsonObject o, String field) {
        List<JsonObject> values = new ArrayList<>();
        if (o.has(field) && o.get(field).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(field)) {
                values.add(e.getAsJsonObject());
            }
        }
        return values;
    }

    private static JsonObject site(State s, String orgCode) {
        JsonObject site = new JsonObject();
        site.addProperty("orgCode", orgCode);
        site.addProperty("orgName", orgName(s, orgCode));
        return site;
    }

    private static String orgName(State s, String orgCode) {
        JsonObject site = s.find("sites", "orgCode", orgCode);
        return site == null ? orgCode : str(site, "orgName");
    }

    private static String statusName(String status) {
        switch (status == null ? "" : status) {
            case PREPARE: return "待装车";
            case LOADING: return "装车中";
            case LOAD_FINISH: return "装车完结";
            case SEAL_START: return "封签发车";
            case DRIVER_START: return "司机发车";
            case DRIVER_ARRIVE: return "司机到车";
            case SEAL_ARRIVE: return "封签到车";
            case UNLOADING: return "卸车中";
            case UNLOAD_FINISH: return "卸车完结";
            default: return status;
        }
    }
}
