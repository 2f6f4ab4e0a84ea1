package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static server.State.empty;
import static server.State.num;
import static server.State.str;
import static server.State.strings;

/**
 * Task jobs: unload task, load task, tray move in and out (UnloadTaskActivity, UnloadPlatformActivity,
 * TaskUnloadScanActivity, TaskRepealScanActivity, TaskMissScanActivity, LoadTaskActivity,
 * LoadTaskScanActivity, TaskLoadMissScanActivity).
 *
 * The tasks are the dispatch plans of "dispatchPlans" (shared with StowageHandlers, whose handlers answer
 * the previous-station query and the unload submit of these jobs too) that the platform gave an
 * operateTaskNo: an unload task at the plan's endOrgCode once the car has arrived (taskStatus 45, 50, 55),
 * a load task at its startOrgCode before departure (20, 25). "scans" are the sub-waybills loaded at the
 * start org, "unloaded" those unloaded at the end org; platformNo is the platform the task was given,
 * scanPlatformNo the one scanned on arrival.
 */
final class TaskHandlers {

    private static final String UNLOAD = "REAL_UNLOAD_SCAN";
    private static final String LOAD = "REAL_LOAD_SCAN";
    private static final String PREPARE = "20";
    private static final String LOADING = "25";
    private static final String LOAD_FINISH = "30";
    private static final String DRIVER_ARRIVE = "45";
    private static final String SEAL_ARRIVE = "50";
    private static final String UNLOADING = "55";
    private static final String UNLOAD_FINISH = "60";

    private TaskHandlers() {
    }

