package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static server.State.empty;
import static server.State.str;

/**
 * Side screens of the task jobs. TaskPictureActivity: the photos of a load or unload task, kept in
 * "taskPictures", one row per photo type and submit: {dispatchNoList, businessType, fileType, remark,
 * fileNameList, createDateTime, createUserName}. LoadRepealBindTrayActivity (撤销并集托): loaded pieces are
 * taken off the load task ("scans") and bound to a tray of "trays", which then waits to be moved into stock
 * ("moveInDispatchNo" = the load task, "inStock" false); LoadTaskScanActivity asks for those trays before
 * finishing. The tasks are the "dispatchPlans" of TaskHandlers: an org unloads the plans that end there and
 * loads those that start there (before departure: taskStatus 20, 25).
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
                urls.add("http://" + Router.FILE_STORAGE + "/filestorage/" + name);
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
        String at = empty(str(tray, "currentOrgCode")) ? str(tray, "orgCode") : str(tray, "currentOrgCode");
        if (!org.equals(at)) {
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
            JsonObject holder = trayOf(s, sub);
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

    // ------------------------------------------------------------------ helpers

    private static JsonObject trayOf(State s, String sub) {
        for (JsonElement e : s.list("trays")) {
            JsonObject tray = e.getAsJsonObject();
            if (array(tray, "subWaybills").contains(new JsonPrimitive(sub))) {
                return tray;
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String field) {
        JsonArray a = o.getAsJsonArray(field);
        if (a == null) {
            a = new JsonArray();
            o.add(field, a);
        }
        return a;
    }

    private static String userName(State s, Request req) {
        JsonObject employee = s.find("employees", "employeeNo", str(req.session, "employeeNo"));
        return employee == null ? "" : str(employee, "employeeName");
    }

    private static String orgOf(Request req) {
        String org = req.str("currentOrgCode");
        if (empty(org)) {
            org = req.str("orgCode");
        }
        return empty(org) ? str(req.session, "orgCode") : org;
    }

    private static List<String> strings(JsonObject o, String field) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(field);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    list.add(item.getAsString());
                }
            }
        }
        return list;
    }
}
