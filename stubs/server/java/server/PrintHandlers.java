/*
 * Answers the label-printing, print-record and weighing requests against the shared State, and
 * register binds each path to its handler behind Router.auth. A printed number maps to its waybill
 * by waybillNoOf: "HD" numbers drop the prefix and keep the next 12 characters, and others keep
 * their first 12. The CPCL endpoints answer through statusOk or statusFail with CRLF-joined pages,
 * and the rest answer through Reply. The batch handlers check every item before they write
 * anything, so one bad item fails the call and leaves "printRecords", "weightRecords" and the bags
 * unchanged.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static server.State.empty;
import static server.State.num;
import static server.State.str;
import static server.State.strings;

/**
 * Label printing: the print rows and the CPCL text rendered from the request, and the print records; the weighing upload.
 * Label screens (BaseLabelPrintActivity and its six screens) query the waybill, ask for the CPCL text of
 * the chosen rows, send it to the Bluetooth printer and record the print; the dispatch screen does the
 * same with the dispatch plans. CentreWeightScanActivity uploads the weighed sub-waybills.
 * State: seed key "returnWaybills" {waybillNo, returnWaybillNo}; run-time lists "printRecords" and
 * "weightRecords". Material labels (ParcelActivity) are drawn from "trays"; bag labels
 * (RealUnloadScanDispatchBatchActivity) from "bags", whose "printCnt" counts the prints; package labels
 * (RepackageManageActivity) from "repackages".
 */
final class PrintHandlers {

    /** searchType / billType of the print query and the print record (WaybillStockStatus). */
    private static final int SUB = 2;
    private static final int RETURN = 3;