    static void register(Router r, State s) {
        String pda = "/transport/intellectPlatform/pda";
        r.auth(Router.ECO, pda + "/scanTaskList", req -> taskList(s, req));
        r.auth(Router.ECO, "/transport/intellectPlatform/updateTask", req -> updatePlatform(s, req));
        r.auth(Router.ECO, pda + "/dispatchInfo", req -> dispatchInfo(s, req));
        r.auth(Router.ECO, pda + "/materialInfo", req -> materials(s, req));
        r.auth(Router.ECO, pda + "/waybillInfo", req -> waybillInfo(s, req));
        r.auth(Router.ECO, pda + "/waybillInfoPage", req -> waybillPage(s, req));
        r.auth(Router.ECO, pda + "/subWaybillInfo", req -> subWaybillPage(s, req));
        r.auth(Router.ECO, pda + "/unloadingFinish", req -> finish(s, req, UNLOAD));
        r.auth(Router.ECO, pda + "/loadingFinish", req -> finish(s, req, LOAD));
        r.auth(Router.ECO, pda + "/noUnloadSubWaybill", req -> missUnload(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/load/tray/getMissScanRecord", req -> missLoad(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/enTruck/submitV2", req -> loadScan(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/enTruck/new/batchRevoke", req -> revokeLoad(s, req));
        r.auth(Router.ECO, pda + "/getSelfPickupWaybill", req -> selfPickupWaybills(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/realTime/unLoad/batchRevokeBySubEwbList", req -> revokeUnload(s, req));
        r.auth(Router.ECO, "/operates-service/waybillIntercept/changeList", req -> interceptReleases(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/realTimeEnTruck/materials", req -> materials(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/realTimeEnTruck/TrayRecordPage", req -> trayRecordPage(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/realTimeEnTruck/scanRecords/page", req -> loadWaybillPage(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/realTimeEnTruck/list", req -> loadWaybillList(s, req));
        r.auth(Router.ECO, "/operates-service/pda/task/newList", req -> trayMoveTasks(s, req));
        r.auth(Router.ECO, "/operates-service/pda/task/in/stock/save", req -> moveIn(s, req));
        r.auth(Router.ECO, "/operates-service/pda/task/out/stock/save", req -> moveOut(s, req));
        r.auth(Router.ECO, "/operates-service/pda/task/out/stock/getOutTaskNextOrg", req -> loadedPlatform(s, req));
        r.auth(Router.ECO, pda + "/getLoadingNextOrgCode", req -> platformNextOrgs(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/unLoad/tray/batchSubmit", req -> unloadTray(s, req, false));
        r.auth(Router.ECO, "/operates-service/scanning/unLoad/tray/batchSubmitV2", req -> unloadTray(s, req, true));
        r.auth(Router.ECO, "/operates-service/scanning/load/tray/batchSubmitV2", req -> loadTray(s, req));
    }

    // ------------------------------------------------------------------ tasks

    /** TaskDispatchReq {businessType, currentOrgCode, scanMan} -> List&lt;TaskDispatchPlan&gt; open at that org. */
    private static JsonElement taskList(State s, Request req) {
        String type = req.str("businessType");
        if (!UNLOAD.equals(type) && !LOAD.equals(type)) {
            return Reply.fail(String.format("业务类型%s不支持", type));
        }
        String org = orgOf(req);
        JsonArray result = new JsonArray();
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject task = e.getAsJsonObject();
            if (!empty(str(task, "operateTaskNo")) && isOpen(task, type, org)) {
                result.add(plan(s, task, type));
            }
        }
        return Reply.ok(result);
    }

    /**
     * UpdateTaskReq {dispatchNoList, businessType, currentOrgCode, scanPlatformNo}: the platform scanned on
     * arrival must be the one the task was given; unloading starts.
     */
    private static JsonElement updatePlatform(State s, Request req) {
        String platform = req.str("scanPlatformNo");
        String org = orgOf(req);
        if (empty(platform)) {
            return Reply.fail("月台号为空");
        }
        boolean known = false;
        for (JsonObject b : s.where("balconies", "orgCode", org)) {
            known |= platform.equals(str(b, "balconyNo"));
        }
        if (!known) {
            return Reply.fail(String.format("月台%s不属于%s", platform, orgName(s, org)));
        }
        List<JsonObject> tasks = new ArrayList<>();
        for (String dispatchNo : strings(req.body(), "dispatchNoList")) {
            JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (task == null || !isOpen(task, UNLOAD, org)) {
                return Reply.fail(String.format("任务%s不存在或已完成", dispatchNo));
            }
            if (!platform.equals(str(task, "platformNo"))) {
                return Reply.fail(String.format("扫描的月台%s与任务%s的月台%s不一致", platform, dispatchNo, str(task, "platformNo")));
            }
            tasks.add(task);
        }
        if (tasks.isEmpty()) {
            return Reply.fail("调度单号为空");
        }
        for (JsonObject task : tasks) {
            task.addProperty("scanPlatformNo", platform);
            task.addProperty("taskStatus", UNLOADING);
        }
        return Reply.ok(null);
    }

    /** DispatchReq {dispatchNo, currentOrgCode, businessType} -> TaskDispatchPlan. */
    private static JsonElement dispatchInfo(State s, Request req) {
        JsonObject task = taskOf(s, req);
        return task == null ? noTask(req) : Reply.ok(plan(s, task, typeOf(task, orgOf(req))));
    }

    /**
     * The materials (MaterialSupplies) that travel with the task (sendScanPiece 1) or were unloaded from it at this
     * org ("unloadedMaterials" of its end org: arriveScanPiece 1).
     */
    private static JsonElement materials(State s, Request req) {
        JsonObject task = taskOf(s, req);
        if (task == null) {
            return noTask(req);
        }
        List<String> unloaded = orgOf(req).equals(str(task, "endOrgCode")) ? strings(task, "unloadedMaterials") : new ArrayList<>();
        JsonArray materials = new JsonArray();
        JsonArray loaded = task.getAsJsonArray("materials");
        for (JsonElement e : loaded == null ? new JsonArray() : loaded) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("sendScanPiece", 1);
            row.addProperty("arriveScanPiece", unloaded.remove(str(row, "materialNo")) ? 1 : 0);
            materials.add(row);
        }
        for (String code : unloaded) {
            JsonObject row = new JsonObject();
            row.addProperty("dispatchNo", str(task, "dispatchNo"));
            row.addProperty("carLine", str(task, "lineName"));
            row.addProperty("materialNo", code);
            row.addProperty("sendScanPiece", 0);
            row.addProperty("arriveScanPiece", 1);
            materials.add(row);
        }
        return Reply.ok(materials);
    }

    /** TaskDispatchPlanWaybill {dispatchInfo, waybillTaskList, materialInfoList}. */
    private static JsonElement waybillInfo(State s, Request req) {
        JsonObject task = taskOf(s, req);
        if (task == null) {
            return noTask(req);
        }
        JsonObject result = new JsonObject();
        result.add("dispatchInfo", plan(s, task, typeOf(task, orgOf(req))));
        result.add("waybillTaskList", taskWaybills(s, task, orgOf(req)));
        result.add("materialInfoList", new JsonArray());
        return Reply.ok(result);
    }

    /** DispatchReq {dispatchNo, pageNo, pageSize} -> {items: [TaskDispatchWaybill], total}. */
    private static JsonElement waybillPage(State s, Request req) {
        JsonObject task = taskOf(s, req);
        return task == null ? noTask(req) : Reply.ok(page(taskWaybills(s, task, orgOf(req)), req, "pageNo"));
    }

    /**
     * DispatchReq {dispatchNo, pageNo, pageSize} -> {items: [TaskDispatchHewb], total, totalPage}: the
     * pieces loaded on the car. scanStatus 1 loaded, 3 loaded and unloaded at the end org.
     */
    private static JsonElement subWaybillPage(State s, Request req) {
        JsonObject task = taskOf(s, req);
        if (task == null) {
            return noTask(req);
        }
        JsonArray subs = new JsonArray();
        JsonArray unloaded = array(task, "unloaded");
        String start = str(task, "startOrgCode");
        for (JsonElement e : array(task, "scans")) {
            String sub = e.getAsString();
            JsonObject waybill = waybillOfCode(s, sub);
            if (cancelled(waybill)) {
                continue;
            }
            JsonObject hewb = new JsonObject();
            hewb.addProperty("dispatchNo", str(task, "dispatchNo"));
            hewb.addProperty("carLine", str(task, "lineName"));
            hewb.addProperty("waybillNo", str(waybill, "waybillNo"));
            hewb.addProperty("subWaybillNo", sub);
            hewb.addProperty("scanStatus", unloaded.contains(e) ? 3 : 1);
            hewb.addProperty("frontOrgCode", start);
            hewb.addProperty("frontOrgName", orgName(s, start));
            hewb.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
            hewb.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
            subs.add(hewb);
        }
        JsonObject page = page(subs, req, "pageNo");
        int size = Math.max(1, num(req.body(), "pageSize", 300));
        page.addProperty("totalPage", (subs.size() + size - 1) / size);
        return Reply.ok(page);
    }

    /**
     * {dispatchNoList, currentOrgCode}: closes the tasks. A load task with nothing loaded cannot be
     * closed; an unload task keeps the count of loaded pieces that were not unloaded.
     */
    private static JsonElement finish(State s, Request req, String type) {
        String org = orgOf(req);
        List<JsonObject> tasks = new ArrayList<>();
        for (String dispatchNo : strings(req.body(), "dispatchNoList")) {
            JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (task == null || !isOpen(task, type, org)) {
                return Reply.fail(String.format("任务%s不存在或已完成", dispatchNo));
            }
            if (LOAD.equals(type) && array(task, "scans").size() == 0) {
                return Reply.fail(String.format("任务%s未扫描装车任何货物，不能完成装车", dispatchNo));
            }
            tasks.add(task);
        }
        if (tasks.isEmpty()) {
            return Reply.fail("调度单号为空");
        }
        for (JsonObject task : tasks) {
            task.addProperty("taskStatus", LOAD.equals(type) ? LOAD_FINISH : UNLOAD_FINISH);
            task.addProperty(LOAD.equals(type) ? "loadFinishTime" : "unloadFinishTime", State.now());
            if (UNLOAD.equals(type)) {
                task.addProperty("missingPieces", array(task, "scans").size() - array(task, "unloaded").size());
            }
        }
        return Reply.ok(null);
    }

    /**
     * TaskUnLoadMissScanReq {subWaybillNo, currentOrgCode, dispatchNoList} -> {subWaybillNoList}: the pieces
     * of that waybill loaded on these cars and not unloaded yet.
     */
    private static JsonElement missUnload(State s, Request req) {
        String org = orgOf(req);
        JsonObject waybill = waybillOfCode(s, req.str("subWaybillNo"));
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", empty(req.str("subWaybillNo")) ? "" : req.str("subWaybillNo")));
        }
        JsonArray missing = new JsonArray();
        for (String dispatchNo : strings(req.body(), "dispatchNoList")) {
            JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (task == null || !org.equals(str(task, "endOrgCode"))) {
                return Reply.fail(String.format("任务%s不存在", dispatchNo));
            }
            for (JsonElement sub : array(waybill, "subWaybills")) {
                if (array(task, "scans").contains(sub) && !array(task, "unloaded").contains(sub) && !missing.contains(sub)) {
                    missing.add(sub);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("subWaybillNoList", missing);
        return Reply.ok(result);
    }

    /**
     * TaskLoadMissScanReq {scanData, currentOrgCode} -> List&lt;TaskLoadMissResp&gt; {subEwbNo, trayNo,
     * goodsAreaName}: the pieces of that waybill not loaded on any car from this org, with the tray and
     * goods area they wait in.
     */
    private static JsonElement missLoad(State s, Request req) {
        String org = orgOf(req);
        JsonObject waybill = waybillOfCode(s, req.str("scanData"));
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", empty(req.str("scanData")) ? "" : req.str("scanData")));
        }
        JsonArray result = new JsonArray();
        for (JsonElement sub : array(waybill, "subWaybills")) {
            boolean loaded = false;
            for (JsonElement e : s.list("dispatchPlans")) {
                JsonObject task = e.getAsJsonObject();
                loaded |= org.equals(str(task, "startOrgCode")) && array(task, "scans").contains(sub);
            }
            if (loaded) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("subEwbNo", sub.getAsString());
            for (JsonElement t : s.list("trays")) {
                JsonObject tray = t.getAsJsonObject();
                if (array(tray, "subWaybills").contains(sub)) {
                    row.addProperty("trayNo", str(tray, "trayNo"));
                    row.addProperty("goodsAreaName", str(tray, "realNumberName"));
                }
            }
            result.add(row);
        }
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ scans

    /**
     * DispatchScanReq {ewbNo, mainEwbNo, dispatchNo, currentOrgCode, nextOrgCode, scanData ...} ->
     * TaskLoadScanSubmitResult: one piece loaded on a task of this org; its next org must be the task's. A scan
     * without ewbNo is a material {scanData, dispatchNoList [{dispatchNo, carLine}]}.
     */
    private static JsonElement loadScan(State s, Request req) {
        String sub = req.str("ewbNo");
        if (empty(sub) && req.body().has("dispatchNoList")) {
            return loadMaterial(s, req);
        }
        JsonObject waybill = waybillOfCode(s, sub);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", empty(sub) ? "" : sub));
        }
        String waybillNo = str(waybill, "waybillNo");
        String org = orgOf(req);
        String dispatchNo = req.str("dispatchNo");
        JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
        if (task == null || !isOpen(task, LOAD, org)) {
            return Reply.fail(String.format("任务%s不存在或已完成装车", empty(dispatchNo) ? "" : dispatchNo));
        }
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject other = e.getAsJsonObject();
            if (org.equals(str(other, "startOrgCode")) && array(other, "scans").contains(new JsonPrimitive(sub))) {
                return Reply.fail(String.format("%s已在任务%s装车，请勿重复扫描", sub, str(other, "dispatchNo")));
            }
        }
        String next = req.str("nextOrgCode");
        if (!str(task, "endOrgCode").equals(next)) {
            return Reply.fail(String.format("运单%s下一站%s与任务%s下一站%s不符", waybillNo, orgName(s, next), dispatchNo,
                    orgName(s, str(task, "endOrgCode"))));
        }
        array(task, "scans").add(sub);
        task.addProperty("taskStatus", LOADING);
        JsonObject result = new JsonObject();
        result.addProperty("nextOrgCode", next);
        result.addProperty("nextOrgName", orgName(s, next));
        result.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
        return Reply.ok(result);
    }

    /**
     * The material of scanData (a tray or packing material) goes onto every listed open load task of this org
     * ("materials" rows {dispatchNo, carLine, materialNo, typeName}); one already loaded here is refused.
     */
    private static JsonElement loadMaterial(State s, Request req) {
        String org = orgOf(req);
        String code = req.str("scanData");
        JsonObject tray = s.find("trays", "trayNo", code);
        if (tray == null && s.find("packageMaterials", "materialNo", code) == null) {
            return Reply.fail(String.format("物资%s不存在", empty(code) ? "" : code));
        }
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject other = e.getAsJsonObject();
            if (isOpen(other, LOAD, org) && loadedMaterial(other, code) != null) {
                return Reply.fail(String.format("%s物资已在任务%s装车，请勿重复扫描", code, str(other, "dispatchNo")));
            }
        }
        List<JsonObject> tasks = new ArrayList<>();
        JsonElement lines = req.body().get("dispatchNoList");
        for (JsonElement e : lines.isJsonArray() ? lines.getAsJsonArray() : new JsonArray()) {
            String dispatchNo = str(e.getAsJsonObject(), "dispatchNo");
            JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (task == null || !isOpen(task, LOAD, org)) {
                return Reply.fail(String.format("任务%s不存在或已完成装车", empty(dispatchNo) ? "" : dispatchNo));
            }
            tasks.add(task);
        }
        if (tasks.isEmpty()) {
            return Reply.fail("调度单号为空");
        }
        JsonObject type = tray == null ? null : s.find("materialTypes", "code", str(tray, "materialCode"));
        for (JsonObject task : tasks) {
            JsonObject row = new JsonObject();
            row.addProperty("dispatchNo", str(task, "dispatchNo"));
            row.addProperty("carLine", str(task, "lineName"));
            row.addProperty("materialNo", code);
            row.addProperty("typeName", str(type, "name"));
            array(task, "materials").add(row);
            task.addProperty("taskStatus", LOADING);
        }
        return Reply.ok(null);
    }

    /**
     * TaskTrayUploadReq {trayNo, dispatchList [{dispatchNo}], subEwbNoList, currentOrgCode, unBind}: the tray's
     * pieces come off the car of the task that carried them. Answers the waybills touched as
     * TaskDispatchWaybill rows with their subWaybillNoList (batchSubmit), or inside a
     * TaskUnLoadScanSubmitResult {waybillList, dispatchNo, priorOrgCode, priorOrgName} (batchSubmitV2).
     */
    private static JsonElement unloadTray(State s, Request req, boolean v2) {
        String org = orgOf(req);
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", empty(trayNo) ? "" : trayNo));
        }
        List<JsonObject> tasks = new ArrayList<>();
        JsonElement list = req.body().get("dispatchList");
        for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
            JsonObject task = s.find("dispatchPlans", "dispatchNo", str(e.getAsJsonObject(), "dispatchNo"));
            if (task != null && org.equals(str(task, "endOrgCode"))) {
                tasks.add(task);
            }
        }
        List<String> subs = strings(req.body(), "subEwbNoList");
        if (subs.isEmpty()) {
            return Reply.fail(String.format("物资%s内无子单", trayNo));
        }
        List<JsonObject> carriers = new ArrayList<>();
        for (String sub : subs) {
            JsonObject carrier = null;
            for (JsonObject task : tasks) {
                if (array(task, "scans").contains(new JsonPrimitive(sub))) {
                    carrier = task;
                }
            }
            if (carrier == null) {
                return Reply.fail(String.format("子单%s不在本次卸车任务内", sub));
            }
            if (!UNLOADING.equals(str(carrier, "taskStatus"))) {
                return Reply.fail(String.format("任务%s未开始卸车", str(carrier, "dispatchNo")));
            }
            for (JsonElement e : s.list("dispatchPlans")) {
                JsonObject other = e.getAsJsonObject();
                if (org.equals(str(other, "endOrgCode")) && array(other, "unloaded").contains(new JsonPrimitive(sub))) {
                    return Reply.fail(String.format("子单%s已在调度单%s卸车，请勿重复卸车", sub, str(other, "dispatchNo")));
                }
            }
            carriers.add(carrier);
        }
        JsonArray rows = new JsonArray();
        for (int i = 0; i < subs.size(); i++) {
            JsonObject task = carriers.get(i);
            array(task, "unloaded").add(subs.get(i));
            JsonObject waybill = waybillOfCode(s, subs.get(i));
            for (JsonElement e : taskWaybills(s, task, org)) {
                JsonObject row = e.getAsJsonObject();
                if (waybill != null && str(waybill, "waybillNo").equals(str(row, "waybillNo"))) {
                    JsonObject kept = null;
                    for (JsonElement r : rows) {
                        if (str(row, "waybillNo").equals(str(r.getAsJsonObject(), "waybillNo"))) {
                            kept = r.getAsJsonObject();
                        }
                    }
                    if (kept == null) {
                        kept = row;
                        rows.add(kept);
                    }
                    array(kept, "subWaybillNoList").add(subs.get(i));
                }
            }
        }
        tray.addProperty("currentOrgCode", org);
        if ("true".equals(req.str("unBind"))) {
            tray.add("subWaybills", new JsonArray());
            tray.remove("endOrgCode");
        } else {
            tray.addProperty("moveInDispatchNo", str(carriers.get(0), "dispatchNo"));
            tray.addProperty("inStock", false);
        }
        if (!v2) {
            return Reply.ok(rows);
        }
        JsonObject result = new JsonObject();
        result.add("waybillList", rows);
        result.addProperty("dispatchNo", str(carriers.get(0), "dispatchNo"));
        result.addProperty("priorOrgCode", str(carriers.get(0), "startOrgCode"));
        result.addProperty("priorOrgName", orgName(s, str(carriers.get(0), "startOrgCode")));
        return Reply.ok(result);
    }

    /**
     * LoadTaskTrayUploadReq {trayNo, dispatchNo, currentOrgCode, nextOrgCode ...} -> TaskLoadScanSubmitResult: all
     * pieces on the tray go onto the load task; its next org must be the task's and none may be loaded already.
     */
    private static JsonElement loadTray(State s, Request req) {
        String org = orgOf(req);
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", empty(trayNo) ? "" : trayNo));
        }
        String dispatchNo = req.str("dispatchNo");
        JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
        if (task == null || !isOpen(task, LOAD, org)) {
            return Reply.fail(String.format("任务%s不存在或已完成装车", empty(dispatchNo) ? "" : dispatchNo));
        }
        JsonArray subs = array(tray, "subWaybills");
        if (!org.equals(at(tray)) || subs.size() == 0) {
            return Reply.fail(String.format("物资%s不在本机构或无集托子单", trayNo));
        }
        if ("true".equals(str(tray, "inStock"))) {
            return Reply.fail(String.format("物资%s在库%s，请先出库", trayNo, str(tray, "realNumberName")));
        }
        String next = nextOrg(s, org, str(tray, "endOrgCode"));
        if (!str(task, "endOrgCode").equals(next)) {
            return Reply.fail(String.format("物资%s下一站%s与任务%s下一站%s不符", trayNo, orgName(s, next), dispatchNo,
                    orgName(s, str(task, "endOrgCode"))));
        }
        for (JsonElement sub : subs) {
            for (JsonElement e : s.list("dispatchPlans")) {
                JsonObject other = e.getAsJsonObject();
                if (org.equals(str(other, "startOrgCode")) && array(other, "scans").contains(sub)) {
                    return Reply.fail(String.format("%s已在任务%s装车，请勿重复扫描", sub.getAsString(), str(other, "dispatchNo")));
                }
            }
        }
        for (JsonElement sub : subs) {
            array(task, "scans").add(sub.getAsString());
        }
        task.addProperty("taskStatus", LOADING);
        tray.addProperty("inStock", false);
        tray.remove("outDispatchNo");
        tray.addProperty("loadDispatchNo", dispatchNo);
        JsonObject result = new JsonObject();
        result.addProperty("nextOrgCode", next);
        result.addProperty("nextOrgName", orgName(s, next));
        result.addProperty("temperatureRangeCode", str(waybillOfCode(s, subs.get(0).getAsString()), "temperatureRangeCode"));
        return Reply.ok(result);
    }

    /**
     * RepealScanBatchReq {currentOrgCode, realTimeEnTruckSubList: [{subWaybillNo, dispatchNo, type}]}:
     * takes unloaded pieces (type 1 rows are materials) back out of their task.
     */
    private static JsonElement revokeUnload(State s, Request req) {
        String org = orgOf(req);
        List<String> subs = new ArrayList<>();
        JsonArray rows = req.body().getAsJsonArray("realTimeEnTruckSubList");
        for (JsonElement e : rows == null ? new JsonArray() : rows) {
            if (num(e.getAsJsonObject(), "type", 0) != 1) {
                subs.add(str(e.getAsJsonObject(), "subWaybillNo"));
            }
        }
        if (subs.isEmpty()) {
            return Reply.fail("撤销的子单为空");
        }
        List<JsonObject> owners = new ArrayList<>();
        for (String sub : subs) {
            JsonObject owner = null;
            for (JsonElement e : s.list("dispatchPlans")) {
                JsonObject task = e.getAsJsonObject();
                if (org.equals(str(task, "endOrgCode")) && array(task, "unloaded").contains(new JsonPrimitive(sub))) {
                    owner = task;
                }
            }
            if (owner == null) {
                return Reply.fail(String.format("子单%s未卸车扫描，无法撤销", sub));
            }
            if (UNLOAD_FINISH.equals(str(owner, "taskStatus"))) {
                return Reply.fail(String.format("任务%s已卸车完成，无法撤销", str(owner, "dispatchNo")));
            }
            owners.add(owner);
        }
        for (int i = 0; i < subs.size(); i++) {
            array(owners.get(i), "unloaded").remove(new JsonPrimitive(subs.get(i)));
        }
        return Reply.ok(null);
    }

    /**
     * TaskLoadRepealReq {currentOrgCode, scanDataReqList: [{dispatchNo, scanData, subWaybillNo, type}]}: takes
     * loaded pieces (type 1 rows are materials) back off their load tasks, all or none.
     */
    private static JsonElement revokeLoad(State s, Request req) {
        String org = orgOf(req);
        JsonArray rows = req.body().getAsJsonArray("scanDataReqList");
        if (rows == null || rows.size() == 0) {
            return Reply.fail("撤销的数据为空");
        }
        List<JsonObject> tasks = new ArrayList<>();
        List<JsonElement> pieces = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            String dispatchNo = str(row, "dispatchNo");
            JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (task == null || !org.equals(str(task, "startOrgCode"))) {
                return Reply.fail(String.format("任务%s不存在", empty(dispatchNo) ? "" : dispatchNo));
            }
            if (!isOpen(task, LOAD, org)) {
                return Reply.fail(String.format("任务%s已完成装车，无法撤销", dispatchNo));
            }
            boolean material = num(row, "type", 0) == 1;
            String code = empty(str(row, "subWaybillNo")) ? str(row, "scanData") : str(row, "subWaybillNo");
            JsonElement piece = material ? loadedMaterial(task, code) : new JsonPrimitive(empty(code) ? "" : code);
            if (piece == null || !material && !array(task, "scans").contains(piece) || pieces.contains(piece)) {
                return Reply.fail(String.format("%s此单未做装车扫描或已撤销装车", empty(code) ? "" : code));
            }
            tasks.add(task);
            pieces.add(piece);
        }
        for (int i = 0; i < pieces.size(); i++) {
            array(tasks.get(i), pieces.get(i).isJsonObject() ? "materials" : "scans").remove(pieces.get(i));
        }
        return Reply.ok(null);
    }

    /** The task's material row of that material number, or null. */
    private static JsonObject loadedMaterial(JsonObject task, String materialNo) {
        for (JsonElement e : array(task, "materials")) {
            if (materialNo != null && materialNo.equals(str(e.getAsJsonObject(), "materialNo"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** {orgCode, nextOrgCodeList} -> waybill numbers whose interception was lifted for these next orgs. */
    private static JsonElement interceptReleases(State s, Request req) {
        JsonArray result = new JsonArray();
        List<String> next = strings(req.body(), "nextOrgCodeList");
        for (JsonObject row : s.where("interceptReleases", "orgCode", orgOf(req))) {
            if (next.contains(str(row, "nextOrgCode"))) {
                result.add(str(row, "waybillNo"));
            }
        }
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ load task downloads

    /** DispatchTrayReq {dispatchNo, pageIndex, pageSize} -> {total, items}: trays moved out for this task and not loaded yet. */
    private static JsonElement trayRecordPage(State s, Request req) {
        JsonObject task = taskOf(s, req);
        if (task == null) {
            return noTask(req);
        }
        JsonArray trays = new JsonArray();
        for (JsonElement e : s.list("trays")) {
            JsonObject tray = e.getAsJsonObject();
            if (str(task, "dispatchNo").equals(str(tray, "outDispatchNo"))) {
                JsonObject model = new JsonObject();
                model.addProperty("trayNo", str(tray, "trayNo"));
                model.addProperty("dispatchNo", str(task, "dispatchNo"));
                model.addProperty("orgCode", str(tray, "orgCode"));
                trays.add(model);
            }
        }
        return Reply.ok(page(trays, req, "pageIndex"));
    }

    /** DispatchReq {dispatchNo, lastId, pageNo, pageSize} -> {items: [TaskDispatchWaybill], total, lastId}: the waybills to load. */
    private static JsonElement loadWaybillPage(State s, Request req) {
        JsonObject task = taskOf(s, req);
        if (task == null) {
            return noTask(req);
        }
        JsonObject page = page(taskWaybills(s, task, orgOf(req)), req, "pageNo");
        JsonArray items = page.getAsJsonArray("items");
        if (items.size() > 0) {
            page.addProperty("lastId", str(items.get(items.size() - 1).getAsJsonObject(), "waybillNo"));
        }
        return Reply.ok(page);
    }

    /**
     * DispatchPreWaybillReq {dispatchNoList, currentOrgCode, businessType} -> TaskPreWaybillResp {waybillNoList}: the
     * waybills pre-stowed on self-pickup load tasks (branchType 30 中心自提, 40 网点自提) of this org.
     */
    private static JsonElement selfPickupWaybills(State s, Request req) {
        if (!LOAD.equals(req.str("businessType"))) {
            return Reply.fail(String.format("业务类型%s不支持", req.str("businessType")));
        }
        String org = orgOf(req);
        JsonArray waybills = new JsonArray();
        for (String dispatchNo : strings(req.body(), "dispatchNoList")) {
            JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (task == null || !org.equals(str(task, "startOrgCode"))) {
                return Reply.fail(String.format("任务%s不存在", dispatchNo));
            }
            if (!"30".equals(str(task, "branchType")) && !"40".equals(str(task, "branchType"))) {
                return Reply.fail(String.format("任务%s不是自提任务", dispatchNo));
            }
            for (JsonElement no : array(task, "waybills")) {
                if (!waybills.contains(no)) {
                    waybills.add(no.getAsString());
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("waybillNoList", waybills);
        return Reply.ok(result);
    }

    /** TaskLoadDispatchWaybill {dispatchNo, waybillTaskList, materialInfoList}. */
    private static JsonElement loadWaybillList(State s, Request req) {
        JsonObject task = taskOf(s, req);
        if (task == null) {
            return noTask(req);
        }
        JsonObject result = new JsonObject();
        result.addProperty("dispatchNo", str(task, "dispatchNo"));
        result.add("waybillTaskList", taskWaybills(s, task, orgOf(req)));
        result.add("materialInfoList", new JsonArray());
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ tray move in / out

    /**
     * TaskTrayMoveReq {currentOrgCode, forkliftMan, businessType} -> List&lt;TaskTrayDetails&gt;: per task, the
     * trays to put into stock (REAL_UNLOAD_SCAN: unloaded from the task's car, "moveInDispatchNo", not in
     * stock yet) or to take out of stock for loading (REAL_LOAD_SCAN: in stock, going where an open load
     * task goes).
     */
    private static JsonElement trayMoveTasks(State s, Request req) {
        String org = orgOf(req);
        boolean in = UNLOAD.equals(req.str("businessType"));
        JsonArray result = new JsonArray();
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject task = e.getAsJsonObject();
            if (empty(str(task, "operateTaskNo"))) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (JsonElement t : s.list("trays")) {
                JsonObject tray = t.getAsJsonObject();
                if (!org.equals(at(tray)) || array(tray, "subWaybills").size() == 0) {
                    continue;
                }
                boolean inStock = "true".equals(str(tray, "inStock"));
                boolean wanted = in ? !inStock && str(task, "dispatchNo").equals(str(tray, "moveInDispatchNo"))
                        : inStock && isOpen(task, LOAD, org) && str(task, "endOrgCode").equals(nextOrg(s, org, str(tray, "endOrgCode")));
                if (wanted) {
                    items.add(trayMoveItem(s, tray, task, org));
                }
            }
            if (items.size() > 0) {
                JsonObject details = plan(s, task, in ? UNLOAD : LOAD);
                details.addProperty("businessType", in ? UNLOAD : LOAD);
                details.addProperty("trayNum", items.size());
                details.add("items", items);
                result.add(details);
            }
        }
        return Reply.ok(result);
    }

    /** TrayMoveUploadReq {trayNoList, numberCode, numberName, currentOrgCode ...}: the trays go into that goods area. */
    private static JsonElement moveIn(State s, Request req) {
        String org = orgOf(req);
        if (empty(req.str("numberCode"))) {
            return Reply.fail("货区为空，请扫描货区码");
        }
        List<JsonObject> trays = new ArrayList<>();
        for (String trayNo : strings(req.body(), "trayNoList")) {
            JsonObject tray = s.find("trays", "trayNo", trayNo);
            if (tray == null) {
                return Reply.fail(String.format("物资%s不存在", trayNo));
            }
            if (!org.equals(at(tray)) || empty(str(tray, "moveInDispatchNo")) || "true".equals(str(tray, "inStock"))) {
                return Reply.fail(String.format("物资%s没有待入库任务", trayNo));
            }
            trays.add(tray);
        }
        if (trays.isEmpty()) {
            return Reply.fail("入库物资为空");
        }
        for (JsonObject tray : trays) {
            tray.addProperty("inStock", true);
            tray.addProperty("realNumberCode", req.str("numberCode"));
            tray.addProperty("realNumberName", req.str("numberName"));
            tray.addProperty("inStockTime", State.now());
        }
        return Reply.ok(null);
    }

    /**
     * TrayMoveUploadReq {trayNoList, dispatchNo, balconyNo, currentOrgCode ...}: the trays leave stock for
     * the load task at its platform; the task's tray records list them until they are loaded.
     */
    private static JsonElement moveOut(State s, Request req) {
        String org = orgOf(req);
        String dispatchNo = req.str("dispatchNo");
        JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
        if (task == null || !isOpen(task, LOAD, org)) {
            return Reply.fail(String.format("装车任务%s不存在或已完成", empty(dispatchNo) ? "" : dispatchNo));
        }
        String balcony = req.str("balconyNo");
        if (balcony == null || !balcony.equals(str(task, "platformNo"))) {
            return Reply.fail(String.format("月台%s与任务%s的月台%s不一致", balcony, dispatchNo, str(task, "platformNo")));
        }
        List<JsonObject> trays = new ArrayList<>();
        for (String trayNo : strings(req.body(), "trayNoList")) {
            JsonObject tray = s.find("trays", "trayNo", trayNo);
            if (tray == null) {
                return Reply.fail(String.format("物资%s不存在", trayNo));
            }
            if (!org.equals(at(tray)) || !"true".equals(str(tray, "inStock"))) {
                return Reply.fail(String.format("物资%s不在库，无法出库", trayNo));
            }
            if (!str(task, "endOrgCode").equals(nextOrg(s, org, str(tray, "endOrgCode")))) {
                return Reply.fail(String.format("物资%s的下一站与任务%s不一致", trayNo, dispatchNo));
            }
            trays.add(tray);
        }
        if (trays.isEmpty()) {
            return Reply.fail("出库物资为空");
        }
        for (JsonObject tray : trays) {
            tray.addProperty("inStock", false);
            tray.addProperty("outDispatchNo", dispatchNo);
            tray.remove("realNumberCode");
            tray.remove("realNumberName");
        }
        return Reply.ok(null);
    }

    /**
     * TrayScanWaybillSubReq {subEwbNo, currentOrgCode} -> TrayLoadInfo {balconyNo, nextOrgList}: the platform and
     * next org of the open load task of this org that the piece is loaded on; none when it is on none.
     */
    private static JsonElement loadedPlatform(State s, Request req) {
        String sub = req.str("subEwbNo");
        if (waybillOfCode(s, sub) == null) {
            return Reply.fail(String.format("子单%s不存在", empty(sub) ? "" : sub));
        }
        JsonObject task = loadingTaskOf(s, sub, orgOf(req));
        if (task == null) {
            return Reply.ok(null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("balconyNo", platformOf(task));
        JsonArray next = new JsonArray();
        next.add(org(s, str(task, "endOrgCode")));
        result.add("nextOrgList", next);
        return Reply.ok(result);
    }

    /** The open load task of this org (none without an org) that the piece is loaded on, or null. */
    static JsonObject loadingTaskOf(State s, String sub, String org) {
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject task = e.getAsJsonObject();
            if (org != null && isOpen(task, LOAD, org) && array(task, "scans").contains(new JsonPrimitive(sub))) {
                return task;
            }
        }
        return null;
    }

    /**
     * TaskPlatformNextStationReq {currentOrgCode, platformNo} -> List&lt;PdaSite&gt;: the next orgs of the open load
     * tasks of this org at that platform; a platform must be one of the org's or one a task was given.
     */
    private static JsonElement platformNextOrgs(State s, Request req) {
        String platform = req.str("platformNo");
        if (empty(platform)) {
            return Reply.fail("月台号为空");
        }
        String org = orgOf(req);
        boolean known = false;
        for (JsonObject b : s.where("balconies", "orgCode", org)) {
            known |= platform.equals(str(b, "balconyNo"));
        }
        JsonArray next = new JsonArray();
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject task = e.getAsJsonObject();
            if (isOpen(task, LOAD, org) && platform.equals(platformOf(task))) {
                known = true;
                JsonObject site = org(s, str(task, "endOrgCode"));
                if (!next.contains(site)) {
                    next.add(site);
                }
            }
        }
        return known ? Reply.ok(next) : Reply.fail(String.format("月台%s不属于%s", platform, orgName(s, org)));
    }

    /** The platform the task loads at: the one scanned, else the one it was given. */
    private static String platformOf(JsonObject task) {
        return empty(str(task, "scanPlatformNo")) ? str(task, "platformNo") : str(task, "scanPlatformNo");
    }

    private static JsonObject trayMoveItem(State s, JsonObject tray, JsonObject task, String org) {
        JsonArray subs = array(tray, "subWaybills");
        JsonObject first = waybillOfCode(s, subs.get(0).getAsString());
        String end = str(tray, "endOrgCode");
        String next = nextOrg(s, org, end);
        JsonObject item = new JsonObject();
        item.addProperty("trayNo", str(tray, "trayNo"));
        item.addProperty("dispatchNo", str(task, "dispatchNo"));
        item.addProperty("operateTaskNo", str(task, "operateTaskNo"));
        item.addProperty("balconyNo", empty(str(task, "scanPlatformNo")) ? str(task, "platformNo") : str(task, "scanPlatformNo"));
        item.addProperty("nextOrgCode", next);
        item.addProperty("nextOrgName", orgName(s, next));
        item.addProperty("endOrgCode", end);
        item.addProperty("endOrgName", orgName(s, end));
        item.addProperty("temperatureRangeCode", str(first, "temperatureRangeCode"));
        item.addProperty("temperatureRangeName", str(first, "temperatureRangeName"));
        item.addProperty("piece", String.valueOf(subs.size()));
        item.addProperty("realNumberCode", str(tray, "realNumberCode"));
        item.addProperty("realNumberName", str(tray, "realNumberName"));
        return item;
    }

    // ------------------------------------------------------------------ helpers

    private static boolean isOpen(JsonObject task, String type, String org) {
        String status = str(task, "taskStatus");
        if (UNLOAD.equals(type)) {
            return org.equals(str(task, "endOrgCode"))
                    && (DRIVER_ARRIVE.equals(status) || SEAL_ARRIVE.equals(status) || UNLOADING.equals(status));
        }
        return org.equals(str(task, "startOrgCode")) && (PREPARE.equals(status) || LOADING.equals(status));
    }

    /** An org unloads the plans that end there and loads those that start there. */
    private static String typeOf(JsonObject task, String org) {
        return org.equals(str(task, "endOrgCode")) ? UNLOAD : LOAD;
    }

    private static JsonObject plan(State s, JsonObject task, String type) {
        JsonObject plan = new JsonObject();
        for (String field : new String[]{"dispatchNo", "operateTaskNo", "lineName", "licensePlate", "platformNo",
                "scanPlatformNo", "planStartTime", "branchType"}) {
            plan.addProperty(field, str(task, field));
        }
        // a task unloaded at a sorting line opens the 物资绑定 screen in its sorting-line mode
        plan.addProperty("sortingLine", "true".equals(str(task, "sortingLine")));
        JsonArray front = new JsonArray();
        JsonArray next = new JsonArray();
        if (UNLOAD.equals(type)) {
            front.add(org(s, str(task, "startOrgCode")));
        } else {
            next.add(org(s, str(task, "endOrgCode")));
        }
        plan.add("frontOrgInfoList", front);
        plan.add("nextOrgInfoList", next);
        plan.add("twoLevelSiteOrgList", new JsonArray());
        plan.add("loadingAndUnloadingManList", array(task, "operateManList").deepCopy());
        return plan;
    }

    private static JsonObject org(State s, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("orgCode", code);
        o.addProperty("orgName", orgName(s, code));
        return o;
    }

    static String orgName(State s, String code) {
        return str(s.find("sites", "orgCode", code), "orgName");
    }

    /**
     * The task's waybills as TaskDispatchWaybill rows. Unloading: handed over = pieces loaded on the car,
     * scanned = pieces unloaded. Loading: scanned = pieces loaded, in stock = the rest.
     */
    private static JsonArray taskWaybills(State s, JsonObject task, String org) {
        JsonArray rows = new JsonArray();
        boolean unload = UNLOAD.equals(typeOf(task, org));
        for (JsonElement no : array(task, "waybills")) {
            JsonObject waybill = s.find("waybills", "waybillNo", no.getAsString());
            if (waybill == null || cancelled(waybill)) {
                continue;
            }
            int loaded = 0;
            int unloaded = 0;
            for (JsonElement sub : array(waybill, "subWaybills")) {
                loaded += array(task, "scans").contains(sub) ? 1 : 0;
                unloaded += array(task, "unloaded").contains(sub) ? 1 : 0;
            }
            int total = num(waybill, "totalPiece", 0);
            JsonObject row = new JsonObject();
            row.addProperty("dispatchNo", str(task, "dispatchNo"));
            row.addProperty("waybillNo", str(waybill, "waybillNo"));
            row.addProperty("totalPiece", total);
            row.addProperty("weight", str(waybill, "weight"));
            row.addProperty("volume", str(waybill, "volume"));
            row.addProperty("productTypeCode", str(waybill, "productTypeCode"));
            row.addProperty("productTypeName", str(waybill, "productTypeName"));
            row.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
            row.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
            String next = nextOrg(s, org, str(waybill, "destOrgCode"));
            row.addProperty("nextOrgCode", next);
            row.addProperty("nextOrgName", orgName(s, next));
            row.addProperty("endOrgCode", str(waybill, "destOrgCode"));
            row.addProperty("endOrgName", orgName(s, str(waybill, "destOrgCode")));
            row.addProperty("unloadingHandoverPiece", unload ? loaded : 0);
            row.addProperty("unloadingScanPiece", unload ? unloaded : 0);
            row.addProperty("scanPiece", unload ? unloaded : loaded);
            row.addProperty("stockPiece", unload ? unloaded : total - loaded);
            if (unload) {
                row.addProperty("priorOrgCode", str(task, "startOrgCode"));
                row.addProperty("priorOrgName", orgName(s, str(task, "startOrgCode")));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Where a piece at org goes next on its way to dest: dest itself when a route leads there, else the first org routed from org that routes to dest. */
    static String nextOrg(State s, String org, String dest) {
        if (dest == null || dest.equals(org) || routeExists(s, org, dest)) {
            return dest;
        }
        for (JsonElement e : s.list("routes")) {
            JsonObject route = e.getAsJsonObject();
            if (org.equals(str(route, "from")) && routeExists(s, str(route, "to"), dest)) {
                return str(route, "to");
            }
        }
        return dest;
    }

    private static boolean routeExists(State s, String from, String to) {
        for (JsonElement e : s.list("routes")) {
            JsonObject route = e.getAsJsonObject();
            if (from != null && from.equals(str(route, "from")) && to != null && to.equals(str(route, "to"))) {
                return true;
            }
        }
        return false;
    }

    /** Where the tray is now: its current org, or the org it belongs to. */
    static String at(JsonObject tray) {
        return empty(str(tray, "currentOrgCode")) ? str(tray, "orgCode") : str(tray, "currentOrgCode");
    }

    /** A cancelled waybill (transportStatus AL_CANCEL) drops out of the tasks' waybill and piece lists. */
    private static boolean cancelled(JsonObject waybill) {
        return "AL_CANCEL".equals(str(waybill, "transportStatus"));
    }

    /** The seeded waybill that a waybill, sub-waybill or return-bill number stands for. */
    private static JsonObject waybillOfCode(State s, String code) {
        if (empty(code)) {
            return null;
        }
        for (JsonElement e : s.list("waybills")) {
            JsonObject waybill = e.getAsJsonObject();
            if (code.equals(str(waybill, "waybillNo")) || array(waybill, "subWaybills").contains(new JsonPrimitive(code))
                    || code.equals("HD" + str(waybill, "waybillNo"))) {
                return waybill;
            }
        }
        return null;
    }

    static JsonArray array(JsonObject o, String field) {
        JsonArray a = o == null ? null : o.getAsJsonArray(field);
        if (a == null) {
            a = new JsonArray();
            if (o != null) {
                o.add(field, a);
            }
        }
        return a;
    }

    /** The plan of the request's dispatchNo, when this org loads or unloads it. */
    private static JsonObject taskOf(State s, Request req) {
        JsonObject task = s.find("dispatchPlans", "dispatchNo", req.str("dispatchNo"));
        String org = orgOf(req);
        return task != null && (org.equals(str(task, "endOrgCode")) || org.equals(str(task, "startOrgCode"))) ? task : null;
    }

    private static JsonElement noTask(Request req) {
        return Reply.fail(String.format("任务%s不存在", empty(req.str("dispatchNo")) ? "" : req.str("dispatchNo")));
    }

    static String orgOf(Request req) {
        String org = req.str("currentOrgCode");
        if (empty(org)) {
            org = req.str("orgCode");
        }
        return empty(org) ? str(req.session, "orgCode") : org;
    }

    /** One page of rows: {items, total}; the page number field is 1-based. */
    private static JsonObject page(JsonArray rows, Request req, String pageField) {
        int pageNo = Math.max(1, num(req.body(), pageField, 1));
        int size = num(req.body(), "pageSize", 0);
        if (size <= 0) {
            size = Math.max(1, rows.size());
        }
        JsonArray items = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(rows.size(), pageNo * size); i++) {
            items.add(rows.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("total", rows.size());
        return page;
    }
}
