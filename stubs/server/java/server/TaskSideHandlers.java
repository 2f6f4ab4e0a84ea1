package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.State.empty;
import static server.State.num;
import static server.State.str;
import static server.State.strings;
import static server.TaskHandlers.array;
import static server.TaskHandlers.at;
import static server.TaskHandlers.orgName;
import static server.TaskHandlers.orgOf;

/**
 * Side screens of the task jobs. TaskPictureActivity: the photos of a load or unload task, kept in
 * "taskPictures", one row per photo type and submit: {dispatchNoList, businessType, fileType, remark,
 * fileNameList, createDateTime, createUserName}. LoadRepealBindTrayActivity (撤销并集托): loaded pieces are
 * taken off the load task ("scans") and bound to a tray of "trays", which then waits to be moved into stock
 * ("moveInDispatchNo" = the load task, "inStock" false); LoadTaskScanActivity asks for those trays before
 * finishing. TrayUnloadWaybillScanActivity (物资绑定 of the unload task): a piece comes off the task's car
 * ("unloaded") onto a tray, which then waits to be moved into stock the same way; at a sorting line the pieces
 * are those that the line sorted into one chute ("sortingScans" {orgCode, subWaybillNo, dispatchNo, operateId,
 * strategyConfigId, chuteCode, chuteType, scanEquipmentNo}), collected onto the tray together. The
 * tasks are the "dispatchPlans" of TaskHandlers: an org unloads the plans that end there (while unloading:
 * taskStatus 55) and loads those that start there (before departure: taskStatus 20, 25).
 */
final class TaskSideHandlers {

    private static final String UNLOAD = "REAL_UNLOAD_SCAN";
    private static final String LOAD = "REAL_LOAD_SCAN";
    private static final String OTHER = "999";

    private TaskSideHandlers() {
    }

    static void register(Router r, State s) {
        String pda = "/transport/intellectPlatform/pda";
        r.auth(Router.ECO, pda + "/uploadImage", req -> uploadImage(s, req));
        r.auth(Router.ECO, pda + "/queryUploadImage", req -> queryImages(s, req));
        String enTruck = "/operates-service/scanning/realTime/enTruck";
        r.auth(Router.ECO, enTruck + "/batchRevokeCollection", req -> revokeIntoTray(s, req));
        r.auth(Router.ECO, enTruck + "/getRevokeUnStockTrayList", req -> revokedTrays(s, req));
        String unloadTray = "/operates-service/scanning/unLoad/tray";
        r.auth(Router.ECO, unloadTray + "/upgrade/waybillDetail", req -> trayDetail(s, req));
        r.auth(Router.ECO, unloadTray + "/merge", req -> unloadOntoTray(s, req));
        String sorting = "/operates-service/ass/pda";
        r.auth(Router.ECO, sorting + "/queryWaybillInfo", req -> sortedPiece(s, req));
        r.auth(Router.ECO, sorting + "/queryScanList", req -> chutePieces(s, req));
        r.auth(Router.ECO, sorting + "/collection/tray", req -> collectOntoTray(s, req));
    }

    // ------------------------------------------------------------------ task photos

    /**
     * TaskDispatchTakePicReq {dispatchNoList, currentOrgCode, businessType, uploadFileList [{fileType,
     * remark, fileNameList}]}: every file must have been stored by the file-storage service, the 其他 group
     * needs a remark.
     */
    private static JsonElement uploadImage(State s, Request req) {
        String error = checkTasks(s, req);
        if (error != null) {
            return Reply.fail(error);
        }
        JsonElement groups = req.body().get("uploadFileList");
        if (groups == null || !groups.isJsonArray() || groups.getAsJsonArray().size() == 0) {
            return Reply.fail("请上传照片");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : groups.getAsJsonArray()) {
            JsonObject group = e.getAsJsonObject();
            List<String> names = strings(group, "fileNameList");
            if (names.isEmpty()) {
                return Reply.fail(String.format("照片类型%s没有照片", str(group, "fileType")));
            }
            for (String name : names) {
                if (s.file(name) == null) {
                    return Reply.fail(String.format("图片%s不存在", name));
                }
            }
            if (OTHER.equals(str(group, "fileType")) && empty(str(group, "remark"))) {
                return Reply.fail("其他类照片请填写备注");
            }
            JsonObject row = new JsonObject();
            row.add("dispatchNoList", req.body().get("dispatchNoList").deepCopy());
            row.addProperty("businessType", req.str("businessType"));
            row.addProperty("fileType", str(group, "fileType"));
            row.addProperty("remark", str(group, "remark"));
            row.add("fileNameList", group.get("fileNameList").deepCopy());
            row.addProperty("createDateTime", State.now());
            row.addProperty("createUserName", userName(s, req));
            rows.add(row);
        }
        for (JsonObject row : rows) {
            s.list("taskPictures").add(row);
        }
        return Reply.ok(null);
    }

