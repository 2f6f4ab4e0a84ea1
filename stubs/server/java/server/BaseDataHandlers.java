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
 * The base data that PrimaryDataAsyncTask downloads after login (keys site, allSite, employee, rule,
 * stayType, sign, goodsPackaging, platform), built from the seeded sites, routes, employees,
 * dictionaries, material types and balconies.
 */
final class BaseDataHandlers {

    private BaseDataHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(Router.ECO, "/operates-service/scan/select/site", req -> sites(s, req));
        r.auth(Router.ECO, "/transport/common/findOrgBaseInfoPageList", req -> allSites(s, req));
        r.auth(Router.ECO, "/merak/employee/custom/paged", req -> employees(s, req));
        r.auth(Router.ECO, "/operates-service/pdaBaseData/getDataDictByTypeData", req -> dicts(s, req));
        r.auth(Router.ECO, "/operates-service/trayType/list", req -> Reply.ok(s.list("materialTypes").deepCopy()));
        r.auth(Router.ECO, "/operates-service/pdaBalcony/queryBalconyByOrgCode", req -> balconies(s, req));
    }

    /**
     * {orgCode, flag, source} -> List&lt;PdaSite&gt;: the sites this org sends to (flag 0) and receives
     * from (flag 1) along the seeded routes; request flag 0 or 1 asks for one side, 2 for both.
     */
    private static JsonElement sites(State s, Request req) {
        String orgCode = empty(req.str("orgCode")) ? str(req.session, "orgCode") : req.str("orgCode");
        if (s.find("sites", "orgCode", orgCode) == null) {
            return Reply.fail(String.format("组织%s不存在", orgCode));
        }
        int wanted = num(req.body(), "flag", 2);
        JsonArray result = new JsonArray();
        for (JsonElement e : s.list("routes")) {
            JsonObject route = e.getAsJsonObject();
            if ((wanted == 0 || wanted == 2) && orgCode.equals(str(route, "from"))) {
                addSite(s, str(route, "to"), 0, result);
            }
            if ((wanted == 1 || wanted == 2) && orgCode.equals(str(route, "to"))) {
                addSite(s, str(route, "from"), 1, result);
            }
        }
        return Reply.ok(result);
    }

    private static void addSite(State s, String orgCode, int flag, JsonArray result) {
        JsonObject site = s.find("sites", "orgCode", orgCode);
        if (site == null || num(site, "state", 1) != 1) {
            return;
        }
        JsonObject pdaSite = new JsonObject();
        pdaSite.addProperty("orgCode", orgCode);
        pdaSite.addProperty("orgName", str(site, "orgName"));
        pdaSite.addProperty("sitePinYin", str(site, "sitePinYin"));
        pdaSite.addProperty("flag", flag);
        pdaSite.addProperty("twoType", num(site, "orgNature", 0));
        result.add(pdaSite);
    }

    /** PdaSiteDownloadReq {pageNo, pageSize, type, state} -> {items: [PdaAllSite], total}. */
    private static JsonElement allSites(State s, Request req) {
        JsonObject body = req.body();
        Set<String> types = strings(body, "type");
        Set<String> states = strings(body, "state");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : s.list("sites")) {
            JsonObject site = e.getAsJsonObject();
            if ((types.isEmpty() || types.contains(str(site, "orgType")))
                    && (states.isEmpty() || states.contains(String.valueOf(num(site, "state", 1))))) {
                matching.add(site);
            }
        }
        int pageNo = Math.max(1, num(body, "pageNo", 1));
        int pageSize = Math.max(1, num(body, "pageSize", 200));
        JsonArray items = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(matching.size(), pageNo * pageSize); i++) {
            JsonObject site = matching.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("orgCode", str(site, "orgCode"));
            item.addProperty("orgName", str(site, "orgName"));
            item.addProperty("orgType", str(site, "orgType"));
            item.addProperty("orgNature", String.valueOf(num(site, "orgNature", 0)));
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("total", matching.size());
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        return Reply.ok(page);
    }

    /** {pageNum, pageSize} -> SSO {list: [EmployeeSSO], total} of the caller's org. */
    private static JsonElement employees(State s, Request req) {
        JsonObject body = req.body();
        List<JsonObject> staff = s.where("employees", "orgCode", str(req.session, "orgCode"));
        int pageNum = Math.max(1, num(body, "pageNum", 1));
        int pageSize = Math.max(1, num(body, "pageSize", 200));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(staff.size(), pageNum * pageSize); i++) {
            JsonObject employee = staff.get(i);
            JsonObject item = new JsonObject();
            for (String field : new String[]{"employeeNo", "employeeName", "employeeNamePinyin", "mobile", "positionCode", "positionName"}) {
                item.addProperty(field, str(employee, field));
            }
            list.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", staff.size());
        return Reply.sso(page, "查询成功");
    }

    /** {dicCodes: [...]} -> List&lt;PdaDict {id, dicCode, key, value}&gt;. */
    private static JsonElement dicts(State s, Request req) {
        Set<String> codes = strings(req.body(), "dicCodes");
        if (codes.isEmpty()) {
            return Reply.fail("字典编码不能为空");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : s.list("dicts")) {
            if (codes.contains(str(e.getAsJsonObject(), "dicCode"))) {
                result.add(e.deepCopy());
            }
        }
        return Reply.ok(result);
    }

    /** PdaSite {orgCode} -> List&lt;PdaPlatform&gt; of that org. */
    private static JsonElement balconies(State s, Request req) {
        String orgCode = req.str("orgCode");
        if (s.find("sites", "orgCode", orgCode) == null) {
            return Reply.fail(String.format("组织%s不存在", orgCode));
        }
        JsonArray result = new JsonArray();
        for (JsonObject balcony : s.where("balconies", "orgCode", orgCode)) {
            result.add(balcony.deepCopy());
        }
        return Reply.ok(result);
    }

    private static Set<String> strings(JsonObject body, String field) {
        Set<String> values = new HashSet<>();
        if (body.has(field) && body.get(field).isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray(field)) {
                values.add(e.getAsString());
            }
        }
        return values;
    }
}
