/*
 * Serves the tray, material, stock-count, waybill-route and stock endpoints, which register
 * attaches to the Router as authenticated routes over one shared State. Each handler reads its
 * request body, finds or changes JSON rows in that State ("trays", "waybills", "sites", "routes",
 * "trayInventoryPlans", "trayInventoryRecords") and answers with Reply.ok or with Reply.fail and a
 * message. A tray's state comes from its "state" field when that field is present; otherwise a
 * tray with no sub-waybills is unused and any other tray is in use. Next orgs are found from the
 * seeded routes, either direct or through one stop. In manageOperates, batchMerge and planBind,
 * every check runs before any change is made, so a refused request leaves State as it was.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.State.empty;
import static server.State.num;
import static server.State.str;

/**
 * Tray management: build, sub-waybills, merge, unbind, move stock, stock count, materials.
 *
 * Seeded "trays" rows are {trayNo, materialCode, orgCode, subWaybills, endOrgCode, bindType,
 * realNumberCode, realNumberName}; a tray with sub-waybills is in use (state 2), an empty one unused
 * (state 1). The stock-count plans and their scans live in "trayInventoryPlans" and
 * "trayInventoryRecords", made at run time.
 */
final class TrayHandlers {

    private static final int UNUSED = 1;
    private static final int IN_USE = 2;
    private static final int TURNING = 3;
    private static final int FINISH_TAKE = 2;