    /** Same request without files -> List&lt;TaskHistoryTakePic&gt; {fileType, fileUrlList, remark, createDateTime, createUserName}. */
    private static JsonElement queryImages(State s, Request req) {
        String error = checkTasks(s, req);
        if (error != null) {
            return Reply.fail(error);
        }
        List<String> asked = strings(req.body(), "dispatchNoList");
        JsonArray result = new JsonArray();
        for (JsonElement e : s.list("taskPictures")) {
            JsonObject row = e.getAsJsonObject();
            boolean mine = false;
            for (String no : strings(row, "dispatchNoList")) {
                mine |= asked.contains(no);
            }
            if (!mine || !req.str("businessType").equals(str(row, "businessType"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("fileType", str(row, "fileType"));
            JsonArray urls = new JsonArray();
            for (String name : strings(row, "fileNameList")) {
                urls.add(FileHandlers.fileUrl(name));
            }
            item.add("fileUrlList", urls);
            item.addProperty("remark", str(row, "remark"));
            item.addProperty("createDateTime", str(row, "createDateTime"));
            item.addProperty("createUserName", str(row, "createUserName"));
            result.add(item);
        }
        return Reply.ok(result);
    }

    /** The request's business type and dispatch plans: null when this org unloads (or loads) them all. */
    private static String checkTasks(State s, Request req) {
        String type = req.str("businessType");
        if (!UNLOAD.equals(type) && !LOAD.equals(type)) {
            return String.format("业务类型%s不支持", type);
        }
        List<String> nos = strings(req.body(), "dispatchNoList");
        if (nos.isEmpty()) {
            return "调度单号不能为空";
        }
        String org = orgOf(req);
        for (String no : nos) {
            JsonObject task = s.find("dispatchPlans", "dispatchNo", no);
            if (task == null || !org.equals(str(task, UNLOAD.equals(type) ? "endOrgCode" : "startOrgCode"))) {
                return String.format("任务%s不存在", no);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ 撤销并集托

    /**
     * LoadTaskRepealTray {trayNo, currentOrgCode, nextOrgCode, endOrgCode, bindType, scanDataReqList
     * [{dispatchNo, subWaybillNo, scanData ...}] ...}: each piece must be loaded on an open load task of this
     * org and on no tray; all go off their tasks and onto the tray, or none does.
     */
    private static JsonElement revokeIntoTray(State s, Request req) {
        String org = orgOf(req);
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", empty(trayNo) ? "" : trayNo));
        }
        if (!org.equals(at(tray))) {
            return Reply.fail(String.format("[%s]物资不在当前机构,无法扫描", trayNo));
        }
        JsonElement items = req.body().get("scanDataReqList");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            return Reply.fail("暂无扫描信息");
        }
        List<JsonObject> tasks = new ArrayList<>();
        List<JsonPrimitive> subs = new ArrayList<>();
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String sub = empty(str(item, "subWaybillNo")) ? str(item, "scanData") : str(item, "subWaybillNo");
            String dispatchNo = str(item, "dispatchNo");
            JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (task == null || !org.equals(str(task, "startOrgCode"))) {
                return Reply.fail(String.format("任务%s不存在", empty(dispatchNo) ? "" : dispatchNo));
            }
            String status = str(task, "taskStatus");
            if (!"20".equals(status) && !"25".equals(status)) {
                return Reply.fail(String.format("任务%s已完成装车，无法撤销", dispatchNo));
            }
            JsonPrimitive piece = new JsonPrimitive(sub == null ? "" : sub);
            if (!array(task, "scans").contains(piece) || subs.contains(piece)) {
                return Reply.fail(String.format("%s此单未做装车扫描或已撤销装车", sub));
            }
            JsonObject holder = TrayHandlers.trayOfSub(s, sub);
            if (holder != null) {
                return Reply.fail(String.format("%s子单在%s托盘内，无法进行撤销扫描", sub, str(holder, "trayNo")));
            }
            tasks.add(task);
            subs.add(piece);
        }
        for (int i = 0; i < subs.size(); i++) {
            array(tasks.get(i), "scans").remove(subs.get(i));
            array(tray, "subWaybills").add(subs.get(i));
        }
        if (!empty(req.str("endOrgCode"))) {
            tray.addProperty("endOrgCode", req.str("endOrgCode"));
        }
        tray.addProperty("bindType", State.num(req.body(), "bindType", 2));
        tray.addProperty("currentOrgCode", org);
        tray.addProperty("moveInDispatchNo", str(tasks.get(0), "dispatchNo"));
        tray.addProperty("inStock", false);
        return Reply.ok(null);
    }

    /**
     * LoadTaskTrayMoveInReq {currentOrgCode, dispatchNoList} -> List&lt;TaskTrayDetails&gt;: per task, the trays
     * its revoked pieces were bound to that are not in stock yet.
     */
    private static JsonElement revokedTrays(State s, Request req) {
        String org = orgOf(req);
        JsonArray result = new JsonArray();
        for (String dispatchNo : strings(req.body(), "dispatchNoList")) {
            JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (task == null || !org.equals(str(task, "startOrgCode"))) {
                continue;
            }
            JsonArray trays = new JsonArray();
            for (JsonElement e : s.list("trays")) {
                JsonObject tray = e.getAsJsonObject();
                if (dispatchNo.equals(str(tray, "moveInDispatchNo")) && !"true".equals(str(tray, "inStock"))
                        && org.equals(str(tray, "currentOrgCode")) && array(tray, "subWaybills").size() > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("trayNo", str(tray, "trayNo"));
                    trays.add(item);
                }
            }
            if (trays.size() > 0) {
                JsonObject details = new JsonObject();
                details.addProperty("dispatchNo", dispatchNo);
                details.addProperty("businessType", LOAD);
                details.addProperty("lineName", str(task, "lineName"));
                details.addProperty("licensePlate", str(task, "licensePlate"));
                details.addProperty("trayNum", trays.size());
                details.add("items", trays);
                result.add(details);
            }
        }
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ 物资绑定 (unload task)

    /**
     * TrayUnloadReq {trayNo, currentOrgCode, pageIndex, pageSize} -> TrayInfoModel {trayNo, state, orgCode,
     * endOrgCode, nextOrgCode, bindType, temperatureRangeCode, totalCount, items}: the tray and one page of its
     * waybills (TaskTrayWaybill {waybillNo, openWaybillNumber, subWaybillNoList}), totalCount counting the
     * waybills. A tray in use at another org cannot be filled here.
     */
    private static JsonElement trayDetail(State s, Request req) {
        String org = orgOf(req);
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", empty(trayNo) ? "" : trayNo));
        }
        JsonArray subs = array(tray, "subWaybills");
        if (subs.size() > 0 && !org.equals(at(tray))) {
            return Reply.fail(String.format("[%s]物资不在当前机构,无法扫描", trayNo));
        }
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonElement e : subs) {
            JsonObject waybill = TrayHandlers.waybillOfSub(s, e.getAsString());
            if (waybill == null) {
                continue;
            }
            JsonObject row = rows.get(str(waybill, "waybillNo"));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("waybillNo", str(waybill, "waybillNo"));
                row.addProperty("openWaybillNumber", num(waybill, "totalPiece", 0));
                row.add("subWaybillNoList", new JsonArray());
                rows.put(str(waybill, "waybillNo"), row);
            }
            row.getAsJsonArray("subWaybillNoList").add(e.getAsString());
        }
        int pageIndex = Math.max(1, num(req.body(), "pageIndex", 1));
        int pageSize = Math.max(1, num(req.body(), "pageSize", 10));
        List<JsonObject> all = new ArrayList<>(rows.values());
        JsonArray items = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
            items.add(all.get(i));
        }
        JsonObject info = new JsonObject();
        info.addProperty("trayNo", trayNo);
        info.addProperty("state", tray.has("state") ? num(tray, "state", 1) : subs.size() == 0 ? 1 : 2);
        info.addProperty("orgCode", str(tray, "orgCode"));
        if (subs.size() > 0) {
            String end = str(tray, "endOrgCode");
            String next = TaskHandlers.nextOrg(s, org, end);
            info.addProperty("endOrgCode", end);
            info.addProperty("endOrgName", orgName(s, end));
            info.addProperty("nextOrgCode", next);
            info.addProperty("nextOrgName", orgName(s, next));
            info.addProperty("bindType", num(tray, "bindType", 2));
            JsonObject first = TrayHandlers.waybillOfSub(s, subs.get(0).getAsString());
            info.addProperty("temperatureRangeCode", str(first, "temperatureRangeCode"));
            info.addProperty("temperatureRangeName", str(first, "temperatureRangeName"));
        }
        info.addProperty("totalCount", all.size());
        info.add("items", items);
        return Reply.ok(info);
    }

