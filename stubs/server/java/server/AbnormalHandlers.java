/*
 * Serves the abnormal-management endpoints from the shared in-memory State: register binds each
 * path to a handler, and the handlers that report or declare check the request body against the
 * seeded lists (waybills, trays, sites, type tables, held files) and then append one new row. Most
 * query handlers return deep copies of rows filtered by one field. A failed check answers through
 * Reply.fail or Reply.ssoFail before any row is added. A passed audit is the only step that also
 * changes a waybill, setting each listed column to its new value.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import static server.State.empty;
import static server.State.num;
import static server.State.str;

/**
 * Abnormal management: problem report, quality mistake, weight/volume mistake, unknown source, keep storage, waybill audit.
 *
 * State: the seeded waybills, sites, routes, trays, dispatchPlans; problemTypes (two levels), qualityErrorTypes (level 1
 * and their level-2 children by parentId), weightVolumeTypes, settlementRatio (kg per cubic metre) and waybillAudits
 * (auditStatus AWAIT_AUDIT / PASS_AUDIT / REJECT_AUDIT, updateDetails with the waybill column each changes). The jobs
 * add problemReports, qualityMistakes, weightVolumeMistakes, noHeadGoods and keepStorages. The quality (qcms) endpoints
 * answer {success, message, data}; the others {success, msg, result}. Photos must be files held by the file service.
 */
final class AbnormalHandlers {

    private static final String Q = "/qcms-gw-eco";

    private AbnormalHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(Router.ECO, "/operates-service/pdaProblem/notice", req -> problemNotice(s, req));
        r.auth(Router.ECO, Q + "/api/qcms/problem/getProblemOrderConfigList", req -> Reply.sso(s.list("problemTypes").deepCopy(), "查询成功"));
        r.auth(Router.ECO, Q + "/api/qcms/problem/problemPublish", req -> problemPublish(s, req));
        r.auth(Router.ECO, Q + "/api/qcms/problem/queryProblemInfo", req -> Reply.sso(copies(s.where("problemReports", "ewbNo", req.str("wayBillNo"))), "查询成功"));

        r.auth(Router.ECO, "/transport/dispatchPlan/queryMainDispatchInfo", req -> dispatchInfo(s, req));
        r.auth(Router.ECO, Q + "/api/qcms/errorTypeConfig/queryListByLevel", req -> errorTypes(s, req));
        r.auth(Router.ECO, Q + "/api/qcms/errorManage/saveOrUpdate", req -> saveMistake(s, req));
        r.auth(Router.ECO, Q + "/api/qcms/errorManage/queryErrorDetaiByRelateNo", req -> Reply.sso(copies(s.where("qualityMistakes", "relateNo", req.str("relateNo"))), "查询成功"));

        r.auth(Router.ECO, "/track-service/service/tracking/track/new/dynamic/query", req -> dynamicRoute(s, req));
        r.auth(Router.ECO, Q + "/api/qcms/dwv/queryList", req -> Reply.sso(s.list("weightVolumeTypes").deepCopy(), "查询成功"));
        r.auth(Router.ECO, Q + "/api/qcms/bill/computeReviewSettWeightInfo", req -> settlementWeight(s, req));
        r.auth(Router.ECO, Q + "/api/qcms/dwv/declarePubish", req -> declareWeightVolume(s, req));
        r.auth(Router.ECO, Q + "/api/qcms/dwv/listDetailTable", req -> Reply.sso(copies(s.where("weightVolumeMistakes", "wayBillNo", req.str("wayBillNo"))), "查询成功"));

        r.auth(Router.ECO, "/operates-service/noHead/regist", req -> registNoHead(s, req));

        r.auth(Router.ECO, "/operates-service/pda/keep/warehouse/save", req -> keepSave(s, req));
        r.auth(Router.ECO, "/operates-service/pda/keep/warehouse/page", req -> keepPage(s, req));

