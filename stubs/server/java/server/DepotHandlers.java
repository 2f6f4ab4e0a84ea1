package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.State.empty;
import static server.State.num;
import static server.State.str;

/**
 * Depot transfer, stock taking, add refrigerant, repackage.
 * Depot transfer (DepotTransferActivity, RepealDepotTransferActivity): the waybill's transfer
 * application (cargoApplies), the batch save, the revocation, and the next orgs of dispatch plans.
 * Stock taking (StockTakingActivity): the pieces of a waybill and whether each is in stock at the
 * org (orgStocks: an entry is a waybill, i.e. every piece, or one sub-waybill), stock in and out.
 * Add refrigerant (AddRefrigerantActivity): the org's refrigerant records and their update.
 * Repackage (RepackageManageActivity): material / sub-waybill lookup, bind, unbind, task number
 * retry and the paged package records.
 */
final class DepotHandlers {

    private static final String ECO = Router.ECO;
    private static final String CARGO = "/operates-service/web/cargoApply";
    private static final String STOCK = "/stocks-service/api/stocks/stockForPda/stockMoveManager";
    private static final String PACKAGE = "/operates-service/box/package";
    private static final String NEXT_STATION_AUDIT = "NEXT_STATION_AUDIT";
    private static final String REVOKED = "REVOKED";