    /**
     * TaskDispatchTrayUploadReq {trayNo, dispatchNo, currentOrgCode, endOrgCode, bindType, subEwbDetail {subEwbNo}}:
     * the piece comes off the car of the task being unloaded here (unless it was unloaded at this org already) onto
     * the tray, which keeps one temperature and one destination.
     */
    private static JsonElement unloadOntoTray(State s, Request req) {
        String org = orgOf(req);
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", empty(trayNo) ? "" : trayNo));
        }
        JsonElement detail = req.body().get("subEwbDetail");
        String sub = detail != null && detail.isJsonObject() ? str(detail.getAsJsonObject(), "subEwbNo") : null;
        JsonObject task = unloadingTask(s, org, req.str("dispatchNo"));
        if (task == null) {
            return Reply.fail(String.format("任务%s不存在或未开始卸车", empty(req.str("dispatchNo")) ? "" : req.str("dispatchNo")));
        }
        String end = req.str("endOrgCode");
        String refusal = bindRefusal(s, org, tray, sub, end, null);
        if (refusal != null) {
            return Reply.fail(refusal);
        }
        unloadOnto(s, org, tray, task, sub, end, num(req.body(), "bindType", 2));
        return Reply.ok(new JsonPrimitive(trayNo));
    }

    /**
     * SubWaybillInfo {orgCode, subWaybillNo} -> TaskTrayWaybill: what the sorting line at this org recorded for the
     * piece (operateId, strategyConfigId, chuteCode, chuteType, scanEquipmentNo, dispatchNo) with its waybill's next
     * org and temperature; null when the line never sorted it. A piece already on a tray is refused.
     */
    private static JsonElement sortedPiece(State s, Request req) {
        String org = orgOf(req);
        String sub = req.str("subWaybillNo");
        JsonObject waybill = TrayHandlers.waybillOfSub(s, sub);
        if (waybill == null) {
            return Reply.fail(String.format("子单%s不存在", empty(sub) ? "" : sub));
        }
        JsonObject holder = TrayHandlers.trayOfSub(s, sub);
        if (holder != null) {
            return Reply.fail(String.format("子单%s已绑定托盘%s", sub, str(holder, "trayNo")));
        }
        JsonObject record = sortingRecord(s, org, sub);
        return Reply.ok(record == null ? null : sortedRow(s, waybill, record, org));
    }

    /**
     * ScanWaybill {orgCode, operateId, chuteCode ...} -> List&lt;TaskTrayWaybill&gt;: the pieces of that sorting
     * run in that chute that are on no tray yet, one row per waybill with its pieces in waybillList
     * [{waybillNo, subWaybillNo, operateId, dispatchNo}].
     */
    private static JsonElement chutePieces(State s, Request req) {
        String org = orgOf(req);
        String operateId = req.str("operateId");
        String chute = req.str("chuteCode");
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject record : s.where("sortingScans", "orgCode", org)) {
            String sub = str(record, "subWaybillNo");
            JsonObject waybill = TrayHandlers.waybillOfSub(s, sub);
            if (waybill == null || !str(record, "operateId").equals(operateId) || !str(record, "chuteCode").equals(chute)
                    || TrayHandlers.trayOfSub(s, sub) != null) {
                continue;
            }
            JsonObject row = rows.get(str(waybill, "waybillNo"));
            if (row == null) {
                row = sortedRow(s, waybill, record, org);
                row.add("waybillList", new JsonArray());
                rows.put(str(waybill, "waybillNo"), row);
            }
            JsonObject piece = new JsonObject();
            piece.addProperty("waybillNo", str(waybill, "waybillNo"));
            piece.addProperty("subWaybillNo", sub);
            piece.addProperty("operateId", operateId);
            piece.addProperty("dispatchNo", str(record, "dispatchNo"));
            row.getAsJsonArray("waybillList").add(piece);
        }
        JsonArray result = new JsonArray();
        for (JsonObject row : rows.values()) {
            result.add(row);
        }
        return Reply.ok(result);
    }

    /**
     * AssScanRecordReq {orgCode, trayNo, nextOrgCode, temperatureRangeCode, waybillList [{subWaybillNo, dispatchNo}]}:
     * pieces that the line sorted here come off their task's car onto the tray, all or none; each must go to the
     * tray's next org and be of its temperature.
     */
    private static JsonElement collectOntoTray(State s, Request req) {
        String org = orgOf(req);
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", empty(trayNo) ? "" : trayNo));
        }
        JsonElement list = req.body().get("waybillList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.fail("集托子单为空");
        }
        String next = req.str("nextOrgCode");
        List<String> subs = new ArrayList<>();
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            String sub = str(e.getAsJsonObject(), "subWaybillNo");
            JsonObject record = sortingRecord(s, org, sub);
            if (record == null || subs.contains(sub)) {
                return Reply.fail(String.format("子单%s无分拣记录", sub));
            }
            JsonObject task = unloadingTask(s, org, str(record, "dispatchNo"));
            if (task == null) {
                return Reply.fail(String.format("任务%s不存在或未开始卸车", str(record, "dispatchNo")));
            }
            String refusal = bindRefusal(s, org, tray, sub, next, req.str("temperatureRangeCode"));
            if (refusal != null) {
                return Reply.fail(refusal);
            }
            subs.add(sub);
            tasks.add(task);
        }
        for (int i = 0; i < subs.size(); i++) {
            unloadOnto(s, org, tray, tasks.get(i), subs.get(i), next, 2);
        }
        return Reply.ok(new JsonPrimitive(trayNo));
    }

    /**
     * Why the piece cannot go onto the tray towards end (and, when given, of that temperature), or null: the
     * tray's pieces share one temperature and one destination, which must be the piece's next org from here or
     * its end org.
     */
    private static String bindRefusal(State s, String org, JsonObject tray, String sub, String end, String temperature) {
        String trayNo = str(tray, "trayNo");
        JsonObject waybill = TrayHandlers.waybillOfSub(s, sub);
        if (waybill == null) {
            return String.format("子单%s不存在", empty(sub) ? "" : sub);
        }
        JsonObject holder = TrayHandlers.trayOfSub(s, sub);
        if (holder != null) {
            return String.format("子单%s已绑定托盘%s", sub, str(holder, "trayNo"));
        }
        String dest = str(waybill, "destOrgCode");
        if (empty(end) || !end.equals(TaskHandlers.nextOrg(s, org, dest)) && !end.equals(dest)) {
            return String.format("目的站不一致：子单%s目的站并非%s", sub, empty(end) ? "" : orgName(s, end));
        }
        String pieceTemperature = str(waybill, "temperatureRangeCode");
        if (temperature != null && !temperature.equals(pieceTemperature)) {
            return String.format("温层不一致：子单%s温层%s", sub, str(waybill, "temperatureRangeName"));
        }
        JsonArray subs = array(tray, "subWaybills");
        if (subs.size() == 0) {
            return null;
        }
        if (!org.equals(at(tray))) {
            return String.format("[%s]物资不在当前机构,无法扫描", trayNo);
        }
        if (!end.equals(str(tray, "endOrgCode"))) {
            return String.format("目的站不一致：物资%s目的站为%s", trayNo, orgName(s, str(tray, "endOrgCode")));
        }
        JsonObject first = TrayHandlers.waybillOfSub(s, subs.get(0).getAsString());
        if (pieceTemperature != null && !pieceTemperature.equals(str(first, "temperatureRangeCode"))) {
            return String.format("温层不一致：子单%s与物资%s温层不一致", sub, trayNo);
        }
        return null;
    }

    /** The piece is unloaded from the task (once per org) and bound to the tray, which waits to be moved into stock. */
    private static void unloadOnto(State s, String org, JsonObject tray, JsonObject task, String sub, String end, int bindType) {
        JsonArray subs = array(tray, "subWaybills");
        if (subs.size() == 0) {
            tray.addProperty("endOrgCode", end);
            tray.addProperty("bindType", bindType);
        }
        subs.add(sub);
        tray.addProperty("currentOrgCode", org);
        tray.addProperty("moveInDispatchNo", str(task, "dispatchNo"));
        tray.addProperty("inStock", false);
        JsonPrimitive piece = new JsonPrimitive(sub);
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject other = e.getAsJsonObject();
            if (org.equals(str(other, "endOrgCode")) && array(other, "unloaded").contains(piece)) {
                return;
            }
        }
        array(task, "unloaded").add(piece);
    }

    /** The plan with this number that this org is unloading now (taskStatus 55), or null. */
    private static JsonObject unloadingTask(State s, String org, String dispatchNo) {
        JsonObject task = s.find("dispatchPlans", "dispatchNo", dispatchNo);
        return task != null && org.equals(str(task, "endOrgCode")) && "55".equals(str(task, "taskStatus")) ? task : null;
    }

    private static JsonObject sortingRecord(State s, String org, String sub) {
        for (JsonObject record : s.where("sortingScans", "orgCode", org)) {
            if (str(record, "subWaybillNo").equals(sub)) {
                return record;
            }
        }
        return null;
    }

    /** A sorted piece as TaskTrayWaybill: the line's record with its waybill's temperature and next org from here. */
    private static JsonObject sortedRow(State s, JsonObject waybill, JsonObject record, String org) {
        String next = TaskHandlers.nextOrg(s, org, str(waybill, "destOrgCode"));
        JsonObject row = new JsonObject();
        row.addProperty("waybillNo", str(waybill, "waybillNo"));
        row.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
        row.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
        row.addProperty("nextOrgCode", next);
        row.addProperty("nextOrgName", orgName(s, next));
        row.addProperty("subWaybillNo", str(record, "subWaybillNo"));
        row.addProperty("totalCargoCount", num(waybill, "totalPiece", 0));
        for (String field : new String[]{"dispatchNo", "operateId", "strategyConfigId", "chuteCode", "chuteType",
                "scanEquipmentNo"}) {
            row.addProperty(field, str(record, field));
        }
        return row;
    }

    // ------------------------------------------------------------------ helpers

    private static String userName(State s, Request req) {
        JsonObject employee = s.find("employees", "employeeNo", str(req.session, "employeeNo"));
        return employee == null ? "" : str(employee, "employeeName");
    }
}