        r.auth(Router.ECO, "/waybills/api/waybillAudit/queryWaybillAuditInfoPage", req -> auditPage(s, req));
        r.auth(Router.ECO, "/waybills/api/waybillAudit/queryWaybillUpdateContent", req -> auditDetails(s, req));
        r.auth(Router.ECO, "/waybills/api/waybillAudit/approved", req -> audit(s, req, "PASS_AUDIT"));
        r.auth(Router.ECO, "/waybills/api/waybillAudit/failedToPass", req -> audit(s, req, "REJECT_AUDIT"));
    }

    // ---------------------------------------------------------------- 问题件

    /** {ewbNo, currentOrgCode} -> {defaultSites, trackDynamicRoutes, trackPlanRoutes}; a tray number gets no sites. */
    private static JsonElement problemNotice(State s, Request req) {
        String no = req.str("ewbNo");
        if (empty(no)) {
            return Reply.fail("单号不能为空");
        }
        JsonObject result = new JsonObject();
        JsonObject waybill = s.find("waybills", "waybillNo", no);
        if (waybill == null) {
            if (s.find("trays", "trayNo", no) == null) {
                return Reply.fail("运单" + no + "不存在");
            }
            result.add("defaultSites", new JsonArray());
            return Reply.ok(result);
        }
        JsonArray defaults = new JsonArray();
        String send = str(waybill, "sendOrgCode");
        if (send != null && !send.equals(req.str("currentOrgCode"))) {
            defaults.add(site(s, send));
        }
        result.add("defaultSites", defaults);
        result.add("trackDynamicRoutes", route(s, waybill));
        JsonArray plan = new JsonArray();
        plan.add(site(s, str(waybill, "destOrgCode")));
        result.add("trackPlanRoutes", plan);
        return Reply.ok(result);
    }

    private static JsonElement problemPublish(State s, Request req) {
        JsonObject b = req.body();
        String no = str(b, "wayBillNo");
        JsonObject waybill = s.find("waybills", "waybillNo", no);
        if (empty(no) || waybill == null && s.find("trays", "trayNo", no) == null) {
            return Reply.ssoFail("运单" + (no == null ? "" : no) + "不存在");
        }
        JsonObject type = null;
        for (JsonElement e : s.list("problemTypes")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("children")) {
                if (c.getAsJsonObject().get("value").getAsString().equals(str(b, "configCode"))) {
                    type = c.getAsJsonObject();
                }
            }
        }
        if (type == null) {
            return Reply.ssoFail("问题类型" + str(b, "configCode") + "不存在");
        }
        if (empty(str(b, "problemMsg"))) {
            return Reply.ssoFail("问题描述不能为空");
        }
        JsonArray notice = array(b, "noticeOrgCodeList");
        if (notice.size() == 0) {
            return Reply.ssoFail("通知网点不能为空");
        }
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement e : notice) {
            String code = str(e.getAsJsonObject(), "orgCode");
            JsonObject site = s.find("sites", "orgCode", code);
            if (site == null) {
                return Reply.ssoFail("通知网点" + code + "不存在");
            }
            if (code.equals(str(b, "createOrg"))) {
                return Reply.ssoFail("通知网点不能包含上报网点");
            }
            codes.add(code);
            names.add(str(site, "orgName"));
        }
        JsonArray files = array(b, "fileList");
        String missing = missingFile(s, files);
        if (missing != null) {
            return Reply.ssoFail("图片" + missing + "不存在");
        }
        if (str(type, "uploadFile").contains("1") && files.size() == 0) {
            return Reply.ssoFail("问题类型" + str(type, "label") + "必须上传图片");
        }
        String actual = str(b, "actualNumber");
        if (!empty(actual) && waybill != null && Integer.parseInt(actual) > num(waybill, "totalCargoCount", 0)) {
            return Reply.ssoFail("实际件数" + actual + "大于开单件数" + num(waybill, "totalCargoCount", 0));
        }
        JsonObject row = new JsonObject();
        row.addProperty("ewbNo", no);
        row.addProperty("noticeSiteCodes", String.join(",", codes));
        row.addProperty("noticeSiteNames", String.join(",", names));
        row.addProperty("problemDesc", str(b, "problemMsg"));
        row.addProperty("problemTypeName", str(type, "label"));
        row.addProperty("replayStatusName", "0");
        JsonArray urls = new JsonArray();
        for (JsonElement f : files) {
            urls.add(FileHandlers.fileUrl(f.getAsString()));
        }
        row.add("urlList", urls);
        row.addProperty("createOrg", str(b, "createOrg"));
        row.addProperty("loginCode", str(b, "loginCode"));
        row.addProperty("createTime", State.now());
        s.list("problemReports").add(row);
        return Reply.sso(null, "上报成功");
    }

    // ---------------------------------------------------------------- 差错申报

    private static JsonElement dispatchInfo(State s, Request req) {
        String no = req.str("dispatchNo");
        JsonObject plan = s.find("dispatchPlans", "dispatchNo", no);
        if (plan == null) {
            return Reply.fail("调度单" + no + "不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("dispatchNo", no);
        result.addProperty("licensePlate", str(plan, "licensePlate"));
        result.addProperty("lineName", str(plan, "lineName"));
        result.addProperty("totalNum", array(plan, "waybills").size());
        return Reply.ok(result);
    }

    /** {typeLevel: "1"} -> the level-1 types; {parentId} -> its classes. */
    private static JsonElement errorTypes(State s, Request req) {
        String parent = req.str("parentId");
        List<JsonObject> rows = empty(parent) ? s.where("qualityErrorTypes", "typeLevel", req.str("typeLevel"))
                : s.where("qualityErrorTypes", "parentId", parent);
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject item = new JsonObject();
            item.addProperty("id", str(row, "id"));
            item.addProperty("name", str(row, "name"));
            data.add(item);
        }
        return Reply.sso(data, "查询成功");
    }

    private static JsonElement saveMistake(State s, Request req) {
        JsonObject b = req.body();
        String no = str(b, "relateNo");
        JsonObject waybill = s.find("waybills", "waybillNo", no);
        if (empty(no) || waybill == null && s.find("dispatchPlans", "dispatchNo", no) == null) {
            return Reply.ssoFail("单号" + (no == null ? "" : no) + "不存在");
        }
        int max = waybill == null ? 1 : num(waybill, "totalCargoCount", 0);
        int count = num(b, "errorNum", 0);
        if (count < 1 || count > max) {
            return Reply.ssoFail("差错件数" + str(b, "errorNum") + "须在1到" + max + "之间");
        }
        JsonObject duty = s.find("sites", "orgCode", str(b, "dutySiteId"));
        if (duty == null) {
            return Reply.ssoFail("责任网点" + str(b, "dutySiteId") + "不存在");
        }
        JsonObject one = s.find("qualityErrorTypes", "id", str(b, "errorTypeOne"));
        JsonObject two = s.find("qualityErrorTypes", "id", str(b, "errorTypeTwo"));
        if (one == null || two == null || !str(one, "id").equals(str(two, "parentId"))) {
            return Reply.ssoFail("差错类别" + str(b, "errorTypeTwo") + "不属于差错类型" + str(b, "errorTypeOne"));
        }
        JsonArray fileList = array(b, "fileList");
        JsonArray names = new JsonArray();
        for (JsonElement e : fileList) {
            names.add(str(e.getAsJsonObject(), "fileName"));
            e.getAsJsonObject().addProperty("fileUrl", FileHandlers.fileUrl(str(e.getAsJsonObject(), "fileName")));
        }
        if (names.size() == 0) {
            return Reply.ssoFail("附件不能为空");
        }
        String missing = missingFile(s, names);
        if (missing != null) {
            return Reply.ssoFail("图片" + missing + "不存在");
        }
        JsonObject apply = s.find("sites", "orgCode", str(req.session, "orgCode"));
        JsonObject employee = s.find("employees", "employeeNo", str(req.session, "employeeNo"));
        JsonArray list = s.list("qualityMistakes");
        String id = String.valueOf(list.size() + 1);
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("errorNo", "CC" + String.format("%06d", list.size() + 1));
        row.addProperty("relateNo", no);
        row.addProperty("errorTypeOne", str(one, "id"));
        row.addProperty("errorTypeOneName", str(one, "name"));
        row.addProperty("errorTypeTwo", str(two, "id"));
        row.addProperty("errorTypeTwoName", str(two, "name"));
        row.addProperty("errorNum", String.valueOf(count));
        row.addProperty("applyBy", str(employee, "employeeName"));
        row.addProperty("applySiteId", str(apply, "orgCode"));
        row.addProperty("applySiteName", str(apply, "orgName"));
        row.addProperty("dutySiteId", str(duty, "orgCode"));
        row.addProperty("dutySiteName", str(duty, "orgName"));
        row.addProperty("applyRemark", str(b, "applyRemark"));
        row.add("applyFileInfoList", fileList.deepCopy());
        row.addProperty("applyTime", System.currentTimeMillis());
        row.addProperty("applyTimeStr", State.now());
        list.add(row);
        return Reply.sso(new JsonPrimitive(id), "申报成功");
    }

    // ---------------------------------------------------------------- 差重差方

    /** {waybillNo} -> the sites the waybill goes through: sending site, the route's middle sites, destination. */
    private static JsonElement dynamicRoute(State s, Request req) {
        String no = req.str("waybillNo");
        JsonObject waybill = s.find("waybills", "waybillNo", no);
        if (waybill == null) {
            return Reply.fail("运单" + no + "不存在");
        }
        return Reply.ok(route(s, waybill));
    }

    /** {wayBillNo, reviewWeight, checkVolume, totalCargoCount} -> the larger of weight and volume * ratio. */
    private static JsonElement settlementWeight(State s, Request req) {
        JsonObject b = req.body();
        JsonObject waybill = s.find("waybills", "waybillNo", str(b, "wayBillNo"));
        if (waybill == null) {
            return Reply.ssoFail("运单" + str(b, "wayBillNo") + "不存在");
        }
        int total = num(waybill, "totalCargoCount", 0);
        if (num(b, "totalCargoCount", 0) < 1 || num(b, "totalCargoCount", 0) > total) {
            return Reply.ssoFail("复核件数不可超过运单的总件数" + total);
        }
        JsonObject ratio = s.object("settlementRatio");
        BigDecimal weight = b.get("reviewWeight").getAsBigDecimal();
        BigDecimal volumeWeight = b.get("checkVolume").getAsBigDecimal().multiply(new BigDecimal(str(ratio, "weightRatio")));
        boolean byWeight = weight.compareTo(volumeWeight) >= 0;
        JsonObject data = new JsonObject();
        data.addProperty("convertedWeight", (byWeight ? weight : volumeWeight).setScale(2, RoundingMode.HALF_UP).toPlainString());
        data.addProperty("weightRatio", str(ratio, "weightRatio"));
        data.addProperty("weightRatioId", str(ratio, "weightRatioId"));
        data.addProperty("settledWeightMethod", byWeight ? 1 : 2);
        return Reply.sso(data, "计算成功");
    }

    private static JsonElement declareWeightVolume(State s, Request req) {
        JsonObject b = req.body();
        String no = str(b, "wayBillNo");
        if (s.find("waybills", "waybillNo", no) == null) {
            return Reply.ssoFail("运单" + no + "不存在");
        }
        JsonObject type = s.find("weightVolumeTypes", "typeCode", str(b, "declareTypeCode"));
        if (type == null) {
            return Reply.ssoFail("申报类型" + str(b, "declareTypeCode") + "不存在");
        }
        JsonObject duty = s.find("sites", "orgCode", str(b, "responsibleOrgCode"));
        if (duty == null) {
            return Reply.ssoFail("责任网点" + str(b, "responsibleOrgCode") + "不存在");
        }
        if (empty(str(b, "problemDescription"))) {
            return Reply.ssoFail("问题描述不能为空");
        }
        if (empty(str(b, "reviewSettWeight"))) {
            return Reply.ssoFail("复核结算重量不能为空");
        }
        JsonArray files = array(b, "fileList");
        if (files.size() == 0) {
            return Reply.ssoFail("附件不能为空");
        }
        String missing = missingFile(s, files);
        if (missing != null) {
            return Reply.ssoFail("图片" + missing + "不存在");
        }
        JsonObject employee = s.find("employees", "employeeNo", str(req.session, "employeeNo"));
        JsonObject row = new JsonObject();
        row.addProperty("wayBillNo", no);
        row.addProperty("flowStatus", "10");
        row.addProperty("flowStatusName", "待处理");
        row.addProperty("declareOrgCode", str(b, "declareOrgCode"));
        row.addProperty("declareOrgName", str(b, "declareOrgName"));
        JsonArray declareFiles = new JsonArray();
        for (JsonElement f : files) {
            JsonObject file = new JsonObject();
            file.addProperty("annexFileName", f.getAsString());
            file.addProperty("annexUrl", FileHandlers.fileUrl(f.getAsString()));
            declareFiles.add(file);
        }
        row.add("declareFileList", declareFiles);
        // the process log starts with the declaration step (QualityProcessEnum DECLARE), which the query row reads
        JsonObject declared = new JsonObject();
        declared.addProperty("processNode", "申报");
        JsonArray processLog = new JsonArray();
        processLog.add(declared);
        row.add("processLogVO", processLog);
        row.addProperty("responsibleOrgCode", str(duty, "orgCode"));
        row.addProperty("responsibleOrgName", str(duty, "orgName"));
        row.addProperty("goodsInfo", str(b, "goodsInfo"));
        row.addProperty("declareUserId", str(employee, "employeeNo"));
        row.addProperty("declareUserName", str(employee, "employeeName"));
        row.addProperty("createTime", State.now());
        row.addProperty("declareTypeCode", str(type, "typeCode"));
        row.addProperty("declareTypeName", str(type, "typeName"));
        row.addProperty("totalPieces", str(b, "totalPieces"));
        row.addProperty("reviewVol", str(b, "reviewVol"));
        row.addProperty("reviewWeight", str(b, "reviewWeight"));
        row.addProperty("reviewSettWeight", str(b, "reviewSettWeight"));
        s.list("weightVolumeMistakes").add(row);
        return Reply.sso(null, "申报成功");
    }

    // ---------------------------------------------------------------- 无头件

    private static JsonElement registNoHead(State s, Request req) {
        JsonObject b = req.body();
        if (num(b, "goodsPacking", 0) == 0 || num(b, "packagingColor", 0) == 0) {
            return Reply.fail("包装和包装颜色不能为空");
        }
        if (empty(str(b, "weight")) || empty(str(b, "vol")) || empty(str(b, "keyKord"))) {
            return Reply.fail("重量、体积和关键字不能为空");
        }
        String near = str(b, "nearEwbNo");
        if (!empty(near) && s.find("waybills", "waybillNo", near) == null) {
            return Reply.fail("运单" + near + "不存在");
        }
        String dispatch = str(b, "dispatchNo");
        if (!empty(dispatch) && s.find("dispatchPlans", "dispatchNo", dispatch) == null) {
            return Reply.fail("调度单" + dispatch + "不存在");
        }
        JsonArray pics = new JsonArray();
        for (String pic : (empty(str(b, "pic")) ? "" : str(b, "pic")).split(",")) {
            if (!pic.isEmpty()) {
                pics.add(pic);
            }
        }
        if (pics.size() < 2) {
            return Reply.fail("图片不少于2张");
        }
        String missing = missingFile(s, pics);
        if (missing != null) {
            return Reply.fail("图片" + missing + "不存在");
        }
        JsonObject row = b.deepCopy();
        JsonArray list = s.list("noHeadGoods");
        row.addProperty("noHeadNo", "WT" + String.format("%08d", list.size() + 1));
        row.addProperty("registTime", State.now());
        list.add(row);
        return Reply.ok(new JsonPrimitive(str(row, "noHeadNo")));
    }

    // ---------------------------------------------------------------- 留仓扫描

    /** {addList: [KeepStayModel], sn} -> one PdaKeepStorage per row with its upload status (1 success, 2 fail). */
    private static JsonElement keepSave(State s, Request req) {
        JsonArray rows = array(req.body(), "addList");
        if (rows.size() == 0) {
            return Reply.fail("留仓数据不能为空");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject in = e.getAsJsonObject();
            String scanNo = str(in, "scanNo");
            JsonObject waybill = waybillOf(s, scanNo);
            JsonObject reason = null;
            for (JsonObject d : s.where("dicts", "dicCode", "WarehouseRetentiontReason")) {
                if (str(d, "key").equals(str(in, "stayType"))) {
                    reason = d;
                }
            }
            JsonObject out = new JsonObject();
            out.add("id", in.get("id"));
            out.addProperty("scanNo", scanNo);
            out.addProperty("uploadTime", State.now());
            String message = null;
            if (waybill == null) {
                message = "运单" + scanNo + "不存在";
            } else if (reason == null) {
                message = "留仓原因" + str(in, "stayType") + "不存在";
            } else {
                for (JsonObject kept : s.where("keepStorages", "scanNo", scanNo)) {
                    if (str(kept, "keepCause").equals(str(in, "stayType")) && str(kept, "keepDate").equals(str(in, "stayDate"))) {
                        message = scanNo + "当天已有同类型的留仓记录";
                    }
                }
            }
            if (message != null) {
                out.addProperty("uploadStatus", 2);
                out.addProperty("uploadMessage", message);
            } else {
                JsonObject row = new JsonObject();
                row.addProperty("ewbNo", str(waybill, "waybillNo"));
                row.addProperty("scanNo", scanNo);
                row.add("scanType", in.get("scanType"));
                row.addProperty("keepCause", str(reason, "key"));
                row.addProperty("keepCauseName", str(reason, "value"));
                row.addProperty("scanTime", str(in, "scanTime"));
                row.addProperty("keepDate", str(in, "stayDate"));
                row.addProperty("createOrgCode", str(req.session, "orgCode"));
                row.addProperty("createUserCode", str(in, "createUserCode"));
                row.addProperty("uploadStatus", 1);
                row.addProperty("uploadTime", State.now());
                s.list("keepStorages").add(row);
                out.addProperty("ewbNo", str(waybill, "waybillNo"));
                out.addProperty("uploadStatus", 1);
            }
            result.add(out);
        }
        return Reply.ok(result);
    }

    /** {ewbNoOrHEwbNo, gmtCreate (day), keepCause or none} -> {items, total} of this org's keep records. */
    private static JsonElement keepPage(State s, Request req) {
        JsonObject b = req.body();
        String no = str(b, "ewbNoOrHEwbNo");
        String day = str(b, "gmtCreate");
        String cause = str(b, "keepCause");
        JsonArray items = new JsonArray();
        for (JsonObject row : s.where("keepStorages", "createOrgCode", str(req.session, "orgCode"))) {
            if (!empty(no) && !no.equals(str(row, "ewbNo")) && !no.equals(str(row, "scanNo"))
                    || !empty(day) && !day.equals(str(row, "keepDate"))
                    || !empty(cause) && !cause.equals(str(row, "keepCause"))) {
                continue;
            }
            items.add(row.deepCopy());
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("total", items.size());
        return Reply.ok(page);
    }

    // ---------------------------------------------------------------- 改单审核

    /** {orgCode, auditStatus, pageIndex, pageSize} -> {items, total, currentPage} of the audits this org decides. */
    private static JsonElement auditPage(State s, Request req) {
        JsonObject b = req.body();
        String status = str(b, "auditStatus");
        int pageIndex = Math.max(1, num(b, "pageIndex", 1));
        int pageSize = Math.max(1, num(b, "pageSize", 10));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : s.where("waybillAudits", "auditOrgCode", str(b, "orgCode"))) {
            if (empty(status) || status.equals(str(row, "auditStatus"))) {
                rows.add(row);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < rows.size() && i < pageIndex * pageSize; i++) {
            items.add(auditRecord(rows.get(i)));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("total", rows.size());
        page.addProperty("currentPage", pageIndex);
        return Reply.ok(page);
    }

    private static JsonElement auditDetails(State s, Request req) {
        String id = req.param("auditId");
        JsonObject audit = s.find("waybillAudits", "id", id);
        if (audit == null) {
            return Reply.fail("改单记录" + id + "不存在");
        }
        JsonObject result = new JsonObject();
        result.add("waybillAuditQueryResultVO", auditRecord(audit));
        result.add("updateDetails", array(audit, "updateDetails").deepCopy());
        return Reply.ok(result);
    }

    /** Decides a waiting audit; a passed one writes its changes to the waybill. */
    private static JsonElement audit(State s, Request req, String decision) {
        String id = req.param("id");
        JsonObject audit = s.find("waybillAudits", "id", id);
        if (audit == null) {
            return Reply.fail("改单记录" + id + "不存在");
        }
        if (!"AWAIT_AUDIT".equals(str(audit, "auditStatus"))) {
            return Reply.fail("改单记录" + id + "已" + statusName(str(audit, "auditStatus")) + "，不能重复审核");
        }
        audit.addProperty("auditStatus", decision);
        audit.addProperty("auditBy", str(req.session, "employeeNo"));
        audit.addProperty("auditTime", State.now());
        if ("PASS_AUDIT".equals(decision)) {
            JsonObject waybill = s.find("waybills", "waybillNo", str(audit, "waybillNo"));
            for (JsonElement e : array(audit, "updateDetails")) {
                JsonObject change = e.getAsJsonObject();
                if (waybill != null && !empty(str(change, "column"))) {
                    waybill.addProperty(str(change, "column"), str(change, "afterValue"));
                }
            }
        }
        return Reply.ok(new JsonPrimitive(id));
    }

    private static JsonObject auditRecord(JsonObject audit) {
        JsonObject record = new JsonObject();
        record.addProperty("id", str(audit, "id"));
        record.addProperty("waybillNo", str(audit, "waybillNo"));
        record.addProperty("createdBy", str(audit, "createdBy"));
        record.addProperty("modifyOrgName", str(audit, "modifyOrgName"));
        record.addProperty("auditStatusName", statusName(str(audit, "auditStatus")));
        return record;
    }

    private static String statusName(String status) {
        if ("PASS_AUDIT".equals(status)) {
            return "审核通过";
        }
        return "REJECT_AUDIT".equals(status) ? "审核驳回" : "待审核";
    }

    // ---------------------------------------------------------------- shared

    private static JsonObject site(State s, String orgCode) {
        JsonObject row = s.find("sites", "orgCode", orgCode);
        JsonObject site = new JsonObject();
        site.addProperty("orgCode", orgCode);
        site.addProperty("orgName", str(row, "orgName"));
        site.addProperty("sitePinYin", str(row, "sitePinYin"));
        return site;
    }

    /** Sending site, then each route hop (routes {from, to}) towards the destination, then the destination. */
    private static JsonArray route(State s, JsonObject waybill) {
        JsonArray sites = new JsonArray();
        String at = str(waybill, "sendOrgCode");
        String dest = str(waybill, "destOrgCode");
        List<String> seen = new ArrayList<>();
        while (at != null && !seen.contains(at)) {
            seen.add(at);
            sites.add(site(s, at));
            if (at.equals(dest)) {
                break;
            }
            String next = dest;
            for (JsonObject hop : s.where("routes", "from", at)) {
                if (!seen.contains(str(hop, "to"))) {
                    next = str(hop, "to");
                    break;
                }
            }
            at = next;
        }
        return sites;
    }

    /** The waybill of a waybill number or of one of its sub-waybill numbers. */
    private static JsonObject waybillOf(State s, String no) {
        JsonObject waybill = s.find("waybills", "waybillNo", no);
        if (waybill != null || no == null) {
            return waybill;
        }
        for (JsonElement e : s.list("waybills")) {
            JsonArray subs = array(e.getAsJsonObject(), "subWaybills");
            if (subs.contains(new JsonPrimitive(no))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The array under this field, or an empty one. */
    private static JsonArray array(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The first name that the file service does not hold, or null. */
    private static String missingFile(State s, JsonArray names) {
        for (JsonElement e : names) {
            if (e.isJsonNull() || s.file(e.getAsString()) == null) {
                return e.isJsonNull() ? "null" : e.getAsString();
            }
        }
        return null;
    }

    private static JsonArray copies(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row.deepCopy());
        }
        return array;
    }
}