    private PrintHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(Router.PRINT, "/pda/waybill/print/odd", req -> queryWaybill(s, req));
        r.auth(Router.PRINT, "/bluetooth/handle/list", req -> labelCpcl(s, req));
        r.auth(Router.PRINT, "/pda/waybill/print/upload", req -> uploadRecord(s, req));
        r.auth(Router.ECO, "/transport/dispatchPlan/queryDispatchPrintInfo", req -> queryDispatch(s, req));
        r.auth(Router.PRINT, "/bluetooth/dispatch/list", req -> dispatchCpcl(s, req));
        r.auth(Router.ECO, "/operates-service/scan-weight/pdaBatchUpload", req -> uploadWeight(s, req));
        r.auth(Router.ECO, "/operates-service/bag/selectOne", req -> bagPrintInfo(s, req));
        r.auth(Router.PRINT, "/bluetooth/PDA/bagPrint", req -> bagCpcl(s, req));
        r.auth(Router.ECO, "/operates-service/bag/updatePrintCntByBagNo", req -> bagPrinted(s, req));
    }

    /**
     * PrintQueryWaybill {searchValue, searchType}: a waybill, sub-waybill or return number -> PrintQueryWaybillResp
     * of its waybill. Sub-waybill search (2) of a sub number gives that sub only, else every sub; a return
     * search (3) needs a return waybill. commitCount counts the earlier prints of that kind.
     */
    private static JsonElement queryWaybill(State s, Request req) {
        String value = req.str("searchValue");
        int type = num(req.body(), "searchType", 1);
        if (empty(value)) {
            return Reply.fail("查询单号为空");
        }
        value = value.trim();
        JsonObject waybill = waybillOf(s, value);
        if (waybill == null) {
            return Reply.fail(String.format("运单%s不存在", waybillNoOf(value)));
        }
        String waybillNo = str(waybill, "waybillNo");
        boolean subScan = !value.equals(waybillNo) && !value.startsWith("HD");
        if (subScan && !subs(waybill).contains(value)) {
            return Reply.fail(String.format("子单%s不存在", value));
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("waybillNo", waybillNo);
        JsonObject back = s.find("returnWaybills", "waybillNo", waybillNo);
        if (type == RETURN) {
            if (back == null) {
                return Reply.fail(String.format("运单%s没有回单", waybillNo));
            }
            resp.addProperty("returnWaybillNo", str(back, "returnWaybillNo"));
        }
        JsonArray subNos = new JsonArray();
        if (type == SUB && subScan) {
            subNos.add(value);
        } else {
            for (String sub : subs(waybill)) {
                subNos.add(sub);
            }
        }
        resp.add("subWaybillNos", subNos);
        resp.addProperty("productTypeCode", str(waybill, "productTypeCode"));
        resp.addProperty("sendOrgCode", str(waybill, "sendOrgCode"));
        resp.addProperty("sendOrgName", orgName(s, str(waybill, "sendOrgCode")));
        resp.addProperty("dispatchOrgCode", str(waybill, "destOrgCode"));
        resp.addProperty("dispatchOrgName", orgName(s, str(waybill, "destOrgCode")));
        int count = 0;
        for (JsonObject record : s.where("printRecords", "waybillNo", waybillNo)) {
            if (num(record, "billType", 0) == type) {
                count++;
            }
        }
        resp.addProperty("commitCount", count);
        return Reply.ok(resp);
    }

    /**
     * PrintLabelCPCLReq {currentCode, createdBy, printerType, templateType, serviceCode, ewbNoDetailList, ...}
     * -> {status, data: one CPCL page per number}. The numbers are waybills, sub-waybills (slaveEwb) or
     * return waybills (returnEwb).
     */
    private static JsonElement labelCpcl(State s, Request req) {
        JsonObject body = req.body();
        String template = str(body, "templateType");
        String printer = str(body, "printerType");
        if (empty(printer)) {
            return statusFail("打印机类型为空，请重新选择打印机");
        }
        if (body.has("trayNoList") && body.get("trayNoList").isJsonArray()) {
            return materialCpcl(s, body);
        }
        if (body.has("taskNoList") && body.get("taskNoList").isJsonArray()) {
            return repackageCpcl(s, body);
        }
        List<String> numbers = strings(body, "ewbNoDetailList");
        if (numbers.isEmpty()) {
            return statusFail("打印单号为空");
        }
        JsonArray pages = new JsonArray();
        for (String number : numbers) {
            JsonObject waybill = waybillOf(s, number);
            if (waybill == null) {
                return statusFail(String.format("运单%s不存在", waybillNoOf(number)));
            }
            if ("slaveEwb".equals(template) && !subs(waybill).contains(number)) {
                return statusFail(String.format("子单%s不存在", number));
            }
            if ("returnEwb".equals(template) && s.find("returnWaybills", "returnWaybillNo", number) == null) {
                return statusFail(String.format("回单%s不存在", number));
            }
            pages.add(waybillPage(s, waybill, number, template, str(body, "createdBy")));
        }
        return statusOk(pages);
    }

    private static String waybillPage(State s, JsonObject waybill, String number, String template, String createdBy) {
        String waybillNo = str(waybill, "waybillNo");
        List<String> subs = subs(waybill);
        int total = num(waybill, "totalPiece", subs.size());
        String piece = subs.contains(number) ? (subs.indexOf(number) + 1) + "/" + total : total + "件";
        StringBuilder page = new StringBuilder();
        page.append("! 0 200 200 640 1\r\n").append("PAGE-WIDTH 584\r\n").append("SETMAG 1 1\r\n").append("LEFT\r\n");
        page.append("T 4 0 10 10 ").append(templateName(template)).append("\r\n");
        page.append("T 2 0 10 70 运单号:").append(waybillNo).append("\r\n");
        page.append("T 2 0 400 70 ").append(piece).append("\r\n");
        page.append("LINE 0 100 584 100 1\r\n");
        page.append("T 2 0 10 120 寄:").append(orgName(s, str(waybill, "sendOrgCode"))).append("\r\n");
        page.append("T 2 0 10 160 收:").append(orgName(s, str(waybill, "destOrgCode"))).append("\r\n");
        page.append("T 2 0 10 200 品名:").append(str(waybill, "goodsName")).append("\r\n");
        page.append("T 2 0 300 200 重量:").append(str(waybill, "weight")).append("kg/")
                .append(str(waybill, "volume")).append("m3\r\n");
        page.append("T 2 0 10 240 温层:").append(str(waybill, "temperatureRangeName")).append("\r\n");
        page.append("CENTER\r\n").append("BARCODE 128 2 0 88 0 300 ").append(number).append("\r\n");
        page.append("T 2 0 0 400 ").append(number).append("\r\n").append("LEFT\r\n");
        page.append("T 2 0 10 460 打印人:").append(createdBy == null ? "" : createdBy).append("\r\n");
        page.append("FORM\r\n").append("PRINT\r\n");
        return page.toString();
    }

    /**
     * PrintLabelCPCLReq {templateType "BAG", trayNoList, currentCode, createdBy} (ParcelActivity) -> {status,
     * data: one CPCL page per material code}, drawn from the materials ("trays") held.
     */
    private static JsonElement materialCpcl(State s, JsonObject body) {
        List<String> trayNos = strings(body, "trayNoList");
        if (trayNos.isEmpty()) {
            return statusFail("打印物资编码为空");
        }
        JsonArray pages = new JsonArray();
        for (String trayNo : trayNos) {
            JsonObject tray = s.find("trays", "trayNo", trayNo);
            if (tray == null) {
                return statusFail(String.format("物资%s不存在", trayNo));
            }
            JsonObject type = s.find("materialTypes", "code", str(tray, "materialCode"));
            StringBuilder page = new StringBuilder();
            page.append("! 0 200 200 400 1\r\n").append("PAGE-WIDTH 584\r\n").append("SETMAG 1 1\r\n").append("LEFT\r\n");
            page.append("T 4 0 10 10 物资编码 ").append(nz(str(type, "name"))).append("\r\n");
            page.append("T 2 0 10 70 所属:").append(nz(orgName(s, str(tray, "orgCode")))).append("\r\n");
            page.append("CENTER\r\n").append("BARCODE 128 2 0 88 0 120 ").append(trayNo).append("\r\n");
            page.append("T 2 0 0 220 ").append(trayNo).append("\r\n").append("LEFT\r\n");
            page.append("T 2 0 10 280 打印人:").append(nz(str(body, "createdBy"))).append("\r\n");
            page.append("FORM\r\n").append("PRINT\r\n");
            pages.add(page.toString());
        }
        return statusOk(pages);
    }

    /**
     * PrintRepackageCPCLReq {templateType "boxZtkyEwbTab", taskNoList: [RepackageRecord]} (RepackageManageActivity)
     * -> {status, data: one CPCL page per package}, drawn from the packages held in "repackages" (DepotHandlers).
     */
    private static JsonElement repackageCpcl(State s, JsonObject body) {
        JsonArray records = body.getAsJsonArray("taskNoList");
        if (records.size() == 0) {
            return statusFail("打印打包任务为空");
        }
        JsonArray pages = new JsonArray();
        for (JsonElement e : records) {
            String taskNo = str(e.getAsJsonObject(), "packageTaskNo");
            JsonObject record = empty(taskNo) ? null : s.find("repackages", "packageTaskNo", taskNo);
            if (record == null) {
                return statusFail(String.format("打包任务%s不存在", nz(taskNo)));
            }
            StringBuilder page = new StringBuilder();
            page.append("! 0 200 200 440 1\r\n").append("PAGE-WIDTH 584\r\n").append("SETMAG 1 1\r\n").append("LEFT\r\n");
            page.append("T 4 0 10 10 打包任务码\r\n");
            page.append("T 2 0 10 70 物资:").append(nz(str(record, "materialNo"))).append("\r\n");
            page.append("T 2 0 10 110 子单:").append(nz(str(record, "subWaybillNo"))).append("\r\n");
            page.append("CENTER\r\n").append("BARCODE 128 2 0 88 0 160 ").append(taskNo).append("\r\n");
            page.append("T 2 0 0 260 ").append(taskNo).append("\r\n").append("LEFT\r\n");
            page.append("T 2 0 10 320 打包网点:").append(nz(orgName(s, str(record, "orgCode")))).append("\r\n");
            page.append("T 2 0 10 360 打印人:").append(nz(str(body, "createdBy"))).append("\r\n");
            page.append("FORM\r\n").append("PRINT\r\n");
            pages.add(page.toString());
        }
        return statusOk(pages);
    }

    /** {bagNo} -> PacketBagPrint of a bag held in "bags" (StowageHandlers makes and fills them). */
    private static JsonElement bagPrintInfo(State s, Request req) {
        String bagNo = req.str("bagNo");
        JsonObject bag = empty(bagNo) ? null : s.find("bags", "bagNo", bagNo);
        if (bag == null) {
            return Reply.fail(String.format("包号%s不存在", bagNo));
        }
        List<String> subs = strings(bag, "hewbNos");
        JsonObject waybill = subs.isEmpty() ? null : waybillOf(s, subs.get(0));
        JsonObject employee = s.find("employees", "employeeNo", str(req.session, "employeeNo"));
        JsonObject info = new JsonObject();
        info.addProperty("bagNo", bagNo);
        info.addProperty("nextOrgName", str(bag, "nextOrgName"));
        info.addProperty("dispOrgName", empty(str(bag, "dispOrgName")) ? str(bag, "nextOrgName") : str(bag, "dispOrgName"));
        info.addProperty("temperatureRangeCode", str(bag, "temperatureRangeCode"));
        info.addProperty("temperatureRangeName", str(waybill, "temperatureRangeName"));
        info.addProperty("bagTypeStr", num(bag, "bagType", -1) == 0 ? "干线" : "短驳");
        int status = num(bag, "bagStatus", 0);
        info.addProperty("bagStatusStr", status == 2 ? "集包完成" : status == 1 ? "集包中" : "新建");
        info.addProperty("createdOrgName", orgName(s, str(bag, "createdOrgCode")));
        info.addProperty("setOrgName", orgName(s, str(bag, "createdOrgCode")));
        info.addProperty("setByName", str(employee, "employeeName"));
        info.addProperty("setEndTime", str(bag, "setEndTime"));
        info.addProperty("piece", subs.size());
        info.addProperty("printTime", State.now());
        return Reply.ok(info);
    }

    /** BagPrintModel {brandCode, bagList: [PacketBagPrint]} -> the CPCL text of the bags, one page each. */
    private static JsonElement bagCpcl(State s, Request req) {
        JsonObject body = req.body();
        if (empty(str(body, "brandCode"))) {
            return Reply.fail("打印机类型为空，请重新选择打印机");
        }
        JsonArray bags = body.has("bagList") && body.get("bagList").isJsonArray() ? body.getAsJsonArray("bagList") : new JsonArray();
        if (bags.size() == 0) {
            return Reply.fail("打印包号为空");
        }
        StringBuilder cpcl = new StringBuilder();
        for (JsonElement e : bags) {
            JsonObject info = e.getAsJsonObject();
            String bagNo = str(info, "bagNo");
            JsonObject bag = empty(bagNo) ? null : s.find("bags", "bagNo", bagNo);
            if (bag == null) {
                return Reply.fail(String.format("包号%s不存在", bagNo));
            }
            cpcl.append("! 0 200 200 520 1\r\n").append("PAGE-WIDTH 584\r\n").append("SETMAG 1 1\r\n").append("LEFT\r\n");
            cpcl.append("T 4 0 10 10 集包 ").append(nz(str(info, "bagTypeStr"))).append("\r\n");
            cpcl.append("T 2 0 10 70 包号:").append(bagNo).append("\r\n");
            cpcl.append("T 2 0 10 110 下一站:").append(nz(str(bag, "nextOrgName"))).append("\r\n");
            cpcl.append("T 2 0 10 150 温层:").append(nz(str(info, "temperatureRangeName"))).append("\r\n");
            cpcl.append("T 2 0 300 150 件数:").append(strings(bag, "hewbNos").size()).append("\r\n");
            cpcl.append("CENTER\r\n").append("BARCODE 128 2 0 88 0 200 ").append(bagNo).append("\r\n");
            cpcl.append("LEFT\r\n").append("T 2 0 10 320 集包网点:").append(nz(orgName(s, str(bag, "createdOrgCode")))).append("\r\n");
            cpcl.append("T 2 0 10 360 集包人:").append(nz(str(info, "setByName"))).append("\r\n");
            cpcl.append("FORM\r\n").append("PRINT\r\n");
        }
        return Reply.ok(new JsonPrimitive(cpcl.toString()));
    }

    /** A JSON list [{bagNo}]: each bag's print count ("printCnt") goes up by one. */
    private static JsonElement bagPrinted(State s, Request req) {
        if (!req.json().isJsonArray() || req.json().getAsJsonArray().size() == 0) {
            return Reply.fail("打印包号为空");
        }
        List<JsonObject> bags = new ArrayList<>();
        for (JsonElement e : req.json().getAsJsonArray()) {
            String bagNo = str(e.getAsJsonObject(), "bagNo");
            JsonObject bag = empty(bagNo) ? null : s.find("bags", "bagNo", bagNo);
            if (bag == null) {
                return Reply.fail(String.format("包号%s不存在", bagNo));
            }
            bags.add(bag);
        }
        for (JsonObject bag : bags) {
            bag.addProperty("printCnt", num(bag, "printCnt", 0) + 1);
            bag.addProperty("printTime", State.now());
        }
        return Reply.ok(new JsonPrimitive(String.format("已更新%d个包的打印次数", bags.size())));
    }

    /** List<PrintLabelRecordReq> {waybillNo, number, billType, printSource, ...}: one record per printed label. */
    private static JsonElement uploadRecord(State s, Request req) {
        if (!req.json().isJsonArray() || req.json().getAsJsonArray().size() == 0) {
            return Reply.fail("打印记录为空");
        }
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String waybillNo = str(item, "waybillNo");
            if (empty(waybillNo) || s.find("waybills", "waybillNo", waybillNo) == null) {
                return Reply.fail(String.format("运单%s不存在", waybillNo));
            }
            JsonObject record = new JsonObject();
            record.addProperty("waybillNo", waybillNo);
            record.addProperty("number", str(item, "number"));
            record.addProperty("billType", num(item, "billType", 0));
            record.addProperty("printSource", str(item, "printSource"));
            record.addProperty("createBy", str(req.session, "employeeNo"));
            record.addProperty("orgCode", str(req.session, "orgCode"));
            record.addProperty("printTime", State.now());
            records.add(record);
        }
        JsonArray list = s.list("printRecords");
        for (JsonObject record : records) {
            list.add(record);
        }
        return Reply.ok(new JsonPrimitive(String.format("已记录%d条打印记录", records.size())));
    }

    /** A JSON list of dispatch numbers -> List<DispatchResp> of those plans. */
    private static JsonElement queryDispatch(State s, Request req) {
        if (!req.json().isJsonArray() || req.json().getAsJsonArray().size() == 0) {
            return Reply.fail("调度单号为空");
        }
        JsonObject employee = s.find("employees", "employeeNo", str(req.session, "employeeNo"));
        JsonArray result = new JsonArray();
        for (JsonElement e : req.json().getAsJsonArray()) {
            String dispatchNo = e.isJsonNull() ? null : e.getAsString();
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (plan == null) {
                return Reply.fail(String.format("调度单%s不存在", dispatchNo));
            }
            JsonObject info = new JsonObject();
            info.addProperty("dispatchNo", dispatchNo);
            info.addProperty("lineName", str(plan, "lineName"));
            info.addProperty("licensePlate", str(plan, "licensePlate"));
            info.addProperty("trailerPlate", str(plan, "trailerPlate"));
            info.addProperty("driver1Name", str(plan, "driver1Name"));
            info.addProperty("driver1Mobile", str(plan, "driver1Mobile"));
            info.addProperty("driver2Name", str(plan, "driver2Name"));
            info.addProperty("driver2Mobile", str(plan, "driver2Mobile"));
            info.addProperty("printTypeName", s.where("printRecords", "number", dispatchNo).isEmpty() ? "首打" : "补打");
            info.addProperty("printUserName", str(employee, "employeeName"));
            info.addProperty("belongCompanyName", orgName(s, str(plan, "startOrgCode")));
            info.addProperty("remark", str(plan, "remark"));
            JsonArray transit = new JsonArray();
            int sort = 1;
            for (String orgCode : new String[]{str(plan, "startOrgCode"), str(plan, "endOrgCode")}) {
                JsonObject route = new JsonObject();
                route.addProperty("sort", sort++);
                route.addProperty("orgCode", orgCode);
                route.addProperty("orgName", orgName(s, orgCode));
                transit.add(route);
            }
            info.add("transitList", transit);
            result.add(info);
        }
        return Reply.ok(result);
    }

    /**
     * PrintLabelCPCLReq {printerType, templateType "dispatch", dispatchPrintInfoDTOList} -> {status, data: one
     * CPCL page per dispatch plan}; the page is drawn from the info sent back and the plan held.
     * The rendering is the print: it is recorded against the dispatch number (printTypeName turns to 补打).
     */
    private static JsonElement dispatchCpcl(State s, Request req) {
        JsonObject body = req.body();
        if (empty(str(body, "printerType"))) {
            return statusFail("打印机类型为空，请重新选择打印机");
        }
        JsonArray infos = body.has("dispatchPrintInfoDTOList") && body.get("dispatchPrintInfoDTOList").isJsonArray()
                ? body.getAsJsonArray("dispatchPrintInfoDTOList") : new JsonArray();
        if (infos.size() == 0) {
            return statusFail("调度单打印信息为空");
        }
        JsonArray pages = new JsonArray();
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : infos) {
            JsonObject info = e.getAsJsonObject();
            String dispatchNo = str(info, "dispatchNo");
            JsonObject plan = s.find("dispatchPlans", "dispatchNo", dispatchNo);
            if (plan == null) {
                return statusFail(String.format("调度单%s不存在", dispatchNo));
            }
            StringBuilder page = new StringBuilder();
            page.append("! 0 200 200 560 1\r\n").append("PAGE-WIDTH 584\r\n").append("SETMAG 1 1\r\n").append("LEFT\r\n");
            page.append("T 4 0 10 10 调度单 ").append(nz(str(info, "printTypeName"))).append("\r\n");
            page.append("T 2 0 10 70 调度单号:").append(dispatchNo).append("\r\n");
            page.append("T 2 0 10 110 线路:").append(nz(str(plan, "lineName"))).append("\r\n");
            page.append("T 2 0 10 150 车牌号:").append(nz(str(plan, "licensePlate"))).append("\r\n");
            page.append("T 2 0 10 190 驾驶员:").append(nz(str(info, "driver1Name"))).append(" ")
                    .append(nz(str(info, "driver1Mobile"))).append("\r\n");
            StringBuilder route = new StringBuilder();
            if (info.has("transitList") && info.get("transitList").isJsonArray()) {
                for (JsonElement r : info.getAsJsonArray("transitList")) {
                    route.append(route.length() == 0 ? "" : "->").append(nz(str(r.getAsJsonObject(), "orgName")));
                }
            }
            page.append("T 2 0 10 230 路由:").append(route).append("\r\n");
            page.append("T 2 0 10 270 计划发车:").append(nz(str(plan, "planStartTime"))).append("\r\n");
            page.append("CENTER\r\n").append("BARCODE 128 2 0 88 0 320 ").append(dispatchNo).append("\r\n");
            page.append("LEFT\r\n").append("T 2 0 10 440 打印人:").append(nz(str(info, "printUserName"))).append("\r\n");
            page.append("FORM\r\n").append("PRINT\r\n");
            pages.add(page.toString());
            JsonObject record = new JsonObject();
            record.addProperty("number", dispatchNo);
            record.addProperty("templateType", str(body, "templateType"));
            record.addProperty("createBy", str(req.session, "employeeNo"));
            record.addProperty("printTime", State.now());
            records.add(record);
        }
        JsonArray list = s.list("printRecords");
        for (JsonObject record : records) {
            list.add(record);
        }
        return statusOk(pages);
    }

    /**
     * List<PdaScanWeightReq> {ewbNo, hewbNo, weight, scanTime, deviceCode, scanOrgCode, ...}: each sub-waybill
     * must belong to its waybill and weigh more than 0; a sub-waybill weighed again keeps the latest weight.
     */
    private static JsonElement uploadWeight(State s, Request req) {
        if (!req.json().isJsonArray() || req.json().getAsJsonArray().size() == 0) {
            return Reply.fail("称重数据为空");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String ewbNo = str(item, "ewbNo");
            String hewbNo = str(item, "hewbNo");
            JsonObject waybill = s.find("waybills", "waybillNo", ewbNo);
            if (waybill == null) {
                return Reply.fail(String.format("运单%s不存在", ewbNo));
            }
            if (!subs(waybill).contains(hewbNo)) {
                return Reply.fail(String.format("子单%s不存在", hewbNo));
            }
            double weight;
            try {
                weight = Double.parseDouble(str(item, "weight"));
            } catch (RuntimeException ex) {
                weight = 0;
            }
            if (weight <= 0) {
                return Reply.fail(String.format("子单%s重量为空", hewbNo));
            }
            rows.add(item);
        }
        JsonArray list = s.list("weightRecords");
        for (JsonObject item : rows) {
            JsonObject record = s.find("weightRecords", "hewbNo", str(item, "hewbNo"));
            if (record == null) {
                record = new JsonObject();
                list.add(record);
            }
            for (String field : new String[]{"ewbNo", "hewbNo", "weight", "scanTime", "deviceCode", "scanOrgCode",
                    "scanOrgName", "scanEmployeeName", "source", "type"}) {
                record.add(field, item.has(field) ? item.get(field) : JsonNull.INSTANCE);
            }
            record.addProperty("createBy", str(req.session, "employeeNo"));
        }
        return Reply.ok(new JsonPrimitive(String.format("上传成功%d条", rows.size())));
    }

    /** The waybill of a waybill, sub-waybill (first 12 digits) or return (HD + waybill) number, or null. */
    private static JsonObject waybillOf(State s, String number) {
        return s.find("waybills", "waybillNo", waybillNoOf(number));
    }

    private static String waybillNoOf(String number) {
        if (number.startsWith("HD")) {
            return number.length() >= 14 ? number.substring(2, 14) : number;
        }
        return number.length() > 12 ? number.substring(0, 12) : number;
    }

    private static List<String> subs(JsonObject waybill) {
        return strings(waybill, "subWaybills");
    }

    private static String orgName(State s, String orgCode) {
        return str(s.find("sites", "orgCode", orgCode), "orgName");
    }

    private static String templateName(String template) {
        if ("slaveEwb".equals(template)) {
            return "子单";
        } else if ("returnEwb".equals(template)) {
            return "回单";
        } else if ("signEwb".equals(template)) {
            return "签收联";
        } else if ("simpleLabel".equals(template)) {
            return "简易标签";
        }
        return "主单";
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** ResponseStatusDataBaseEntity {status, errMessage, data}, as the label screens read the CPCL answer. */
    private static JsonObject statusOk(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("data", data);
        return o;
    }

    private static JsonObject statusFail(String errMessage) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("errMessage", errMessage);
        return o;
    }
}