    private TrayHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(Router.ECO, "/operates-service/pdaScanTray/queryTrayInHewbNoByTrayNoOrHewbNo", req -> queryTray(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/queryTrayInfoByHewbNo", req -> trayOfHewb(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/uploadTrayHewb", req -> uploadHewb(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/saveTrayDetail", req -> saveTrayDetail(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/getRouteIntersection", req -> routeIntersection(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/trayManageOperates", req -> manageOperates(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/batchMerge", req -> batchMerge(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/unboundTrayHewbs", req -> unbind(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/transfer", req -> transfer(s, req));
        r.auth(Router.ECO, "/operates-service/pdaScanTray/queryPackageList", req -> packageList(s, req));
        r.auth(Router.ECO, "/operates-service/tray/material/temp/create", req -> createMaterials(s, req));
        r.auth(Router.ECO, "/operates-service/tray/detailByTrayNo", req -> materialDetail(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/materials/scan", req -> materialScan(s, req));
        r.auth(Router.ECO, "/operates-service/pdaTrayInventory/list", req -> planList(s, req));
        r.auth(Router.ECO, "/operates-service/pdaTrayInventory/create", req -> planCreate(s, req));
        r.auth(Router.ECO, "/operates-service/pdaTrayInventory/history", req -> planHistory(s, req));
        r.auth(Router.ECO, "/operates-service/pdaTrayInventory/bind", req -> planBind(s, req));
        r.auth(Router.ECO, "/operates-service/pdaTrayInventory/finish", req -> planFinish(s, req));
        // the waybill/route and stock look-ups that the tray build and sub-waybill screens make
        r.auth(Router.ECO, "/operates-service/scanning/load/tray/getEwbInfoAndNextOrgCode", req -> waybillRoute(s, req));
        r.auth(Router.ECO, "/stocks-service/api/stocks/stockForPda/judgeCurrentOrgStock", req -> subStock(s, req));
    }

    // ------------------------------------------------------------------ trays and sub-waybills

    /** QueryTrayInfoPageReq {trayNo | hewbNo, orgCode, pageIndex, pageSize} -> TrayInfoModel. */
    private static JsonElement queryTray(State s, Request req) {
        String trayNo = req.str("trayNo");
        String hewbNo = req.str("hewbNo");
        JsonObject tray;
        if (!empty(trayNo)) {
            tray = s.find("trays", "trayNo", trayNo);
            if (tray == null) {
                return Reply.fail(String.format("物资%s不存在", trayNo));
            }
        } else {
            if (waybillOfSub(s, hewbNo) == null) {
                return Reply.fail(String.format("子单%s不存在", hewbNo));
            }
            tray = trayOfSub(s, hewbNo);
            if (tray == null) {
                // a piece on no tray: the screens read a success without a tray (TaskUnloadScanActivity, LoadTaskScanActivity);
                // one loaded on a car of this org comes as a record without a tray number, which the out-stock tab
                // (TrayMoveStorageOutFragment.trayOutInfo) follows to the platform it was loaded at
                return Reply.ok(TaskHandlers.loadingTaskOf(s, hewbNo, req.str("orgCode")) != null ? new JsonObject() : JsonNull.INSTANCE);
            }
        }
        int pageIndex = Math.max(1, num(req.body(), "pageIndex", 1));
        int pageSize = Math.max(1, num(req.body(), "pageSize", 300));
        return Reply.ok(trayInfo(s, tray, pageIndex, pageSize));
    }

    /** {hewbNo} -> the TrayInfoModel of the tray that holds it, or null. */
    private static JsonElement trayOfHewb(State s, Request req) {
        JsonObject tray = trayOfSub(s, req.str("hewbNo"));
        return Reply.ok(tray == null ? JsonNull.INSTANCE : trayInfo(s, tray, 1, 300));
    }

    /** UploadTrayDetails {trayNo, hewbNo, orgCode, endOrgCode, bindType}: binds one sub-waybill. */
    private static JsonElement uploadHewb(State s, Request req) {
        String trayNo = req.str("trayNo");
        String hewbNo = req.str("hewbNo");
        String orgCode = req.str("orgCode");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", trayNo));
        }
        if (!orgCode.equals(str(tray, "orgCode"))) {
            return Reply.fail(String.format("物资%s不属于%s，无法集货", trayNo, siteName(s, orgCode)));
        }
        String refusal = bindRefusal(s, tray, hewbNo);
        if (refusal != null) {
            return Reply.fail(refusal);
        }
        JsonArray subs = tray.getAsJsonArray("subWaybills");
        if (subs.size() > 0 && !empty(str(tray, "endOrgCode")) && !str(tray, "endOrgCode").equals(req.str("endOrgCode"))) {
            return Reply.fail(String.format("目的站不一致：物资%s目的站为%s", trayNo, siteName(s, str(tray, "endOrgCode"))));
        }
        if (subs.size() == 0) {
            tray.addProperty("endOrgCode", req.str("endOrgCode"));
            tray.addProperty("bindType", num(req.body(), "bindType", 2));
        }
        subs.add(hewbNo);
        tray.addProperty("currentOrgCode", orgCode);
        return Reply.ok(new JsonPrimitive(hewbNo));
    }

    /** Why this sub-waybill cannot go onto the tray, or null. */
    private static String bindRefusal(State s, JsonObject tray, String hewbNo) {
        JsonObject waybill = waybillOfSub(s, hewbNo);
        if (waybill == null) {
            return String.format("子单%s不存在", hewbNo);
        }
        JsonObject holder = trayOfSub(s, hewbNo);
        if (holder != null) {
            return holder == tray ? String.format("子单%s已在物资%s内", hewbNo, str(tray, "trayNo"))
                    : String.format("子单%s已绑定在物资%s上，请先解绑", hewbNo, str(holder, "trayNo"));
        }
        String trayTemperature = temperatureCode(s, tray);
        String temperature = str(waybill, "temperatureRangeCode");
        if (!empty(trayTemperature) && !trayTemperature.equals(temperature)) {
            return String.format("温层不一致：子单%s温层%s与物资%s温层不一致", hewbNo, str(waybill, "temperatureRangeName"), str(tray, "trayNo"));
        }
        return null;
    }

    /** TraySaveRouteBindTypeReq {trayNo, endOrgCode, endOrgName, bindType}. */
    private static JsonElement saveTrayDetail(State s, Request req) {
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", trayNo));
        }
        String endOrgCode = req.str("endOrgCode");
        if (s.find("sites", "orgCode", endOrgCode) == null) {
            return Reply.fail(String.format("目的站%s不存在", endOrgCode));
        }
        tray.addProperty("endOrgCode", endOrgCode);
        tray.addProperty("bindType", num(req.body(), "bindType", 2));
        return Reply.ok(new JsonPrimitive(true));
    }

    /**
     * TrayRouteReq {trayNo, bindType, orgCode} -> TrayRouteSite {nextRouteList}: the sites that every
     * waybill on the tray can go to, the next centre on its route (bindType 2) or its end org (1).
     */
    private static JsonElement routeIntersection(State s, Request req) {
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", trayNo));
        }
        String orgCode = req.str("orgCode");
        boolean centre = num(req.body(), "bindType", 2) == 2;
        List<String> common = null;
        for (JsonElement e : tray.getAsJsonArray("subWaybills")) {
            JsonObject waybill = waybillOfSub(s, e.getAsString());
            if (waybill == null) {
                continue;
            }
            String dest = str(waybill, "destOrgCode");
            List<String> sites = new ArrayList<>();
            String next = centre ? nextOrg(s, orgCode, dest) : dest;
            if (next != null) {
                sites.add(next);
            }
            if (common == null) {
                common = sites;
            } else {
                common.retainAll(sites);
            }
        }
        JsonArray list = new JsonArray();
        if (common != null) {
            for (String code : common) {
                list.add(site(s, code));
            }
        }
        JsonObject result = new JsonObject();
        result.add("nextRouteList", list);
        return Reply.ok(result);
    }

    /** TrayManageWaybillReq {trayNo, orgCode, operateHewbNos: [{operateType ADD|DEL, hewbNo}]}, all or none. */
    private static JsonElement manageOperates(State s, Request req) {
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", trayNo));
        }
        JsonArray subs = tray.getAsJsonArray("subWaybills");
        JsonArray operations = req.body().has("operateHewbNos") ? req.body().getAsJsonArray("operateHewbNos") : new JsonArray();
        if (operations.size() == 0) {
            return Reply.fail("暂无子单操作记录");
        }
        List<String> adds = new ArrayList<>();
        List<String> dels = new ArrayList<>();
        for (JsonElement e : operations) {
            JsonObject operation = e.getAsJsonObject();
            String hewbNo = str(operation, "hewbNo");
            if ("DEL".equals(str(operation, "operateType"))) {
                if (!subs.contains(new JsonPrimitive(hewbNo))) {
                    return Reply.fail(String.format("子单%s不在物资%s内", hewbNo, trayNo));
                }
                dels.add(hewbNo);
            } else {
                String refusal = bindRefusal(s, tray, hewbNo);
                if (refusal != null) {
                    return Reply.fail(refusal);
                }
                adds.add(hewbNo);
            }
        }
        for (String hewbNo : dels) {
            subs.remove(new JsonPrimitive(hewbNo));
        }
        for (String hewbNo : adds) {
            subs.add(hewbNo);
        }
        if (subs.size() == 0) {
            clearRoute(tray);
        }
        return Reply.ok(new JsonPrimitive(trayNo));
    }

    /**
     * TrayMergeBatchUploadReq {sourceTrayNoList, targetTrayNo, orgCode}: every sub-waybill of the
     * sources moves onto the target; sources and target must share temperature and destination.
     */
    private static JsonElement batchMerge(State s, Request req) {
        String targetNo = req.str("targetTrayNo");
        JsonObject target = s.find("trays", "trayNo", targetNo);
        if (target == null) {
            return Reply.fail(String.format("物资%s不存在", targetNo));
        }
        JsonArray sourceNos = req.body().has("sourceTrayNoList") ? req.body().getAsJsonArray("sourceTrayNoList") : new JsonArray();
        if (sourceNos.size() == 0) {
            return Reply.fail("请扫描需要合并的物资编码");
        }
        JsonObject reference = state(target) == IN_USE ? target : null;
        List<JsonObject> sources = new ArrayList<>();
        for (JsonElement e : sourceNos) {
            String sourceNo = e.getAsString();
            JsonObject source = s.find("trays", "trayNo", sourceNo);
            if (source == null) {
                return Reply.fail(String.format("物资%s不存在", sourceNo));
            }
            if (source == target) {
                return Reply.fail(String.format("物资%s不能合并到自身", sourceNo));
            }
            if (state(source) != IN_USE) {
                return Reply.fail(String.format("物资%s内无子单信息", sourceNo));
            }
            if (reference != null) {
                if (!same(temperatureCode(s, reference), temperatureCode(s, source))) {
                    return Reply.fail(String.format("物资%s与物资%s温层不一致，不能合并", sourceNo, str(reference, "trayNo")));
                }
                if (!same(str(reference, "endOrgCode"), str(source, "endOrgCode"))) {
                    return Reply.fail(String.format("物资%s与物资%s目的站流向不一致，不能合并", sourceNo, str(reference, "trayNo")));
                }
            } else {
                reference = source;
            }
            sources.add(source);
        }
        JsonArray targetSubs = target.getAsJsonArray("subWaybills");
        if (targetSubs.size() == 0) {
            target.addProperty("endOrgCode", str(reference, "endOrgCode"));
            target.addProperty("bindType", num(reference, "bindType", 2));
        }
        for (JsonObject source : sources) {
            targetSubs.addAll(source.getAsJsonArray("subWaybills"));
            source.add("subWaybills", new JsonArray());
            clearRoute(source);
        }
        target.addProperty("currentOrgCode", req.str("orgCode"));
        return Reply.ok(new JsonPrimitive(targetNo));
    }

    /** QueryTrayInfoReq {trayNo, orgCode}: every sub-waybill leaves the tray. */
    private static JsonElement unbind(State s, Request req) {
        String trayNo = req.str("trayNo");
        String orgCode = req.str("orgCode");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", trayNo));
        }
        if (!orgCode.equals(str(tray, "orgCode"))) {
            return Reply.fail(String.format("物资%s属于%s，%s不能解除绑定", trayNo, siteName(s, str(tray, "orgCode")), siteName(s, orgCode)));
        }
        if (tray.getAsJsonArray("subWaybills").size() == 0) {
            return Reply.fail(String.format("物资%s内无绑定子单", trayNo));
        }
        tray.add("subWaybills", new JsonArray());
        clearRoute(tray);
        return Reply.ok(new JsonPrimitive(trayNo));
    }

