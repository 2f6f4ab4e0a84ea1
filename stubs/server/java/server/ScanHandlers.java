package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.State.empty;
import static server.State.num;
import static server.State.str;

/**
 * Scan management: receive, send, arrive, dispatch, sign, pickup photos, pickup point and the query screens.
 *
 * State: the seeded waybills (a scanned number is the waybill number, one of its subWaybills or "HD" + the
 * waybill number), receiveOrders (orders that become waybills when converted), scanRecords (every uploaded
 * receive 1100 / send 1200 / arrive 1300 / dispatch 1400 / sign 1500 scan: ewbNo = waybill, hewbNo = the
 * number scanned, orgCode, nextOrgCode / priorOrgCode, createBy, gmtCreate; a sent or arrived tray or material has
 * its code as ewbNo, hewbNo and materialNo, and packageTaskNo when carried), signCodes, receivePictures,
 * pickupPoints and pickupRecords.
 */
final class ScanHandlers {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int RECEIVE = 1100;
    private static final int SEND = 1200;
    private static final int ARRIVE = 1300;
    private static final int DISPATCH = 1400;
    private static final int SIGN = 1500;

    private ScanHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(Router.ECO, "/operates-service/scanning/receive/scanEwbNo", req -> receiveScan(s, req));
        r.auth(Router.ECO, "/waybills/waybill/opt/receivedRefrigerantPackaging/updateWaybill/before", req -> checkOrder(s, req));
        r.auth(Router.ECO, "/waybills/waybill/opt/receivedRefrigerantPackaging/updateWaybill/v1", req -> convertOrder(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/receive/jxb/uploadReceiveScan", req -> receiveUpload(s, req));
        r.auth(Router.ECO, "/order/jxb/order/updateRecordOrderErrorMsg", req -> orderErrors(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/send/scanEwbNo", req -> sendScan(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/send/uploadSendScan", req -> upload(s, req, SEND));
        r.auth(Router.ECO, "/operates-service/scanning/arrive/scanEwbNo", req -> arriveScan(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/arrive/uploadArriveScan", req -> upload(s, req, ARRIVE));
        r.auth(Router.ECO, "/operates-service/scanning/dispatchScan/scanEwbNo", req -> dispatchScan(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/dispatchScan/dispatchScanDataUpload", req -> upload(s, req, DISPATCH));
        r.auth(Router.ECO, "/operates-service/scanning/sign/signDataBefore", req -> beforeSign(s, req));
        r.auth(Router.ECO, "/waybills/api/waybill/common/sendSelfPickupSMS", req -> sendSignCode(s, req));
        r.auth(Router.ECO, "/waybills/waybill/search/signCodeVerification", req -> verifySignCode(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/sign/signDataUpload", req -> signUpload(s, req));
        r.auth(Router.ECO, "/waybills/waybill/search/getListByWaybillNos", req -> waybillsByNos(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/receive/receiveCheckUploadImg", req -> pictureUploaded(s, req));
        r.auth(Router.ECO, "/operates-service/image/uploadWayBillOperateImage", req -> pictureUpload(s, req));
        r.auth(Router.ECO, "/transport/common/querySelfPickupPoints", req -> pickupPoints(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/InPickUpPoint/scanEwbNo", req -> pickupScan(s, req));
        r.auth(Router.ECO, "/operates-service/scanning/InPickUpPoint/upload", req -> pickupUpload(s, req));
        r.auth(Router.ECO, "/operates-service/pda/track/queryInfo", req -> trackInfo(s, req));
        r.auth(Router.ECO, "/operates-service/pda/track/queryDetailInfo", req -> trackDetail(s, req));
        r.auth(Router.ECO, "/operates-service/pda/scan/queryPage", req -> scanPage(s, req));
    }

    // ---------------------------------------------------------------- receive (收件扫描)

    /** {ewbNo, currentOrgCode, ...} -> ReceivingWaybill of an order not yet converted, or of a waybill sent from this org. */
    private static JsonElement receiveScan(State s, Request req) {
        String no = req.str("ewbNo");
        String org = org(req, "currentOrgCode");
        JsonObject order = s.find("receiveOrders", "orderNo", no);
        if (order != null && !"CONVERTED".equals(str(order, "state"))) {
            if (!org.equals(str(order, "sendOrgCode"))) {
                return Reply.fail(String.format("订单%s不属于本网点%s", no, org));
            }
            JsonObject result = new JsonObject();
            result.addProperty("ewbNo", no);
            result.addProperty("scanData", no);
            result.addProperty("isOrderOrWaybill", "ORDER");
            for (String field : new String[]{"productTypeCode", "productTypeName", "temperatureRangeCode", "serviceTags", "refrigerantPackaging"}) {
                if (!empty(str(order, field))) {
                    result.addProperty(field, str(order, field));
                }
            }
            result.addProperty("subEwbNoNumber", num(order, "totalPiece", 1));
            return Reply.ok(result);
        }
        JsonObject waybill = resolve(s, no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        String waybillNo = str(waybill, "waybillNo");
        if (!org.equals(str(waybill, "sendOrgCode"))) {
            return Reply.fail(String.format("运单%s寄件网点为%s，本网点不能收件", waybillNo, orgName(s, str(waybill, "sendOrgCode"))));
        }
        if (record(s, waybillNo, null, RECEIVE, null) != null) {
            return Reply.fail(String.format("运单%s已收件，请勿重复收件", waybillNo));
        }
        JsonObject result = new JsonObject();
        result.addProperty("ewbNo", waybillNo);
        result.addProperty("scanData", no);
        result.addProperty("isOrderOrWaybill", "WAYBILL");
        result.addProperty("productTypeCode", str(waybill, "productTypeCode"));
        result.addProperty("productTypeName", str(waybill, "productTypeName"));
        result.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
        result.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
        result.addProperty("subEwbNoNumber", num(waybill, "totalPiece", 1));
        result.addProperty("totalActWeight", str(waybill, "weight"));
        return Reply.ok(result);
    }

    /** GET ?ewbNo: the order may still be converted. */
    private static JsonElement checkOrder(State s, Request req) {
        String no = query(req).get("ewbNo");
        JsonObject order = s.find("receiveOrders", "orderNo", no);
        if (order == null) {
            return Reply.fail(String.format("订单%s不存在", no));
        }
        if ("CONVERTED".equals(str(order, "state"))) {
            return Reply.fail(String.format("订单%s已转运单，请勿重复操作", no));
        }
        return Reply.ok(new JsonPrimitive(true));
    }

    /** OrderConvertWaybill {ewbNo, temperatureRangeCode, directDelivery, refrigerantPackagings}: the order becomes a waybill of the same number. */
    private static JsonElement convertOrder(State s, Request req) {
        String no = req.str("ewbNo");
        JsonObject order = s.find("receiveOrders", "orderNo", no);
        if (order == null) {
            return Reply.fail(String.format("订单%s不存在", no));
        }
        if ("CONVERTED".equals(str(order, "state"))) {
            return Reply.fail(String.format("订单%s已转运单，请勿重复操作", no));
        }
        if (s.find("waybills", "waybillNo", no) != null) {
            return Reply.fail(String.format("运单号%s已存在，订单不能转运单", no));
        }
        String range = req.str("temperatureRangeCode");
        if ("VALRETRO_EXPRESS".equals(str(order, "productTypeCode")) && empty(range)) {
            return Reply.fail(String.format("订单%s为冷链快递，请选择温层", no));
        }
        order.addProperty("state", "CONVERTED");
        JsonObject waybill = new JsonObject();
        waybill.addProperty("waybillNo", no);
        waybill.addProperty("totalPiece", num(order, "totalPiece", 1));
        waybill.addProperty("goodsName", str(order, "goodsName"));
        waybill.addProperty("sendOrgCode", str(order, "sendOrgCode"));
        waybill.addProperty("destOrgCode", str(order, "destOrgCode"));
        waybill.addProperty("productTypeCode", str(order, "productTypeCode"));
        waybill.addProperty("productTypeName", str(order, "productTypeName"));
        waybill.addProperty("temperatureRangeCode", empty(range) ? str(order, "temperatureRangeCode") : range);
        waybill.addProperty("transportStatus", "IN_TRANSIT");
        waybill.addProperty("createTime", State.now());
        JsonArray subs = new JsonArray();
        int pieces = num(order, "totalPiece", 1);
        for (int i = 1; i <= pieces; i++) {
            subs.add(String.format("%s%04d%04d", no, pieces, i));
        }
        waybill.add("subWaybills", subs);
        if (req.body().has("refrigerantPackagings")) {
            waybill.add("refrigerantPackagings", req.body().get("refrigerantPackagings"));
        }
        s.list("waybills").add(waybill);
        JsonObject result = new JsonObject();
        result.addProperty("ewbNo", no);
        return Reply.ok(result);
    }

    /** ReceivingUpload {ewbNoList: [ReceivingWaybill], ...} -> {successList, errorList} of {waybillNo, isOrderOrWaybill, errorMsg}. */
    private static JsonElement receiveUpload(State s, Request req) {
        JsonObject body = req.body();
        String org = org(req, "currentOrgCode");
        JsonArray success = new JsonArray();
        JsonArray errors = new JsonArray();
        Set<String> done = new LinkedHashSet<>();
        for (JsonElement e : array(body, "ewbNoList")) {
            JsonObject row = e.getAsJsonObject();
            String no = str(row, "ewbNo");
            JsonObject item = new JsonObject();
            item.addProperty("waybillNo", no);
            item.addProperty("isOrderOrWaybill", str(row, "isOrderOrWaybill"));
            JsonObject waybill = resolve(s, no);
            String error = null;
            if (waybill == null) {
                error = String.format("运单%s不存在", no);
            } else if (!org.equals(str(waybill, "sendOrgCode"))) {
                error = String.format("运单%s非本网点寄件，不能收件", no);
            } else if (done.contains(no) || record(s, no, null, RECEIVE, null) != null) {
                error = String.format("运单%s已收件，请勿重复收件", no);
            }
            if (error != null) {
                item.addProperty("errorMsg", error);
                errors.add(item);
                continue;
            }
            done.add(no);
            JsonObject rec = newRecord(s, req, no, empty(str(row, "scanData")) ? no : str(row, "scanData"), RECEIVE, org);
            rec.addProperty("gmtCreate", time(str(row, "scanTime")));
            success.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("successList", success);
        result.add("errorList", errors);
        return Reply.ok(result);
    }

    /** [failed order items] -> kept with the failure text. */
    private static JsonElement orderErrors(State s, Request req) {
        if (!req.json().isJsonArray() || req.json().getAsJsonArray().size() == 0) {
            return Reply.fail("失败订单信息不能为空");
        }
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("recordTime", State.now());
            s.list("receiveOrderErrors").add(item);
        }
        return Reply.ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- send / arrive / dispatch

    /** {ewbNo, currentOrgCode} -> PdaScanData with the next org on the route and whether the goods are in stock here. */
    private static JsonElement sendScan(State s, Request req) {
        String no = req.str("ewbNo");
        String org = org(req, "currentOrgCode");
        JsonObject waybill = resolve(s, no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        String waybillNo = str(waybill, "waybillNo");
        if (signed(s, waybillNo)) {
            return Reply.fail(String.format("运单%s已签收，不能发件", waybillNo));
        }
        if (record(s, waybillNo, no, SEND, org) != null) {
            return Reply.fail(String.format("%s已在本网点发件，请勿重复发件", no));
        }
        JsonObject result = scanData(s, waybill);
        String next = nextOrg(s, org, str(waybill, "destOrgCode"));
        if (next != null) {
            result.addProperty("routeNextOrgCode", next);
            result.addProperty("routeNextOrgName", orgName(s, next));
        }
        boolean inStock = org.equals(stockOrg(s, waybill, no));
        result.addProperty("sendScanSwitch", inStock ? 1 : 0);
        result.addProperty("stockCompleteFlag", inStock);
        return Reply.ok(result);
    }

    /** {ewbNo, currentOrgCode} -> PdaScanData with the org that sent it here (forceArrive when none sent it here). */
    private static JsonElement arriveScan(State s, Request req) {
        String no = req.str("ewbNo");
        String org = org(req, "currentOrgCode");
        JsonObject waybill = resolve(s, no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        String waybillNo = str(waybill, "waybillNo");
        if (record(s, waybillNo, no, ARRIVE, org) != null) {
            return Reply.fail(String.format("%s已在本网点到件，请勿重复到件", no));
        }
        JsonObject result = scanData(s, waybill);
        JsonObject sent = null;
        for (JsonObject rec : records(s, waybillNo)) {
            if (num(rec, "scanType", 0) == SEND && org.equals(str(rec, "nextOrgCode"))
                    && (no.equals(str(rec, "hewbNo")) || waybillNo.equals(str(rec, "hewbNo")))) {
                sent = rec;
            }
        }
        String prior = sent != null ? str(sent, "orgCode") : stockOrg(s, waybill, no);
        if (org.equals(prior)) {
            prior = str(waybill, "sendOrgCode");
        }
        result.addProperty("priorOrgCode", prior);
        result.addProperty("priorOrgName", orgName(s, prior));
        result.addProperty("forceArrive", sent == null);
        return Reply.ok(result);
    }

    /** {ewbNo, currentOrgCode} -> PdaScanData with the waybill's destination org. */
    private static JsonElement dispatchScan(State s, Request req) {
        String no = req.str("ewbNo");
        String org = org(req, "currentOrgCode");
        JsonObject waybill = resolve(s, no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        String waybillNo = str(waybill, "waybillNo");
        if (signed(s, waybillNo)) {
            return Reply.fail(String.format("运单%s已签收，不能派件", waybillNo));
        }
        if (record(s, waybillNo, no, DISPATCH, org) != null) {
            return Reply.fail(String.format("%s已派件，请勿重复派件", no));
        }
        JsonObject result = scanData(s, waybill);
        result.addProperty("dispatchOrgCode", str(waybill, "destOrgCode"));
        result.addProperty("dispatchOrgName", orgName(s, str(waybill, "destOrgCode")));
        return Reply.ok(result);
    }

    /**
     * PdaScanUploadData {ewbNoList: [{ewbNo, scanData, nextOrgCode | priorOrgCode, packageTaskNo, materialNo, scanTime}],
     * currentOrgCode, scanOperatorNo, dispatchEmpMobile, ...}: all rows or none; a number already uploaded for this scan
     * at this org, or unknown, refuses the batch. On send and arrive a row may be a tray or material (its code as ewbNo,
     * no next org on send): recorded with materialNo, refused only when its last such scan was this one at this org.
     */
    private static JsonElement upload(State s, Request req, int type) {
        JsonObject body = req.body();
        String org = org(req, "currentOrgCode");
        JsonArray rows = array(body, "ewbNoList");
        if (rows.size() == 0) {
            return Reply.fail("上传数据不能为空");
        }
        JsonObject courier = null;
        if (type == DISPATCH) {
            courier = s.find("employees", "mobile", str(body, "dispatchEmpMobile"));
            if (courier == null || !org.equals(str(courier, "orgCode"))) {
                return Reply.fail(String.format("派件员%s不是本网点员工", str(body, "dispatchEmpName")));
            }
        }
        Set<String> batch = new LinkedHashSet<>();
        List<JsonObject> waybills = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            String no = str(row, "ewbNo");
            JsonObject waybill = resolve(s, no);
            boolean material = waybill == null && type != DISPATCH && isMaterial(s, no);
            if (waybill == null && !material) {
                return Reply.fail(String.format("运单%s不存在", no));
            }
            if (!batch.add(no) || (material ? lastMaterialScanHere(s, no, type, org)
                    : record(s, str(waybill, "waybillNo"), no, type, org) != null)) {
                return Reply.fail(String.format("%s已上传，请勿重复上传", no));
            }
            if (type == SEND && !material && empty(str(row, "nextOrgCode"))) {
                return Reply.fail(String.format("%s未选择下一站", no));
            }
            waybills.add(waybill);
        }
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            String no = str(row, "ewbNo");
            JsonObject rec = newRecord(s, req, waybills.get(i) == null ? no : str(waybills.get(i), "waybillNo"), no, type, org);
            rec.addProperty("gmtCreate", time(str(row, "scanTime")));
            if (waybills.get(i) == null) {
                // a tray or material row: the code, and the package task that the arrive row carries
                rec.addProperty("materialNo", no);
                if (!empty(str(row, "packageTaskNo"))) {
                    rec.addProperty("packageTaskNo", str(row, "packageTaskNo"));
                }
            }
            if (type == SEND && !empty(str(row, "nextOrgCode"))) {
                rec.addProperty("nextOrgCode", str(row, "nextOrgCode"));
            } else if (type != SEND && !empty(str(row, "priorOrgCode"))) {
                rec.addProperty("priorOrgCode", str(row, "priorOrgCode"));
            }
            if (courier != null) {
                rec.addProperty("dispatchEmpMobile", str(courier, "mobile"));
                rec.addProperty("dispatchEmpName", str(courier, "employeeName"));
            }
        }
        return Reply.ok(new JsonPrimitive(rows.size()));
    }

    // ---------------------------------------------------------------- sign (签收扫描)

    /** {ewbNo, currentOrgCode} -> PdaSignScanWaybillData of a waybill not signed yet. */
    private static JsonElement beforeSign(State s, Request req) {
        String no = req.str("ewbNo");
        String org = org(req, "currentOrgCode");
        JsonObject waybill = resolve(s, no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        String waybillNo = str(waybill, "waybillNo");
        if (signed(s, waybillNo)) {
            return Reply.fail(String.format("运单%s已签收，请勿重复签收", waybillNo));
        }
        if (!org.equals(str(waybill, "destOrgCode"))) {
            return Reply.fail(String.format("运单%s目的网点为%s，本网点不能签收", waybillNo, orgName(s, str(waybill, "destOrgCode"))));
        }
        int pieces = num(waybill, "totalPiece", 1);
        Set<String> arrived = new LinkedHashSet<>();
        for (JsonObject rec : records(s, waybillNo)) {
            int type = num(rec, "scanType", 0);
            if ((type == ARRIVE || type == DISPATCH) && org.equals(str(rec, "orgCode"))) {
                arrived.add(str(rec, "hewbNo"));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("ewbNo", waybillNo);
        result.addProperty("cargoName", str(waybill, "goodsName"));
        result.addProperty("pieces", pieces);
        result.addProperty("arriveEwbNumber", arrived.contains(waybillNo) || arrived.isEmpty() ? pieces : Math.min(arrived.size(), pieces));
        result.addProperty("receiverName", str(waybill, "receiverName"));
        result.addProperty("receiverTelephone", str(waybill, "receiverTelephone"));
        result.addProperty("paymentType", str(waybill, "paymentType"));
        result.addProperty("deliveryFee", waybill.has("deliveryFee") ? waybill.get("deliveryFee").getAsDouble() : 0d);
        result.addProperty("returnType", str(waybill, "returnType"));
        result.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
        result.addProperty("productTypeCode", str(waybill, "productTypeCode"));
        result.addProperty("productTypeName", str(waybill, "productTypeName"));
        result.addProperty("signTags", waybill.has("signTags") && waybill.get("signTags").getAsBoolean());
        return Reply.ok(result);
    }

    /** GET ?waybillNo: a new 4-digit sign code for a waybill that needs one (State signCodes). */
    private static JsonElement sendSignCode(State s, Request req) {
        String no = query(req).get("waybillNo");
        JsonObject waybill = s.find("waybills", "waybillNo", no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        if (!(waybill.has("signTags") && waybill.get("signTags").getAsBoolean())) {
            JsonObject reply = Reply.ok(new JsonPrimitive(false));
            reply.addProperty("msg", String.format("运单%s无需签收码", no));
            return reply;
        }
        JsonObject code = s.find("signCodes", "waybillNo", no);
        if (code == null) {
            code = new JsonObject();
            code.addProperty("waybillNo", no);
            s.list("signCodes").add(code);
        }
        code.addProperty("signCode", String.format("%04d", RANDOM.nextInt(10000)));
        code.addProperty("mobile", str(waybill, "receiverTelephone"));
        return Reply.ok(new JsonPrimitive(true));
    }

    /** {waybillNo, signCode} -> whether it is the code last sent for the waybill. */
    private static JsonElement verifySignCode(State s, Request req) {
        String no = req.str("waybillNo");
        if (s.find("waybills", "waybillNo", no) == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        JsonObject code = s.find("signCodes", "waybillNo", no);
        return Reply.ok(new JsonPrimitive(code != null && str(code, "signCode").equals(req.str("signCode"))));
    }

    /** PdaSignScanWaybillData: photos stored in file storage, signer, the sign code when the waybill needs one; one sign per waybill. */
    private static JsonElement signUpload(State s, Request req) {
        JsonObject body = req.body();
        String no = str(body, "ewbNo");
        JsonObject waybill = s.find("waybills", "waybillNo", no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        if (signed(s, no)) {
            return Reply.fail(String.format("运单%s已签收，请勿重复签收", no));
        }
        if (empty(str(body, "signerName"))) {
            return Reply.fail("签收人不能为空");
        }
        String missing = missingFile(s, array(body, "signPictures"), array(body, "signTemperatures"));
        if (array(body, "signPictures").size() == 0 || array(body, "signTemperatures").size() == 0) {
            return Reply.fail("签收照片和温度照片不能为空");
        }
        if (missing != null) {
            return Reply.fail(String.format("图片%s不存在，请重新上传", missing));
        }
        if (waybill.has("signTags") && waybill.get("signTags").getAsBoolean()) {
            JsonObject code = s.find("signCodes", "waybillNo", no);
            if (code == null || !str(code, "signCode").equals(str(body, "signCode"))) {
                return Reply.fail(String.format("运单%s签收码错误或失效", no));
            }
        }
        int signType = num(body, "signType", 0);
        if (signType == 1 && (empty(str(body, "exceptionReasonCode")) || empty(str(body, "remark")))) {
            return Reply.fail("异常签收须填写异常原因和描述");
        }
        String org = org(req, "currentOrgCode");
        JsonObject sign = new JsonObject();
        for (String field : new String[]{"ewbNo", "signType", "signerName", "exceptionReason", "exceptionReasonCode", "remark", "signPieces", "scanData"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                sign.add(field, body.get(field));
            }
        }
        sign.add("signPictures", array(body, "signPictures"));
        sign.add("signTemperatures", array(body, "signTemperatures"));
        sign.addProperty("orgCode", org);
        sign.addProperty("signTime", State.now());
        s.list("signRecords").add(sign);
        s.list("signCodes").remove(s.find("signCodes", "waybillNo", no));
        waybill.addProperty("transportStatus", "SIGNED");
        JsonObject rec = newRecord(s, req, no, no, SIGN, org);
        rec.addProperty("gmtCreate", time(str(body, "ScanTime")));
        return Reply.ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- pickup photos (揽收图片)

    /** {waybillNos, columnNames} -> the asked columns of each known waybill (names of orgs filled in). */
    private static JsonElement waybillsByNos(State s, Request req) {
        JsonArray nos = array(req.body(), "waybillNos");
        if (nos.size() == 0) {
            return Reply.fail("运单号不能为空");
        }
        JsonArray columns = array(req.body(), "columnNames");
        JsonArray result = new JsonArray();
        for (JsonElement e : nos) {
            JsonObject waybill = s.find("waybills", "waybillNo", e.getAsString());
            if (waybill == null) {
                continue;
            }
            JsonObject full = waybill.deepCopy();
            full.remove("subWaybills");
            full.addProperty("sendOrgName", orgName(s, str(waybill, "sendOrgCode")));
            full.addProperty("destOrgName", orgName(s, str(waybill, "destOrgCode")));
            if (!full.has("transportStatus")) {
                full.addProperty("transportStatus", "IN_TRANSIT");
            }
            JsonObject row = new JsonObject();
            for (Map.Entry<String, JsonElement> field : full.entrySet()) {
                if (columns.size() == 0 || columns.contains(new JsonPrimitive(field.getKey()))) {
                    row.add(field.getKey(), field.getValue());
                }
            }
            result.add(row);
        }
        return Reply.ok(result);
    }

    /** [{waybillNo, productType}] -> [{waybillNo, isUploadedImg, isNeedUploadImg}]. */
    private static JsonElement pictureUploaded(State s, Request req) {
        if (!req.json().isJsonArray()) {
            return Reply.fail("运单号不能为空");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : req.json().getAsJsonArray()) {
            String no = str(e.getAsJsonObject(), "waybillNo");
            JsonObject waybill = s.find("waybills", "waybillNo", no);
            if (waybill == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("waybillNo", no);
            item.addProperty("isUploadedImg", s.find("receivePictures", "wayBillNo", no) != null);
            item.addProperty("isNeedUploadImg", "VALRETRO_EXPRESS".equals(str(waybill, "productTypeCode")));
            result.add(item);
        }
        return Reply.ok(result);
    }

    /** ReceivingOperateImageReq: the three photo groups must be files in file storage; one record per waybill. */
    private static JsonElement pictureUpload(State s, Request req) {
        JsonObject body = req.body();
        String no = str(body, "wayBillNo");
        JsonObject waybill = s.find("waybills", "waybillNo", no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        if (s.find("receivePictures", "wayBillNo", no) != null) {
            return Reply.fail(String.format("%s 已上传揽收图片，不需重复上传", no));
        }
        if (empty(str(body, "signTemperature"))) {
            return Reply.fail("揽收温度不能为空");
        }
        JsonArray out = array(body, "outSideGoodUrlList");
        JsonArray temperature = array(body, "collectTemperatureUrlList");
        JsonArray inside = array(body, "inSideGoodUrlList");
        if (out.size() == 0 || temperature.size() == 0 || inside.size() == 0) {
            return Reply.fail("货物整体、揽收温度、开箱内物图片均不能为空");
        }
        String missing = missingFile(s, out, temperature, inside);
        if (missing != null) {
            return Reply.fail(String.format("图片%s不存在，请重新上传", missing));
        }
        JsonObject record = body.deepCopy();
        record.addProperty("orgCode", str(req.session, "orgCode"));
        record.addProperty("uploadTime", State.now());
        s.list("receivePictures").add(record);
        return Reply.ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- pickup point (自取点入库)

    /** multipart form {orgCode} -> List&lt;PickupPoint&gt; of the org. */
    private static JsonElement pickupPoints(State s, Request req) {
        Request.Part part = req.parts().get("orgCode");
        String org = part == null ? null : part.text();
        if (empty(org)) {
            return Reply.fail("网点编码不能为空");
        }
        JsonArray result = new JsonArray();
        for (JsonObject point : s.where("pickupPoints", "orgCode", org)) {
            JsonObject item = new JsonObject();
            item.addProperty("pickupPointCode", str(point, "pickupPointCode"));
            item.addProperty("pickupPointName", str(point, "pickupPointName"));
            result.add(item);
        }
        return Reply.ok(result);
    }

    /** {pickUpPointCode, scanData, orgCode, scanTime} -> PickUpWaybill of a waybill not yet in a pickup point. */
    private static JsonElement pickupScan(State s, Request req) {
        String org = org(req, "orgCode");
        String pointCode = req.str("pickUpPointCode");
        JsonObject point = s.find("pickupPoints", "pickupPointCode", pointCode);
        if (point == null || !org.equals(str(point, "orgCode"))) {
            return Reply.fail(String.format("自提点%s不属于本网点", pointCode));
        }
        String scan = req.str("scanData");
        String no = scan;
        if (!empty(scan) && !scan.matches("\\d+") && !scan.startsWith("HD")) {
            no = scan.substring(0, scan.length() - 1);
        }
        JsonObject waybill = resolve(s, no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        String waybillNo = str(waybill, "waybillNo");
        JsonObject in = s.find("pickupRecords", "waybillNo", waybillNo);
        if (in != null) {
            return Reply.fail(String.format("运单%s已入库自提点%s", waybillNo, str(in, "pickUpPointName")));
        }
        if (signed(s, waybillNo)) {
            return Reply.fail(String.format("运单%s已签收，不能入库自提点", waybillNo));
        }
        String prior = stockOrg(s, waybill, no);
        JsonObject result = new JsonObject();
        result.addProperty("waybillNo", waybillNo);
        result.addProperty("piece", no.equals(waybillNo) ? num(waybill, "totalPiece", 1) : 1);
        result.addProperty("scanData", scan);
        result.addProperty("scanTime", req.str("scanTime"));
        result.addProperty("priorOrgCode", prior);
        result.addProperty("priorOrgName", orgName(s, prior));
        return Reply.ok(result);
    }

    /** UploadPickupWaybill {inPickUpPointUploadReqList: [PickUpWaybill], scanEquipment}: all rows or none. */
    private static JsonElement pickupUpload(State s, Request req) {
        JsonArray rows = array(req.body(), "inPickUpPointUploadReqList");
        if (rows.size() == 0) {
            return Reply.fail("上传数据不能为空");
        }
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            String no = str(row, "waybillNo");
            JsonObject point = s.find("pickupPoints", "pickupPointCode", str(row, "pickUpPointCode"));
            if (s.find("waybills", "waybillNo", no) == null) {
                return Reply.fail(String.format("运单%s不存在", no));
            }
            if (point == null || !str(point, "orgCode").equals(str(row, "orgCode"))) {
                return Reply.fail(String.format("自提点%s不属于网点%s", str(row, "pickUpPointCode"), str(row, "orgCode")));
            }
            if (s.find("pickupRecords", "waybillNo", no) != null) {
                return Reply.fail(String.format("运单%s已入库自提点，请勿重复提交", no));
            }
        }
        Set<String> done = new LinkedHashSet<>();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (!done.add(str(row, "waybillNo"))) {
                continue;
            }
            JsonObject record = new JsonObject();
            for (String field : new String[]{"waybillNo", "scanData", "orgCode", "pickUpPointCode", "pickUpPointName", "scanTime"}) {
                record.addProperty(field, str(row, field));
            }
            record.addProperty("scanEquipment", req.str("scanEquipment"));
            s.list("pickupRecords").add(record);
        }
        return Reply.ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- queries (快件查询 / 扫描查询)

    /** {trackNo, siteCode} -> TrackInfoVO: the plan route along the seeded routes, the actual route from the scans. */
    private static JsonElement trackInfo(State s, Request req) {
        String no = req.str("trackNo");
        JsonObject waybill = resolve(s, no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        String waybillNo = str(waybill, "waybillNo");
        String send = str(waybill, "sendOrgCode");
        String dest = str(waybill, "destOrgCode");
        List<String> plan = new ArrayList<>();
        plan.add(orgName(s, send));
        String at = send;
        for (int i = 0; i < 5 && at != null && !at.equals(dest); i++) {
            at = nextOrg(s, at, dest);
            if (at != null) {
                plan.add(orgName(s, at));
            }
        }
        List<String> actual = new ArrayList<>();
        for (JsonObject rec : records(s, waybillNo)) {
            String name = orgName(s, str(rec, "orgCode"));
            if (actual.isEmpty() || !actual.get(actual.size() - 1).equals(name)) {
                actual.add(name);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("waybillNo", waybillNo);
        result.addProperty("productTypeCode", str(waybill, "productTypeCode"));
        result.addProperty("productTypeName", str(waybill, "productTypeName"));
        result.addProperty("temperatureRangeCode", str(waybill, "temperatureRangeCode"));
        result.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
        result.addProperty("totalCargoCount", num(waybill, "totalPiece", 1));
        result.addProperty("cargoName", str(waybill, "goodsName"));
        result.addProperty("sendOrgCode", send);
        result.addProperty("sendOrgName", orgName(s, send));
        result.addProperty("dispatchOrgCode", dest);
        result.addProperty("dispatchOrgName", orgName(s, dest));
        result.addProperty("planRoutes", String.join("-", plan));
        result.addProperty("actualRoutes", String.join("-", actual));
        if (!empty(str(waybill, "createTime"))) {
            result.addProperty("waybillTime", str(waybill, "createTime"));
        }
        return Reply.ok(result);
    }

    private static final Map<Integer, String> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put(RECEIVE, "【orgName】已收件");
        ACTIONS.put(SEND, "【orgName】已发件，下一站【nextOrgName】");
        ACTIONS.put(ARRIVE, "快件已到达【orgName】");
        ACTIONS.put(DISPATCH, "【orgName】派件员【scanEmpName】正在派件");
        ACTIONS.put(SIGN, "快件已在【orgName】签收");
    }

    /** {trackNo, siteCode} -> List&lt;TrackDetailInfoVO&gt;, one per scan of the waybill, oldest first (msg = msgTemplate with its 【fields】 filled). */
    private static JsonElement trackDetail(State s, Request req) {
        String no = req.str("trackNo");
        JsonObject waybill = resolve(s, no);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", no));
        }
        JsonArray result = new JsonArray();
        for (JsonObject rec : records(s, str(waybill, "waybillNo"))) {
            int type = num(rec, "scanType", 0);
            String template = ACTIONS.get(type);
            if (template == null) {
                continue;
            }
            JsonObject params = new JsonObject();
            params.addProperty("orgName", orgName(s, str(rec, "orgCode")));
            params.addProperty("nextOrgName", orgName(s, str(rec, "nextOrgCode")));
            params.addProperty("scanEmpName", str(rec, "dispatchEmpName"));
            String msg = template;
            for (String field : new String[]{"orgName", "nextOrgName", "scanEmpName"}) {
                msg = msg.replace("【" + field + "】", "【" + str(params, field) + "】");
            }
            JsonObject item = new JsonObject();
            item.addProperty("scanTime", str(rec, "gmtCreate") + (str(rec, "gmtCreate").length() == 16 ? ":00" : ""));
            item.addProperty("actionType", type);
            item.addProperty("piece", 1);
            item.addProperty("scanEquipmentNo", str(rec, "scanEquipment"));
            item.addProperty("msgTemplate", template);
            item.add("msgParamObj", params);
            item.addProperty("msg", msg);
            result.add(item);
        }
        return Reply.ok(result);
    }

    /**
     * ScanRecordPageReq {ewbNoOrHEwbNo | scanType + gmtCreate (day), createBy, scanEquipment, pageNo, pageSize, lastId}
     * -> {items: [PdaScanPage], total}: the scans of the caller's org, newest first, after lastId.
     */
    private static JsonElement scanPage(State s, Request req) {
        JsonObject body = req.body();
        String org = str(req.session, "orgCode");
        String no = str(body, "ewbNoOrHEwbNo");
        String day = str(body, "gmtCreate");
        int type = num(body, "scanType", 0);
        String createBy = str(body, "createBy");
        String device = str(body, "scanEquipment");
        long lastId = empty(str(body, "lastId")) ? Long.MAX_VALUE : Long.parseLong(str(body, "lastId"));
        int pageSize = Math.max(1, num(body, "pageSize", 10));
        List<JsonObject> matching = new ArrayList<>();
        JsonArray all = s.list("scanRecords");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject rec = all.get(i).getAsJsonObject();
            if (!org.equals(str(rec, "orgCode"))) {
                continue;
            }
            if (!empty(no)) {
                if (!no.equals(str(rec, "ewbNo")) && !no.equals(str(rec, "hewbNo"))) {
                    continue;
                }
            } else if (num(rec, "scanType", 0) != type || day == null || !str(rec, "gmtCreate").startsWith(day)) {
                continue;
            }
            if ((!empty(createBy) && !createBy.equals(str(rec, "createBy")))
                    || (!empty(device) && !device.equals(str(rec, "scanEquipment")))) {
                continue;
            }
            matching.add(rec);
        }
        JsonArray items = new JsonArray();
        for (JsonObject rec : matching) {
            if (items.size() >= pageSize) {
                break;
            }
            if (Long.parseLong(str(rec, "id")) >= lastId) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", str(rec, "id"));
            item.addProperty("ewbNo", str(rec, "ewbNo"));
            item.addProperty("hewbNo", str(rec, "hewbNo"));
            item.addProperty("createBy", str(rec, "createBy"));
            item.addProperty("createByName", str(rec, "createByName"));
            item.addProperty("gmtCreateStr", str(rec, "gmtCreate"));
            item.addProperty("scanType", num(rec, "scanType", 0));
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("total", matching.size());
        return Reply.ok(page);
    }

    // ---------------------------------------------------------------- helpers

    /** The waybill that a scanned number stands for: the waybill number, a sub-waybill, or "HD" + the number. */
    static JsonObject resolve(State s, String no) {
        if (empty(no)) {
            return null;
        }
        String master = no.startsWith("HD") ? no.substring(2) : no;
        for (JsonElement e : s.list("waybills")) {
            JsonObject waybill = e.getAsJsonObject();
            if (master.equals(str(waybill, "waybillNo"))) {
                return waybill;
            }
            JsonArray subs = waybill.getAsJsonArray("subWaybills");
            if (subs != null && subs.contains(new JsonPrimitive(no))) {
                return waybill;
            }
        }
        return null;
    }

    private static List<JsonObject> records(State s, String waybillNo) {
        return s.where("scanRecords", "ewbNo", waybillNo);
    }

    /** The last scan of the type (of that number / at that org when given), or null. */
    private static JsonObject record(State s, String waybillNo, String hewbNo, int type, String org) {
        JsonObject found = null;
        for (JsonObject rec : records(s, waybillNo)) {
            if (num(rec, "scanType", 0) == type && (hewbNo == null || hewbNo.equals(str(rec, "hewbNo")))
                    && (org == null || org.equals(str(rec, "orgCode")))) {
                found = rec;
            }
        }
        return found;
    }

    /** A tray (trays) or packing material (packageMaterials) code. */
    static boolean isMaterial(State s, String no) {
        return s.find("trays", "trayNo", no) != null || s.find("packageMaterials", "materialNo", no) != null;
    }

    /** Whether the material's last send or arrive scan is already this scan at this org (it has not moved on since). */
    private static boolean lastMaterialScanHere(State s, String materialNo, int type, String org) {
        List<JsonObject> scans = s.where("scanRecords", "materialNo", materialNo);
        JsonObject last = scans.isEmpty() ? null : scans.get(scans.size() - 1);
        return last != null && num(last, "scanType", 0) == type && org.equals(str(last, "orgCode"));
    }

    private static boolean signed(State s, String waybillNo) {
        return s.find("signRecords", "ewbNo", waybillNo) != null;
    }

    /** Where the goods are: the org of the last receive or arrive scan of the waybill (or that number), else the sending org. */
    private static String stockOrg(State s, JsonObject waybill, String no) {
        String org = str(waybill, "sendOrgCode");
        for (JsonObject rec : records(s, str(waybill, "waybillNo"))) {
            int type = num(rec, "scanType", 0);
            String hewb = str(rec, "hewbNo");
            if ((type == RECEIVE || type == ARRIVE) && (hewb.equals(no) || hewb.equals(str(waybill, "waybillNo")) || type == RECEIVE)) {
                org = str(rec, "orgCode");
            }
        }
        return org;
    }

    /** The next org from one org towards a destination: the destination when a route leads there, else the first route out. */
    private static String nextOrg(State s, String from, String dest) {
        String first = null;
        for (JsonObject route : s.where("routes", "from", from)) {
            if (str(route, "to").equals(dest)) {
                return dest;
            }
            if (first == null) {
                first = str(route, "to");
            }
        }
        return first;
    }

    private static JsonObject scanData(State s, JsonObject waybill) {
        JsonObject result = new JsonObject();
        result.addProperty("ewbNo", str(waybill, "waybillNo"));
        result.addProperty("subEwbNoNumber", num(waybill, "totalPiece", 1));
        for (String field : new String[]{"productTypeCode", "productTypeName", "temperatureRangeCode", "temperatureRangeName", "tag"}) {
            if (!empty(str(waybill, field))) {
                result.addProperty(field, str(waybill, field));
            }
        }
        return result;
    }

    private static JsonObject newRecord(State s, Request req, String waybillNo, String hewbNo, int type, String org) {
        long id = 0;
        for (JsonElement e : s.list("scanRecords")) {
            id = Math.max(id, Long.parseLong(str(e.getAsJsonObject(), "id")));
        }
        JsonObject employee = s.find("employees", "employeeNo", str(req.session, "employeeNo"));
        String operator = req.str("scanOperatorNo");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", String.valueOf(id + 1));
        rec.addProperty("ewbNo", waybillNo);
        rec.addProperty("hewbNo", hewbNo);
        rec.addProperty("scanType", type);
        rec.addProperty("orgCode", org);
        rec.addProperty("createBy", empty(operator) ? str(employee, "mobile") : operator);
        rec.addProperty("createByName", str(employee, "employeeName"));
        String device = req.str("scanEquipment");
        rec.addProperty("scanEquipment", empty(device) ? "" : device);
        rec.addProperty("gmtCreate", State.now().substring(0, 16));
        s.list("scanRecords").add(rec);
        return rec;
    }

    /** A scan time as the app sends it (yyyy-MM-dd HH:mm[:ss]) cut to minutes, else now. */
    private static String time(String scanTime) {
        return empty(scanTime) || scanTime.length() < 16 ? State.now().substring(0, 16) : scanTime.substring(0, 16);
    }

    /** The first file name that file storage does not hold, or null. */
    private static String missingFile(State s, JsonArray... groups) {
        for (JsonArray group : groups) {
            for (JsonElement e : group) {
                if (s.file(e.getAsString()) == null) {
                    return e.getAsString();
                }
            }
        }
        return null;
    }

    private static String org(Request req, String field) {
        String org = req.str(field);
        return empty(org) ? str(req.session, "orgCode") : org;
    }

    private static String orgName(State s, String orgCode) {
        JsonObject site = s.find("sites", "orgCode", orgCode);
        return site == null ? orgCode : str(site, "orgName");
    }

    private static JsonArray array(JsonObject body, String field) {
        JsonElement e = body.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The query string of a GET. */
    private static Map<String, String> query(Request req) {
        Map<String, String> values = new HashMap<>();
        String raw = req.rawQuery;
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