    private DepotHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(ECO, "/waybills/waybill/search/pda/check/subOrReturn", req -> checkSubOrReturn(s, req));
        r.auth(ECO, CARGO + "/getWayBillCargo", req -> wayBillCargo(s, req));
        r.auth(ECO, CARGO + "/batchSaveWayBillCargo", req -> batchSaveCargo(s, req));
        r.auth(ECO, CARGO + "/postRevocation", req -> revokeCargo(s, req));
        r.auth(ECO, "/transport/intellectPlatform/pda/getDispatchNextOrgInfo", req -> dispatchNextOrgs(s, req));
        r.auth(ECO, STOCK + "/getStockList/byWaybillNo", req -> stockList(s, req));
        r.auth(ECO, STOCK + "/submit", req -> stockSubmit(s, req));
        r.auth(ECO, "/operates-service/refrigerant/page", req -> refrigerantPage(s, req));
        r.auth(ECO, "/operates-service/refrigerant/update", req -> refrigerantUpdate(s, req));
        r.auth(ECO, PACKAGE + "/getMaterial", req -> packageMaterial(s, req));
        r.auth(ECO, PACKAGE + "/add", req -> packageAdd(s, req));
        r.auth(ECO, PACKAGE + "/unpackage", req -> packageRemove(s, req));
        r.auth(ECO, PACKAGE + "/rest", req -> packageRetry(s, req));
        r.auth(ECO, PACKAGE + "/pageQuery", req -> packagePage(s, req));
    }

    // ---- depot transfer ----

    /**
     * CheckWaybillModel {billNos, billType 2 sub-waybill} -> [CheckWaybillResp {code, msg}] per bill:
     * WAYBILL_100 when it is a sub-waybill (or return bill) of a known waybill.
     */
    private static JsonElement checkSubOrReturn(State s, Request req) {
        JsonElement bills = req.body().get("billNos");
        if (bills == null || !bills.isJsonArray() || bills.getAsJsonArray().size() == 0) {
            return Reply.fail("单号为空");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : bills.getAsJsonArray()) {
            String no = e.getAsString();
            boolean known = no.startsWith("HD") ? s.find("waybills", "waybillNo", no.substring(2)) != null
                    : waybillOfSub(s, no) != null;
            JsonObject check = new JsonObject();
            check.addProperty("code", known ? "WAYBILL_100" : "WAYBILL_101");
            check.addProperty("msg", known ? String.format("%s校验通过", no) : String.format("%s不是本公司的子单或回单", no));
            result.add(check);
        }
        return Reply.ok(result);
    }

    /**
     * {waybillNo, siteCode} -> DepotTransferModel: the waybill's next org on its route from the site,
     * and its application at the site that is not revoked (change, audit status, applyId), if any.
     */
    private static JsonElement wayBillCargo(State s, Request req) {
        String waybillNo = req.str("waybillNo");
        String siteCode = req.str("siteCode");
        JsonObject waybill = s.find("waybills", "waybillNo", waybillNo);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", waybillNo));
        }
        JsonObject apply = pendingApply(s, waybillNo, siteCode);
        if (apply != null) {
            return Reply.ok(apply.deepCopy());
        }
        JsonObject model = new JsonObject();
        model.addProperty("waybillNo", waybillNo);
        model.addProperty("siteCode", siteCode);
        String next = nextOrg(s, siteCode, str(waybill, "destOrgCode"));
        if (next != null) {
            model.addProperty("nextCode", next);
            model.addProperty("nextName", orgName(s, next));
        }
        return Reply.ok(model);
    }

    /**
     * [DepotTransferModel]: every row must be a waybill in stock at its site, with a changed next org
     * that exists and differs from the route's, and no application still open; all or none are saved.
     */
    private static JsonElement batchSaveCargo(State s, Request req) {
        if (!req.json().isJsonArray() || req.json().getAsJsonArray().size() == 0) {
            return Reply.fail("货调申请数据为空");
        }
        Set<String> seen = new HashSet<>();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            String waybillNo = str(row, "waybillNo");
            String siteCode = str(row, "siteCode");
            String change = str(row, "changeNextCode");
            JsonObject waybill = s.find("waybills", "waybillNo", waybillNo);
            if (waybill == null) {
                return Reply.fail(String.format("运单%s不存在", waybillNo));
            }
            if (!seen.add(waybillNo)) {
                return Reply.fail(String.format("运单%s重复提交", waybillNo));
            }
            if (!inStock(s, siteCode, waybill)) {
                return Reply.fail(String.format("运单%s在%s无库存，不能申请货调", waybillNo, orgName(s, siteCode)));
            }
            JsonObject site = s.find("sites", "orgCode", change);
            if (site == null || num(site, "state", 1) != 1) {
                return Reply.fail(String.format("修改后的下一站%s不存在或已停用", change));
            }
            if (change.equals(str(row, "nextCode"))) {
                return Reply.fail(String.format("运单%s下一站和修改后的下一站相同:%s，不能申报", waybillNo, orgName(s, change)));
            }
            JsonObject open = pendingApply(s, waybillNo, siteCode);
            if (open != null) {
                return Reply.fail(String.format("运单%s已申请货调至%s，待审批，不可重复申请", waybillNo, str(open, "changeNextName")));
            }
        }
        JsonArray applies = s.list("cargoApplies");
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            JsonObject apply = new JsonObject();
            apply.addProperty("applyId", String.format("CA%06d", applies.size() + 1));
            apply.addProperty("waybillNo", str(row, "waybillNo"));
            apply.addProperty("siteCode", str(row, "siteCode"));
            apply.addProperty("nextCode", str(row, "nextCode"));
            apply.addProperty("nextName", str(row, "nextName"));
            apply.addProperty("changeNextCode", str(row, "changeNextCode"));
            apply.addProperty("changeNextName", orgName(s, str(row, "changeNextCode")));
            apply.addProperty("cargoAuditStatus", NEXT_STATION_AUDIT);
            apply.addProperty("scanData", str(row, "scanData"));
            apply.addProperty("scanEquipmentNo", str(row, "scanEquipmentNo"));
            apply.addProperty("userMobile", str(row, "userMobile"));
            apply.addProperty("createBy", str(req.session, "employeeNo"));
            apply.addProperty("createTime", State.now());
            applies.add(apply);
        }
        return Reply.ok(null);
    }

    /** [applyId]: only applications waiting for the next station's audit can be revoked. */
    private static JsonElement revokeCargo(State s, Request req) {
        if (!req.json().isJsonArray() || req.json().getAsJsonArray().size() == 0) {
            return Reply.fail("请选择要撤销的货调申请");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : req.json().getAsJsonArray()) {
            String applyId = e.isJsonNull() ? null : e.getAsString();
            JsonObject apply = s.find("cargoApplies", "applyId", applyId);
            if (apply == null) {
                return Reply.fail(String.format("货调申请%s不存在", applyId));
            }
            if (!NEXT_STATION_AUDIT.equals(str(apply, "cargoAuditStatus"))) {
                return Reply.fail(String.format("运单%s的货调申请状态为%s，不可撤销",
                        str(apply, "waybillNo"), str(apply, "cargoAuditStatus")));
            }
            found.add(apply);
        }
        for (JsonObject apply : found) {
            apply.addProperty("cargoAuditStatus", REVOKED);
            apply.addProperty("revokeTime", State.now());
        }
        return Reply.ok(null);
    }

    /**
     * {currentOrgCode, dispatchNoList} -> [TaskDispatchOrgInfo {dispatchNo, orgInfoList}]: the orgs
     * that the plan's start org sends to along the routes.
     */
    private static JsonElement dispatchNextOrgs(State s, Request req) {
        String orgCode = req.str("currentOrgCode");
        JsonElement list = req.body().get("dispatchNoList");
        JsonArray result = new JsonArray();
        if (list == null || !list.isJsonArray()) {
            return Reply.fail("派车计划单号为空");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            String dispatchNo = e.getAsString();
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (plan == null) {
                return Reply.fail(String.format("派车计划%s不存在", dispatchNo));
            }
            if (!str(plan, "startOrgCode").equals(orgCode)) {
                return Reply.fail(String.format("派车计划%s不是%s发车的计划", dispatchNo, orgName(s, orgCode)));
            }
            JsonArray orgs = new JsonArray();
            for (JsonElement r : s.list("routes")) {
                if (orgCode.equals(str(r.getAsJsonObject(), "from"))) {
                    String to = str(r.getAsJsonObject(), "to");
                    JsonObject org = new JsonObject();
                    org.addProperty("orgCode", to);
                    org.addProperty("orgName", orgName(s, to));
                    orgs.add(org);
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("dispatchNo", dispatchNo);
            info.add("orgInfoList", orgs);
            result.add(info);
        }
        return Reply.ok(result);
    }

    /** The newest application of the waybill at the site that is not revoked, or null. */
    private static JsonObject pendingApply(State s, String waybillNo, String siteCode) {
        JsonObject found = null;
        for (JsonObject apply : s.where("cargoApplies", "waybillNo", waybillNo)) {
            if (String.valueOf(siteCode).equals(str(apply, "siteCode")) && !REVOKED.equals(str(apply, "cargoAuditStatus"))) {
                found = apply;
            }
        }
        return found;
    }

    /** The destination when the site has a route to it, else null. */
    private static String nextOrg(State s, String siteCode, String destOrgCode) {
        for (JsonElement e : s.list("routes")) {
            JsonObject route = e.getAsJsonObject();
            if (String.valueOf(siteCode).equals(str(route, "from")) && String.valueOf(destOrgCode).equals(str(route, "to"))) {
                return destOrgCode;
            }
        }
        return null;
    }

    // ---- stock taking ----

    /**
     * {waybillNo, currentOrgCode, waybillNoType 1 waybill / 2 sub-waybill / 3 return bill} ->
     * [StockTakingModel]: one row per piece, stockPiece 1 when that piece is in stock at the org.
     */
    private static JsonElement stockList(State s, Request req) {
        String no = req.str("waybillNo");
        String orgCode = req.str("currentOrgCode");
        int type = num(req.body(), "waybillNoType", 1);
        JsonObject waybill;
        List<String> subs = new ArrayList<>();
        if (type == 2) {
            waybill = waybillOfSub(s, no);
            if (waybill == null) {
                return Reply.fail(String.format("子单%s不存在", no));
            }
            subs.add(no);
        } else {
            waybill = s.find("waybills", "waybillNo", no);
            if (waybill == null) {
                return Reply.fail(String.format(type == 3 ? "回单%s不存在" : "运单%s不存在", no));
            }
            for (JsonElement e : waybill.getAsJsonArray("subWaybills")) {
                subs.add(e.getAsString());
            }
        }
        JsonArray rows = new JsonArray();
        for (String sub : subs) {
            JsonObject row = new JsonObject();
            row.addProperty("waybillNo", str(waybill, "waybillNo"));
            row.addProperty("subWaybillNo", sub);
            row.addProperty("stockPiece", subInStock(s, orgCode, waybill, sub) ? 1 : 0);
            row.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
            row.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
            row.addProperty("productTypeCode", str(waybill, "productTypeCode"));
            row.addProperty("productTypeName", str(waybill, "productTypeName"));
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    /**
     * {waybillNoList (sub-waybills), currentOrgCode, actionType 1 stock in / 2 stock out}: stock in
     * only what is not in stock at the org, stock out only what is; all or none.
     */
    private static JsonElement stockSubmit(State s, Request req) {
        String orgCode = req.str("currentOrgCode");
        int action = num(req.body(), "actionType", 0);
        JsonElement list = req.body().get("waybillNoList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.fail("请选择需要操作的子单");
        }
        if (action != 1 && action != 2) {
            return Reply.fail(String.format("盘点类型%d不正确", action));
        }
        if (s.find("sites", "orgCode", orgCode) == null) {
            return Reply.fail(String.format("组织%s不存在", orgCode));
        }
        for (JsonElement e : list.getAsJsonArray()) {
            String sub = e.getAsString();
            JsonObject waybill = waybillOfSub(s, sub);
            if (waybill == null) {
                return Reply.fail(String.format("子单%s不存在", sub));
            }
            boolean in = subInStock(s, orgCode, waybill, sub);
            if (action == 1 && in) {
                return Reply.fail(String.format("%s在%s已有库存，不能盘盈入库", sub, orgName(s, orgCode)));
            }
            if (action == 2 && !in) {
                return Reply.fail(String.format("%s在%s无库存，不能盘亏出库", sub, orgName(s, orgCode)));
            }
        }
        for (JsonElement e : list.getAsJsonArray()) {
            String sub = e.getAsString();
            JsonObject waybill = waybillOfSub(s, sub);
            JsonArray stock = orgStock(s, orgCode);
            String waybillNo = str(waybill, "waybillNo");
            if (action == 2) {
                // a whole waybill in stock becomes its other pieces
                if (remove(stock, waybillNo)) {
                    for (JsonElement other : waybill.getAsJsonArray("subWaybills")) {
                        stock.add(other.getAsString());
                    }
                }
                remove(stock, sub);
            } else {
                stock.add(sub);
                boolean whole = true;
                for (JsonElement other : waybill.getAsJsonArray("subWaybills")) {
                    whole &= contains(stock, other.getAsString());
                }
                if (whole) {
                    for (JsonElement other : waybill.getAsJsonArray("subWaybills")) {
                        remove(stock, other.getAsString());
                    }
                    stock.add(waybillNo);
                }
            }
        }
        return Reply.ok(null);
    }

    private static JsonArray orgStock(State s, String orgCode) {
        JsonObject stocks = s.object("orgStocks");
        JsonArray stock = stocks.getAsJsonArray(orgCode);
        if (stock == null) {
            stock = new JsonArray();
            stocks.add(orgCode, stock);
        }
        return stock;
    }

    private static boolean subInStock(State s, String orgCode, JsonObject waybill, String sub) {
        JsonArray stock = orgStock(s, orgCode);
        return contains(stock, str(waybill, "waybillNo")) || contains(stock, sub);
    }

    /** The waybill, or any of its pieces, is in stock at the org. */
    private static boolean inStock(State s, String orgCode, JsonObject waybill) {
        JsonArray stock = orgStock(s, orgCode);
        if (contains(stock, str(waybill, "waybillNo"))) {
            return true;
        }
        for (JsonElement sub : waybill.getAsJsonArray("subWaybills")) {
            if (contains(stock, sub.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject waybillOfSub(State s, String sub) {
        for (JsonElement e : s.list("waybills")) {
            JsonObject waybill = e.getAsJsonObject();
            JsonArray subs = waybill.getAsJsonArray("subWaybills");
            if (subs != null && sub != null && contains(subs, sub)) {
                return waybill;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean remove(JsonArray array, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    // ---- add refrigerant ----

    /** {orgCode, pageIndex, pageSize} -> PdaPageResult {items, total} of the org's records. */
    private static JsonElement refrigerantPage(State s, Request req) {
        String orgCode = req.str("orgCode");
        if (empty(orgCode)) {
            return Reply.fail("组织编码为空");
        }
        return Reply.ok(page(s.where("refrigerants", "orgCode", orgCode), req));
    }

    /**
     * {orgCode, waybillNo, material1, materialCount1, material2, materialCount2, material3}: the
     * record of that waybill at the org gets the new counts.
     */
    private static JsonElement refrigerantUpdate(State s, Request req) {
        String orgCode = req.str("orgCode");
        String waybillNo = req.str("waybillNo");
        JsonObject record = null;
        for (JsonObject row : s.where("refrigerants", "waybillNo", waybillNo)) {
            if (String.valueOf(orgCode).equals(str(row, "orgCode"))) {
                record = row;
            }
        }
        if (record == null) {
            return Reply.fail(String.format("运单%s在%s没有冷媒记录", waybillNo, orgName(s, orgCode)));
        }
        int count1 = num(req.body(), "materialCount1", -1);
        int count2 = num(req.body(), "materialCount2", -1);
        if (count1 < 0 || count2 < 0) {
            return Reply.fail("冷媒数量不能小于0");
        }
        record.addProperty("materialCount1", count1);
        record.addProperty("materialCount2", count2);
        record.addProperty("updateBy", str(req.session, "employeeNo"));
        record.addProperty("updateTime", State.now());
        return Reply.ok(null);
    }

    // ---- repackage ----

    /**
     * {orgCode, materialNo, subWaybillNo} -> RepackageMaterialResult: the package that holds the
     * material or the sub-waybill (id, packageTaskNo, both sides), else the details of what was sent.
     */
    private static JsonElement packageMaterial(State s, Request req) {
        String materialNo = req.str("materialNo");
        String sub = req.str("subWaybillNo");
        if (empty(materialNo) && empty(sub)) {
            return Reply.fail("请扫描物资码或运单号");
        }
        JsonObject material = null;
        if (!empty(materialNo)) {
            material = s.find("packageMaterials", "materialNo", materialNo);
            if (material == null) {
                return Reply.fail(String.format("物资%s不存在", materialNo));
            }
        }
        JsonObject waybill = null;
        if (!empty(sub)) {
            waybill = waybillOfSub(s, sub);
            if (waybill == null) {
                return Reply.fail(String.format("子单%s不存在", sub));
            }
        }
        JsonObject bound = empty(materialNo) ? null : s.find("repackages", "materialNo", materialNo);
        if (bound == null && !empty(sub)) {
            bound = s.find("repackages", "subWaybillNo", sub);
        }
        JsonObject result = new JsonObject();
        if (bound != null) {
            result.addProperty("id", str(bound, "id"));
            result.addProperty("packageTaskNo", str(bound, "packageTaskNo"));
            result.addProperty("orgCode", str(bound, "orgCode"));
            result.addProperty("orgName", str(bound, "orgName"));
            material = s.find("packageMaterials", "materialNo", str(bound, "materialNo"));
            waybill = waybillOfSub(s, str(bound, "subWaybillNo"));
            sub = str(bound, "subWaybillNo");
        }
        if (material != null) {
            result.addProperty("materialNo", str(material, "materialNo"));
            result.addProperty("materialInnerLength", str(material, "innerLength"));
            result.addProperty("materialInnerWidth", str(material, "innerWidth"));
            result.addProperty("materialInnerHeight", str(material, "innerHeight"));
            result.addProperty("materialWeight", str(material, "weight"));
        }
        if (waybill != null) {
            result.addProperty("waybillNo", str(waybill, "waybillNo"));
            result.addProperty("subWaybillNo", sub);
            double weight = waybill.get("weight").getAsDouble() / Math.max(1, num(waybill, "totalPiece", 1));
            result.addProperty("waybillWeight", String.format("%.1f", weight));
        }
        return Reply.ok(result);
    }

    /**
     * BindRepackageReq {materialNo, subWaybillNo, equipCode, orgCode, orgName} -> RepackageRecord
     * with a new package task number; neither side may be packed already.
     */
    private static JsonElement packageAdd(State s, Request req) {
        String materialNo = req.str("materialNo");
        String sub = req.str("subWaybillNo");
        if (empty(materialNo) || empty(sub)) {
            return Reply.fail("物资码和运单号不能为空");
        }
        if (s.find("packageMaterials", "materialNo", materialNo) == null) {
            return Reply.fail(String.format("物资%s不存在", materialNo));
        }
        JsonObject waybill = waybillOfSub(s, sub);
        if (waybill == null) {
            return Reply.fail(String.format("子单%s不存在", sub));
        }
        JsonObject bound = s.find("repackages", "materialNo", materialNo);
        if (bound != null) {
            return Reply.fail(String.format("物资%s已与运单%s打包，请先拆包", materialNo, str(bound, "subWaybillNo")));
        }
        bound = s.find("repackages", "subWaybillNo", sub);
        if (bound != null) {
            return Reply.fail(String.format("运单%s已与物资%s打包，请先拆包", sub, str(bound, "materialNo")));
        }
        JsonArray records = s.list("repackages");
        JsonObject record = new JsonObject();
        record.addProperty("id", String.valueOf(nextId(records)));
        record.addProperty("materialNo", materialNo);
        record.addProperty("waybillNo", str(waybill, "waybillNo"));
        record.addProperty("subWaybillNo", sub);
        record.addProperty("packageTaskNo", taskNo(record));
        record.addProperty("orgCode", req.str("orgCode"));
        record.addProperty("orgName", req.str("orgName"));
        record.addProperty("equipCode", req.str("equipCode"));
        record.addProperty("packageTime", State.now());
        records.add(record);
        return Reply.ok(record.deepCopy());
    }

    /** RepackageRecord: the package with this id, material and sub-waybill is taken apart. */
    private static JsonElement packageRemove(State s, Request req) {
        JsonObject record = boundRecord(s, req);
        if (record == null) {
            return Reply.fail(String.format("物资%s未与运单%s打包，无需拆包", req.str("materialNo"), req.str("subWaybillNo")));
        }
        remove(s.list("repackages"), record);
        return Reply.ok(null);
    }

    /** RepackageRecord: the package gets the task number that its bind did not get. */
    private static JsonElement packageRetry(State s, Request req) {
        JsonObject record = boundRecord(s, req);
        if (record == null) {
            return Reply.fail(String.format("物资%s未与运单%s打包，请重新打包", req.str("materialNo"), req.str("subWaybillNo")));
        }
        if (empty(str(record, "packageTaskNo"))) {
            record.addProperty("packageTaskNo", taskNo(record));
        }
        return Reply.ok(record.deepCopy());
    }

    /**
     * RepackageRecordReq {orgCode, queryNo, pageIndex, pageSize} -> {items}: the org's packages,
     * newest first, those of the material / waybill / sub-waybill queried when one is given.
     */
    private static JsonElement packagePage(State s, Request req) {
        String orgCode = req.str("orgCode");
        String queryNo = req.str("queryNo");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : s.where("repackages", "orgCode", orgCode)) {
            if (empty(queryNo) || queryNo.trim().equals(str(row, "materialNo"))
                    || queryNo.trim().equals(str(row, "subWaybillNo")) || queryNo.trim().equals(str(row, "waybillNo"))) {
                rows.add(0, row);
            }
        }
        return Reply.ok(page(rows, req));
    }

    private static JsonObject boundRecord(State s, Request req) {
        JsonObject record = s.find("repackages", "id", req.str("id"));
        if (record == null || !String.valueOf(req.str("materialNo")).equals(str(record, "materialNo"))
                || !String.valueOf(req.str("subWaybillNo")).equals(str(record, "subWaybillNo"))) {
            return null;
        }
        return record;
    }

    private static int nextId(JsonArray records) {
        int max = 0;
        for (JsonElement e : records) {
            max = Math.max(max, num(e.getAsJsonObject(), "id", 0));
        }
        return max + 1;
    }

    private static String taskNo(JsonObject record) {
        return String.format("PK%s%04d", State.now().substring(0, 10).replace("-", ""), num(record, "id", 0));
    }

    private static void remove(JsonArray array, JsonObject row) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == row) {
                array.remove(i);
                return;
            }
        }
    }

    // ---- common ----

    /** {pageIndex (from 1), pageSize} of the rows -> {items, total}. */
    private static JsonObject page(List<JsonObject> rows, Request req) {
        int index = Math.max(1, num(req.body(), "pageIndex", 1));
        int size = Math.max(1, num(req.body(), "pageSize", 20));
        JsonArray items = new JsonArray();
        for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) {
            items.add(rows.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("total", rows.size());
        return page;
    }

    private static String orgName(State s, String orgCode) {
        JsonObject site = s.find("sites", "orgCode", orgCode);
        return site == null ? orgCode : str(site, "orgName");
    }
}