    /** TrayMoveStock {trayNo, transferNumberCode, transferNumberName, temperatureRangeCode}. */
    private static JsonElement transfer(State s, Request req) {
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", trayNo));
        }
        int state = state(tray);
        if (state != IN_USE && state != TURNING) {
            return Reply.fail(String.format("物资%s状态%s，不可移库", trayNo, stateName(state)));
        }
        String areaCode = req.str("transferNumberCode");
        if (empty(areaCode)) {
            return Reply.fail("目标库区不能为空");
        }
        if (areaCode.equals(str(tray, "realNumberCode"))) {
            return Reply.fail(String.format("物资%s已在库区%s", trayNo, str(tray, "realNumberName")));
        }
        String temperature = temperatureCode(s, tray);
        if (!empty(temperature) && !temperature.equals(req.str("temperatureRangeCode"))) {
            return Reply.fail(String.format("温层不一致，物资%s不能移入%s", trayNo, req.str("transferNumberName")));
        }
        tray.addProperty("realNumberCode", areaCode);
        tray.addProperty("realNumberName", req.str("transferNumberName"));
        return Reply.ok(new JsonPrimitive(true));
    }

    // ------------------------------------------------------------------ materials

    /** {state, tag, orgCode} or {trayNo, orgCode} -> ParcelModel {unused, inUse, inTransit, completed, items}. */
    private static JsonElement packageList(State s, Request req) {
        String orgCode = req.str("orgCode");
        String trayNo = req.str("trayNo");
        JsonObject result = new JsonObject();
        JsonArray items = new JsonArray();
        if (!empty(trayNo)) {
            JsonObject tray = s.find("trays", "trayNo", trayNo);
            if (tray == null || !orgCode.equals(str(tray, "orgCode"))) {
                return Reply.fail(String.format("%s暂无物资%s", siteName(s, orgCode), trayNo));
            }
            items.add(parcel(s, tray));
            result.add("items", items);
            return Reply.ok(result);
        }
        int wanted = num(req.body(), "state", IN_USE);
        int days = num(req.body(), "tag", 7);
        LocalDate from = LocalDate.now().minusDays(days == 0 ? 0 : days - 1);
        int[] counts = new int[5];
        for (JsonObject tray : s.where("trays", "orgCode", orgCode)) {
            String created = str(tray, "gmtCreate");
            if (created != null && LocalDate.parse(created.substring(0, 10)).isBefore(from)) {
                continue;
            }
            int state = state(tray);
            if (state < counts.length) {
                counts[state]++;
            }
            if (state == wanted) {
                items.add(parcel(s, tray));
            }
        }
        result.addProperty("unused", counts[UNUSED]);
        result.addProperty("inUse", counts[IN_USE]);
        result.addProperty("inTransit", counts[TURNING]);
        result.addProperty("completed", counts[4]);
        result.add("items", items);
        return Reply.ok(result);
    }

    /** MaterialTempReq {num, materialCode TEMP_BAG|TEMP_TRAY, orgCode} -> the new material codes. */
    private static JsonElement createMaterials(State s, Request req) {
        int count = num(req.body(), "num", 0);
        if (count < 1 || count > 20) {
            return Reply.fail("建包数范围1-20");
        }
        String kind = req.str("materialCode");
        String prefix = null;
        for (JsonElement e : s.list("materialTypes")) {
            JsonObject type = e.getAsJsonObject();
            boolean bag = "TEMP_BAG".equals(kind) && "30".equals(str(type, "isMerge"));
            boolean tray = "TEMP_TRAY".equals(kind) && "0".equals(str(type, "isMerge"));
            if (prefix == null && (bag || tray)) {
                prefix = str(type, "code");
            }
        }
        if (prefix == null) {
            return Reply.fail(String.format("物资类型%s不存在", kind));
        }
        long next = 10000001;
        for (JsonElement e : s.list("trays")) {
            String no = str(e.getAsJsonObject(), "trayNo");
            if (no.startsWith(prefix) && no.substring(prefix.length()).matches("\\d{8}")) {
                next = Math.max(next, Long.parseLong(no.substring(prefix.length())) + 1);
            }
        }
        JsonArray created = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject tray = new JsonObject();
            tray.addProperty("trayNo", prefix + (next + i));
            tray.addProperty("materialCode", prefix);
            tray.addProperty("orgCode", req.str("orgCode"));
            tray.add("subWaybills", new JsonArray());
            tray.addProperty("gmtCreate", State.now());
            s.list("trays").add(tray);
            created.add(prefix + (next + i));
        }
        return Reply.ok(created);
    }

    /** {trayNo} -> TrayInfoModel with the material type. */
    private static JsonElement materialDetail(State s, Request req) {
        String trayNo = req.str("trayNo");
        JsonObject tray = s.find("trays", "trayNo", trayNo);
        if (tray == null) {
            return Reply.fail(String.format("物资%s不存在", trayNo));
        }
        return Reply.ok(trayInfo(s, tray, 1, 0));
    }

    /**
     * MaterialsScanReq {scanData, currentOrgCode} -> MaterialSupplies of a tray or packing material: its org, the org
     * it is at (of its last arrive scan), its package (packageTaskNo, subWaybillNo) and, when its last send or arrive
     * scan (scanRecords with materialNo) is a send from another org, that org as previousOrgCode/Name.
     */
    private static JsonElement materialScan(State s, Request req) {
        String code = req.str("scanData");
        JsonObject tray = s.find("trays", "trayNo", code);
        JsonObject packed = s.find("repackages", "materialNo", code);
        if (tray == null && s.find("packageMaterials", "materialNo", code) == null) {
            return Reply.fail(String.format("暂无查询到%s物资信息", code));
        }
        String orgCode = tray != null ? str(tray, "orgCode") : str(packed, "orgCode");
        String at = tray != null && !empty(str(tray, "currentOrgCode")) ? str(tray, "currentOrgCode") : orgCode;
        JsonObject last = null;
        for (JsonObject rec : s.where("scanRecords", "materialNo", code)) {
            last = rec;
            if (num(rec, "scanType", 0) == 1300) {
                at = str(rec, "orgCode");
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("materialNo", code);
        result.addProperty("orgCode", orgCode);
        result.addProperty("currentOrgCode", at);
        if (packed != null) {
            result.addProperty("packageTaskNo", str(packed, "packageTaskNo"));
            result.addProperty("subWaybillNo", str(packed, "subWaybillNo"));
        }
        if (last != null && num(last, "scanType", 0) == 1200 && !str(last, "orgCode").equals(req.str("currentOrgCode"))) {
            result.addProperty("previousOrgCode", str(last, "orgCode"));
            result.addProperty("previousOrgName", siteName(s, str(last, "orgCode")));
        }
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ stock count

    /** OrgBaseModel {orgCode} -> TrayTakeStockModel {trayStockSum, list}. */
    private static JsonElement planList(State s, Request req) {
        String orgCode = req.str("orgCode");
        JsonArray list = new JsonArray();
        for (JsonObject plan : s.where("trayInventoryPlans", "orgCode", orgCode)) {
            list.add(plan.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.addProperty("trayStockSum", String.valueOf(s.where("trays", "orgCode", orgCode).size()));
        result.add("list", list);
        return Reply.ok(result);
    }

    /** AddTrayTakeStockPlanReq {orgCode, orgName, creator} -> the new TrayTakeStockPlanModel. */
    private static JsonElement planCreate(State s, Request req) {
        String orgCode = req.str("orgCode");
        List<JsonObject> plans = s.where("trayInventoryPlans", "orgCode", orgCode);
        for (JsonObject plan : plans) {
            if (num(plan, "state", 0) != FINISH_TAKE) {
                return Reply.fail(String.format("盘点任务%s未完成，完成后可创建新任务", str(plan, "bizNo")));
            }
        }
        String day = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        int traySum = s.where("trays", "orgCode", orgCode).size();
        JsonObject plan = new JsonObject();
        plan.addProperty("bizNo", String.format("PD%s%s%03d", orgCode, day, plans.size() + 1));
        plan.addProperty("cycle", String.format("%s第%d次盘点", day, plans.size() + 1));
        plan.addProperty("traySum", traySum);
        plan.addProperty("trayScanSum", 0);
        plan.addProperty("trayDiffSum", traySum);
        plan.addProperty("state", 1);
        plan.addProperty("orgCode", orgCode);
        plan.addProperty("orgName", req.str("orgName"));
        plan.addProperty("creator", req.str("creator"));
        s.list("trayInventoryPlans").add(plan);
        return Reply.ok(plan.deepCopy());
    }

    /** TrayTakeStockScanRecordReq {bizNo} -> List&lt;TrayTakeStockRecord&gt;, newest first. */
    private static JsonElement planHistory(State s, Request req) {
        String bizNo = req.str("bizNo");
        if (s.find("trayInventoryPlans", "bizNo", bizNo) == null) {
            return Reply.fail(String.format("盘点任务%s不存在", bizNo));
        }
        JsonArray records = new JsonArray();
        for (JsonObject record : s.where("trayInventoryRecords", "bizNo", bizNo)) {
            records.add(record.deepCopy());
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            newestFirst.add(records.get(i));
        }
        return Reply.ok(newestFirst);
    }

    /** TrayTakeStockScanRecordModel {bizNo, cycle, orgCode, item: [{trayNo, materialCode, materialName, scanTime}]}. */
    private static JsonElement planBind(State s, Request req) {
        String bizNo = req.str("bizNo");
        JsonObject plan = s.find("trayInventoryPlans", "bizNo", bizNo);
        if (plan == null) {
            return Reply.fail(String.format("盘点任务%s不存在", bizNo));
        }
        if (num(plan, "state", 0) == FINISH_TAKE) {
            return Reply.fail(String.format("盘点任务%s已完结，不能继续盘点", bizNo));
        }
        JsonArray items = req.body().has("item") ? req.body().getAsJsonArray("item") : new JsonArray();
        if (items.size() == 0) {
            return Reply.fail("暂无需要提交的盘点数据");
        }
        Map<String, JsonObject> scanned = new LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String trayNo = str(item, "trayNo");
            if (s.find("trays", "trayNo", trayNo) == null) {
                return Reply.fail(String.format("物资%s不存在", trayNo));
            }
            for (JsonObject record : s.where("trayInventoryRecords", "bizNo", bizNo)) {
                if (trayNo.equals(str(record, "trayNo"))) {
                    return Reply.fail(String.format("物资%s已盘点", trayNo));
                }
            }
            scanned.put(trayNo, item);
        }
        for (JsonObject item : scanned.values()) {
            JsonObject record = new JsonObject();
            record.addProperty("bizNo", bizNo);
            record.addProperty("cycle", str(plan, "cycle"));
            record.addProperty("orgCode", str(plan, "orgCode"));
            record.addProperty("orgName", str(plan, "orgName"));
            record.addProperty("trayNo", str(item, "trayNo"));
            record.addProperty("typeCode", str(item, "materialCode"));
            record.addProperty("typeName", str(item, "materialName"));
            record.addProperty("scanTime", empty(str(item, "scanTime")) ? State.now() : str(item, "scanTime"));
            s.list("trayInventoryRecords").add(record);
        }
        int scannedSum = s.where("trayInventoryRecords", "bizNo", bizNo).size();
        plan.addProperty("trayScanSum", scannedSum);
        plan.addProperty("trayDiffSum", Math.max(0, num(plan, "traySum", 0) - scannedSum));
        return Reply.ok(new JsonPrimitive(true));
    }

    /** TrayTakeStockPlanFinish {bizNo, state}. */
    private static JsonElement planFinish(State s, Request req) {
        String bizNo = req.str("bizNo");
        JsonObject plan = s.find("trayInventoryPlans", "bizNo", bizNo);
        if (plan == null) {
            return Reply.fail(String.format("盘点任务%s不存在", bizNo));
        }
        if (num(plan, "state", 0) == FINISH_TAKE) {
            return Reply.fail(String.format("盘点任务%s已完结", bizNo));
        }
        plan.addProperty("state", FINISH_TAKE);
        return Reply.ok(new JsonPrimitive(true));
    }

    // ------------------------------------------------------------------ waybill route and stock

    /**
     * TaskWaybillReq {ewbNo (a waybill or sub-waybill no), currentOrgCode} -> TaskDispatchWaybill with
     * the next org on the seeded routes from the current org towards the waybill's destination, and its
     * transportStatus.
     */
    private static JsonElement waybillRoute(State s, Request req) {
        String ewbNo = req.str("ewbNo");
        JsonObject waybill = s.find("waybills", "waybillNo", ewbNo);
        if (waybill == null) {
            waybill = waybillOfSub(s, ewbNo);
        }
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", ewbNo));
        }
        String orgCode = empty(req.str("currentOrgCode")) ? str(req.session, "orgCode") : req.str("currentOrgCode");
        String dest = str(waybill, "destOrgCode");
        JsonObject result = new JsonObject();
        result.addProperty("waybillNo", str(waybill, "waybillNo"));
        result.addProperty("totalPiece", num(waybill, "totalPiece", 0));
        result.addProperty("weight", str(waybill, "weight"));
        result.addProperty("volume", str(waybill, "volume"));
        result.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
        result.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
        result.addProperty("sendOrgCode", str(waybill, "sendOrgCode"));
        result.addProperty("sendOrgName", siteName(s, str(waybill, "sendOrgCode")));
        result.addProperty("endOrgCode", dest);
        result.addProperty("endOrgName", siteName(s, dest));
        // AL_CANCEL: the unload scans open the problem-shipment report for it
        result.addProperty("transportStatus", str(waybill, "transportStatus"));
        String next = nextOrg(s, orgCode, dest);
        JsonArray routes = new JsonArray();
        if (next != null) {
            result.addProperty("nextOrgCode", next);
            result.addProperty("nextOrgName", siteName(s, next));
            result.addProperty("nextOrgType", isCentre(s, next) ? 2 : 1);
            routes.add(site(s, next));
        }
        result.add("nextRouteList", routes);
        return Reply.ok(result);
    }

    /**
     * OnlineWaybillSubStockReq {currentOrgCode, subWaybillNoList} -> List&lt;WaybillSubStockResp&gt;:
     * a known sub-waybill is in stock where the seeded orgStocks list its waybill.
     */
    private static JsonElement subStock(State s, Request req) {
        String orgCode = req.str("currentOrgCode");
        JsonObject stocks = s.object("orgStocks");
        JsonArray inStock = stocks == null || !stocks.has(orgCode) ? new JsonArray() : stocks.getAsJsonArray(orgCode);
        JsonArray result = new JsonArray();
        JsonArray subs = req.body().has("subWaybillNoList") ? req.body().getAsJsonArray("subWaybillNoList") : new JsonArray();
        for (JsonElement e : subs) {
            JsonObject waybill = waybillOfSub(s, e.getAsString());
            if (waybill == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("waybillNo", str(waybill, "waybillNo"));
            row.addProperty("subWaybillNo", e.getAsString());
            row.addProperty("haveStockFlag", inStock.contains(waybill.get("waybillNo")));
            result.add(row);
        }
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject trayInfo(State s, JsonObject tray, int pageIndex, int pageSize) {
        String orgCode = str(tray, "orgCode");
        String currentOrg = empty(str(tray, "currentOrgCode")) ? orgCode : str(tray, "currentOrgCode");
        String endOrg = str(tray, "endOrgCode");
        JsonArray subs = tray.getAsJsonArray("subWaybills");
        JsonObject info = new JsonObject();
        info.addProperty("trayNo", str(tray, "trayNo"));
        info.addProperty("state", state(tray));
        info.addProperty("orgCode", orgCode);
        info.addProperty("orgName", siteName(s, orgCode));
        info.addProperty("currentOrgCode", currentOrg);
        info.addProperty("currentOrgName", siteName(s, currentOrg));
        info.addProperty("materialCode", str(tray, "materialCode"));
        JsonObject type = s.find("materialTypes", "code", str(tray, "materialCode"));
        info.addProperty("materialName", str(type, "name"));
        info.addProperty("gmtCreate", str(tray, "gmtCreate"));
        if (subs.size() > 0) {
            String next = nextOrg(s, currentOrg, endOrg);
            info.addProperty("endOrgCode", endOrg);
            info.addProperty("endOrgName", siteName(s, endOrg));
            info.addProperty("nextOrgCode", next == null ? endOrg : next);
            info.addProperty("nextOrgName", siteName(s, next == null ? endOrg : next));
            info.addProperty("bindType", num(tray, "bindType", 2));
            JsonObject first = waybillOfSub(s, subs.get(0).getAsString());
            info.addProperty("temperatureRangeCode", str(first, "temperatureRangeCode"));
            info.addProperty("temperatureRangeName", str(first, "temperatureRangeName"));
        }
        info.addProperty("realNumberCode", str(tray, "realNumberCode"));
        info.addProperty("realNumberName", str(tray, "realNumberName"));
        info.addProperty("isFlag", !empty(str(tray, "realNumberCode")));
        info.addProperty("totalCount", subs.size());
        JsonArray units = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(subs.size(), pageIndex * pageSize); i++) {
            String hewbNo = subs.get(i).getAsString();
            JsonObject waybill = waybillOfSub(s, hewbNo);
            String dest = str(waybill, "destOrgCode");
            String next = nextOrg(s, currentOrg, dest);
            JsonObject unit = new JsonObject();
            unit.addProperty("ewbNo", str(waybill, "waybillNo"));
            unit.addProperty("hewbNo", hewbNo);
            unit.addProperty("trayNo", str(tray, "trayNo"));
            unit.addProperty("endOrgCode", dest);
            unit.addProperty("endOrgName", siteName(s, dest));
            unit.addProperty("nextOrgCode", next);
            unit.addProperty("nextOrgName", siteName(s, next));
            unit.addProperty("openWaybillNumber", num(waybill, "totalPiece", 0));
            unit.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
            unit.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
            units.add(unit);
        }
        info.add("waybillNos", units);
        return info;
    }

    private static JsonObject parcel(State s, JsonObject tray) {
        JsonObject info = trayInfo(s, tray, 1, 0);
        JsonObject item = new JsonObject();
        for (String field : new String[]{"trayNo", "state", "orgCode", "orgName", "materialCode", "materialName",
                "gmtCreate", "endOrgCode", "endOrgName", "nextOrgCode", "nextOrgName", "temperatureRangeCode", "temperatureRangeName"}) {
            if (info.has(field)) {
                item.add(field, info.get(field));
            }
        }
        List<String> waybills = new ArrayList<>();
        for (JsonElement e : tray.getAsJsonArray("subWaybills")) {
            String waybillNo = str(waybillOfSub(s, e.getAsString()), "waybillNo");
            if (waybillNo != null && !waybills.contains(waybillNo)) {
                waybills.add(waybillNo);
            }
        }
        item.addProperty("waybillNoCount", waybills.size());
        item.addProperty("subWaybillNoCount", tray.getAsJsonArray("subWaybills").size());
        return item;
    }

    private static int state(JsonObject tray) {
        if (tray.has("state")) {
            return num(tray, "state", UNUSED);
        }
        return tray.getAsJsonArray("subWaybills").size() == 0 ? UNUSED : IN_USE;
    }

    private static String stateName(int state) {
        String[] names = {"已停用", "未使用", "使用中", "处理中", "已完成", "已报废"};
        return state >= 0 && state < names.length ? names[state] : "";
    }

    private static void clearRoute(JsonObject tray) {
        tray.remove("endOrgCode");
        tray.remove("bindType");
        tray.remove("currentOrgCode");
    }

    private static String temperatureCode(State s, JsonObject tray) {
        JsonArray subs = tray.getAsJsonArray("subWaybills");
        return subs.size() == 0 ? null : str(waybillOfSub(s, subs.get(0).getAsString()), "temperatureRangeCode");
    }

    static JsonObject waybillOfSub(State s, String hewbNo) {
        if (empty(hewbNo)) {
            return null;
        }
        for (JsonElement e : s.list("waybills")) {
            JsonObject waybill = e.getAsJsonObject();
            if (waybill.has("subWaybills") && waybill.getAsJsonArray("subWaybills").contains(new JsonPrimitive(hewbNo))) {
                return waybill;
            }
        }
        return null;
    }

    static JsonObject trayOfSub(State s, String hewbNo) {
        if (empty(hewbNo)) {
            return null;
        }
        for (JsonElement e : s.list("trays")) {
            JsonObject tray = e.getAsJsonObject();
            if (tray.getAsJsonArray("subWaybills").contains(new JsonPrimitive(hewbNo))) {
                return tray;
            }
        }
        return null;
    }

    /** The next org from one org towards a destination along the seeded routes (direct or one stop). */
    private static String nextOrg(State s, String from, String dest) {
        if (empty(from) || empty(dest) || from.equals(dest)) {
            return null;
        }
        String via = null;
        for (JsonElement e : s.list("routes")) {
            JsonObject route = e.getAsJsonObject();
            if (!from.equals(str(route, "from"))) {
                continue;
            }
            String to = str(route, "to");
            if (dest.equals(to)) {
                return dest;
            }
            for (JsonElement f : s.list("routes")) {
                JsonObject onward = f.getAsJsonObject();
                if (via == null && to.equals(str(onward, "from")) && dest.equals(str(onward, "to"))) {
                    via = to;
                }
            }
        }
        return via;
    }

    private static boolean isCentre(State s, String orgCode) {
        String type = str(s.find("sites", "orgCode", orgCode), "orgType");
        return "FIR_FB".equals(type) || "JPZ".equals(type);
    }

    private static JsonObject site(State s, String orgCode) {
        JsonObject site = new JsonObject();
        site.addProperty("orgCode", orgCode);
        site.addProperty("orgName", siteName(s, orgCode));
        return site;
    }

    private static String siteName(State s, String orgCode) {
        return str(s.find("sites", "orgCode", orgCode), "orgName");
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
