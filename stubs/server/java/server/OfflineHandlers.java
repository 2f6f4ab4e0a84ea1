package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.State.empty;
import static server.State.str;

/**
 * Offline load and unload: the offline dispatch plans and the batch upload.
 *
 * The plans are the shared "dispatchPlans" (see StowageHandlers, which also answers
 * queryPdaDispatchInfoByDispatchNo, the re-check of changed plans, and pdaUploadFile, the platform,
 * loaders and photos of an uploaded offline plan). An org downloads the plans it may still load
 * (it is the start, status 20/25) or unload (it is the end, status 35..55). The batch submit adds the
 * uploaded sub-waybills to the plan's "scans" (load) or "unloaded" (unload; their waybills come into the
 * org's "orgStocks"), records the upload under "offlineUploads" and closes the loading (30) or unloading (60).
 */
final class OfflineHandlers {

    private static final int LOAD = 0;

    private OfflineHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(Router.ECO, "/transport/dispatchPlan/pageQueryPdaOfflineDispatchInfo", req -> pagePlans(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/offline/realTime/enTruck/batchSubmit", req -> batchSubmit(s, req));
    }

    /** DispatchReq {currentOrgCode, pageNo, pageSize} -> {items, currentPage, totalPage}. */
    private static JsonElement pagePlans(State s, Request req) {
        String orgCode = empty(req.str("currentOrgCode")) ? str(req.session, "orgCode") : req.str("currentOrgCode");
        int pageNo = Math.max(1, State.num(req.body(), "pageNo", 1));
        int pageSize = Math.max(1, State.num(req.body(), "pageSize", 50));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : s.list("dispatchPlans")) {
            JsonObject plan = e.getAsJsonObject();
            int status = Integer.parseInt(str(plan, "taskStatus"));
            boolean load = orgCode.equals(str(plan, "startOrgCode")) && status < 30;
            boolean unload = orgCode.equals(str(plan, "endOrgCode")) && status >= 35 && status < 60;
            if (load || unload) {
                items.add(item(s, plan, str(plan, load ? "endOrgCode" : "startOrgCode")));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(items.size(), pageNo * pageSize); i++) {
            page.add(items.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("items", page);
        result.addProperty("currentPage", pageNo);
        result.addProperty("totalPage", Math.max(1, (items.size() + pageSize - 1) / pageSize));
        return Reply.ok(result);
    }

    /** OfflineDispatchPlanModel of a plan; frontNextOrg is the other end of the trip seen from the asking org. */
    private static JsonObject item(State s, JsonObject plan, String otherOrg) {
        JsonObject item = new JsonObject();
        for (String field : new String[]{"dispatchNo", "lineName", "licensePlate", "taskStatus", "planStartTime"}) {
            item.addProperty(field, str(plan, field));
        }
        for (String end : new String[]{"startOrgCode", "endOrgCode"}) {
            item.addProperty(end, str(plan, end));
            item.addProperty(end.replace("Code", "Name"), orgName(s, str(plan, end)));
        }
        item.addProperty("frontNextOrgCode", otherOrg);
        item.addProperty("frontNextOrgName", orgName(s, otherOrg));
        JsonObject site = new JsonObject();
        site.addProperty("orgCode", otherOrg);
        site.addProperty("orgName", orgName(s, otherOrg));
        JsonArray sites = new JsonArray();
        sites.add(site);
        item.add("frontNextOrgList", sites);
        return item;
    }

    /**
     * OfflineDispatchScanDataReq {dispatchNo, scanType 0 load / 1 unload, orgCode, subWaybillNoList [{hewbNo,
     * scanTime, scanData}], balconyNo, stevedoreName, scanOperator, scanEquipmentNo, ...}: one batch of a
     * plan's offline scans. A sub-waybill already on the plan is taken again without a second record.
     */
    private static JsonElement batchSubmit(State s, Request req) {
        JsonObject body = req.body();
        String no = req.str("dispatchNo");
        JsonObject plan = empty(no) ? null : s.find("dispatchPlans", "dispatchNo", no);
        if (plan == null) {
            return Reply.fail(String.format("调度单%s不存在", no));
        }
        boolean load = State.num(body, "scanType", -1) == LOAD;
        String orgCode = req.str("orgCode");
        if (load && !str(plan, "startOrgCode").equals(orgCode)) {
            return Reply.fail(String.format("调度单%s不是%s发出的车次", no, orgName(s, orgCode)));
        }
        if (!load && !str(plan, "endOrgCode").equals(orgCode)) {
            return Reply.fail(String.format("调度单%s不是到达%s的车次", no, orgName(s, orgCode)));
        }
        int status = Integer.parseInt(str(plan, "taskStatus"));
        if (load ? status > 30 : status < 50) {
            return Reply.fail(String.format("调度单%s当前状态为%s，不可%s", no, str(plan, "taskStatus"), load ? "装车" : "卸车"));
        }
        JsonArray scans = body.has("subWaybillNoList") && body.get("subWaybillNoList").isJsonArray()
                ? body.getAsJsonArray("subWaybillNoList") : new JsonArray();
        if (scans.size() == 0) {
            return Reply.fail("扫描数据不能为空");
        }
        List<String> hewbNos = new ArrayList<>();
        for (JsonElement e : scans) {
            String hewbNo = str(e.getAsJsonObject(), "hewbNo");
            if (waybillOf(s, hewbNo) == null) {
                return Reply.fail(String.format("子单%s不存在", hewbNo));
            }
            hewbNos.add(hewbNo);
        }
        JsonArray onPlan = plan.getAsJsonArray(load ? "scans" : "unloaded");
        for (String hewbNo : hewbNos) {
            if (!onPlan.toString().contains("\"" + hewbNo + "\"")) {
                onPlan.add(hewbNo);
            }
        }
        if (!load) {
            // as in the real-time unload: the unloaded waybills come into this org's stock
            for (String hewbNo : hewbNos) {
                StowageHandlers.intoStock(s, orgCode, str(waybillOf(s, hewbNo), "waybillNo"));
            }
        }
        plan.addProperty("taskStatus", load ? "30" : "60");
        JsonObject record = new JsonObject();
        for (String field : new String[]{"orgCode", "balconyNo", "stevedoreName", "scanOperator", "scanEquipmentNo"}) {
            record.addProperty(field, req.str(field));
        }
        record.addProperty("scanType", load ? 0 : 1);
        record.addProperty("count", hewbNos.size());
        record.addProperty("createTime", State.now());
        JsonArray records = plan.has("offlineUploads") ? plan.getAsJsonArray("offlineUploads") : new JsonArray();
        records.add(record);
        plan.add("offlineUploads", records);
        return Reply.ok(null);
    }

    /** The waybill that a sub-waybill (or a whole waybill number) belongs to, or null. */
    private static JsonObject waybillOf(State s, String hewbNo) {
        if (empty(hewbNo)) {
            return null;
        }
        for (JsonElement e : s.list("waybills")) {
            JsonObject waybill = e.getAsJsonObject();
            if (hewbNo.equals(str(waybill, "waybillNo")) || waybill.has("subWaybills")
                    && waybill.getAsJsonArray("subWaybills").toString().contains("\"" + hewbNo + "\"")) {
                return waybill;
            }
        }
        return null;
    }

    private static String orgName(State s, String orgCode) {
        JsonObject site = s.find("sites", "orgCode", orgCode);
        return site == null ? orgCode : str(site, "orgName");
    }
}
