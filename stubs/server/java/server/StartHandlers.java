package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static server.State.empty;
import static server.State.num;
import static server.State.str;

/**
 * The start of the app: device check (LoginActivity / MenuFragmentActivity / PersonalCenterFragment),
 * account and QR-code login, SMS code and password reset (ChangePasswordActivity), the menu and the
 * favourites (MenuFragmentActivity, OftenUseFragment), the version upload, and the legacy form service
 * of Settings (version check, time sync).
 */
final class StartHandlers {

    private static final SecureRandom RANDOM = new SecureRandom();

    private StartHandlers() {
    }

    static void register(Router r, State s) {
        r.open(Router.ECO, "/operates-service/pdaBaseData/getSiteInfoOfGK", req -> siteInfoOfGK(s, req));
        r.open(Router.ECO, "/uas/auth/loginWithPDA", req -> loginWithAccount(s, req));
        r.open(Router.ECO, "/uas/auth/loginWithQrCode", req -> loginWithQrCode(s, req));
        r.openPrefix(Router.OPEN_API, "/request/com.valretro.uas.v1.sendPhoneMessage/", req -> sendPhoneMessage(s, req));
        r.open(Router.ECO, "/uas/auth/modifyPassword", req -> resetPassword(s, req));
        r.auth(Router.ECO, "/uas/permission/queryPlatformCategoryList", req -> menuList(s, req));
        r.auth(Router.ECO, "/operates-service/pda/menu/queryFavouriteList", req -> favouriteList(s, req));
        r.auth(Router.ECO, "/operates-service/pda/menu/setFavouriteMenu", req -> setFavouriteMenu(s, req));
        r.auth(Router.ECO, "/operates-service/pdaManage/updateCurrentVersion", req -> updateCurrentVersion(s, req));
        r.open(Router.GATEWAY_TEST, "/newpda/zto/pdasite", req -> pdaSite(s, req));
    }

    /** {sys_Sn, manufacturer} -> EquipmentInfo of the registered device, its site and the current release. */
    private static JsonElement siteInfoOfGK(State s, Request req) {
        String sn = req.str("sys_Sn");
        if (empty(sn)) {
            return Reply.fail("设备序列号为空，无法校验设备信息");
        }
        JsonObject device = s.find("devices", "sn", sn);
        if (device == null) {
            return Reply.fail(String.format("设备%s未登记，请联系管理员注册设备", sn));
        }
        JsonObject info = new JsonObject();
        JsonObject site = s.find("sites", "orgCode", str(device, "belongSiteCode"));
        if (site != null) {
            info.addProperty("belongSiteCode", str(site, "orgCode"));
            info.addProperty("belongSiteName", str(site, "orgName"));
            info.addProperty("operateType", num(site, "operateType", 1));
        }
        info.addProperty("rdStatus", num(device, "rdStatus", 0));
        info.addProperty("ingressTag", str(device, "ingressTag"));
        info.addProperty("currentVersionNo", str(device, "currentVersionNo"));
        JsonObject release = s.object("release");
        info.addProperty("versionNo", str(release, "versionNo"));
        info.addProperty("versionLink", str(release, "versionLink"));
        info.addProperty("upgradeStrategy", num(release, "upgradeStrategy", 2));
        info.addProperty("upgradeWay", num(release, "upgradeWay", 1));
        info.addProperty("upgradeDesc", str(release, "upgradeDesc"));
        info.addProperty("currentTime", State.now());
        return Reply.ok(info);
    }

    /**
     * {platformCode, userName, password | token, orgCode, clientCode}. LoginActivity reads the SSO
     * envelope, PdaLoginTokenTask (re-login with the saved password or the current token) reads
     * ResponseBaseEntity, so the account is in both "data" and "result".
     */
    private static JsonElement loginWithAccount(State s, Request req) {
        String userName = req.str("userName");
        String password = req.str("password");
        String token = req.str("token");
        if (empty(userName)) {
            return Reply.ssoFail("请输入用户账号");
        }
        JsonObject employee = s.employeeByAccount(userName.trim());
        if (employee == null || str(employee, "password") == null) {
            return Reply.ssoFail("用户名或密码错误");
        }
        if (password != null) {
            if (!password.equals(str(employee, "password"))) {
                return Reply.ssoFail("用户名或密码错误");
            }
        } else if (!empty(token)) {
            // A token counts as expired here only when it is unknown or belongs to another
            // employee; sessions in this stub never time out, so the expiry message can come only
            // from a reset or a foreign token.
            JsonObject session = s.sessions.get(token);
            if (session == null || !str(employee, "employeeNo").equals(str(session, "employeeNo"))) {
                return Reply.ssoFail("当前登录信息已过期，请重新登录");
            }
        } else {
            return Reply.ssoFail("请输入用户密码");
        }
        String orgCode = req.str("orgCode");
        JsonObject refusal = checkOrg(employee, orgCode);
        if (refusal != null) {
            return refusal;
        }
        JsonObject account = loginAccount(employee, s.openSession(employee, orgCode));
        JsonObject reply = Reply.sso(account, "登录成功");
        reply.add("result", account);
        return reply;
    }

    /** LoginSSO {platformCode, tenantCode, orgCode, token, deviceSn, mobile, includeUserInfo}: the token of the QR code must be a live session of that mobile. */
    private static JsonElement loginWithQrCode(State s, Request req) {
        String mobile = req.str("mobile");
        String token = req.str("token");
        if (empty(mobile) || empty(token)) {
            return Reply.ssoFail("二维码信息不完整，请重新扫码");
        }
        JsonObject session = s.sessions.get(token);
        JsonObject employee = s.find("employees", "mobile", mobile);
        if (session == null || employee == null || !str(employee, "employeeNo").equals(str(session, "employeeNo"))) {
            return Reply.ssoFail("二维码已失效，请刷新二维码后重新扫码");
        }
        String orgCode = req.str("orgCode");
        JsonObject refusal = checkOrg(employee, orgCode);
        if (refusal != null) {
            return refusal;
        }
        String newToken = s.openSession(employee, orgCode);
        JsonObject account;
        if (req.body().has("includeUserInfo") && req.body().get("includeUserInfo").getAsBoolean()) {
            account = loginAccount(employee, newToken);
        } else {
            account = new JsonObject();
            account.addProperty("token", newToken);
        }
        return Reply.sso(account, "登录成功");
    }

    private static JsonObject checkOrg(JsonObject employee, String orgCode) {
        if (empty(orgCode)) {
            return Reply.ssoFail("登录组织为空，请重启后再登录");
        }
        if (!orgCode.equals(str(employee, "orgCode"))) {
            return Reply.ssoFail(String.format("账号%s不属于组织%s，无权登录", str(employee, "mobile"), orgCode));
        }
        return null;
    }

    /** LoginAccount as LoginActivity stores it: token, mobile, employeeNo, employeeName. */
    private static JsonObject loginAccount(JsonObject employee, String token) {
        JsonObject account = new JsonObject();
        account.addProperty("token", token);
        account.addProperty("mobile", str(employee, "mobile"));
        account.addProperty("employeeNo", str(employee, "employeeNo"));
        account.addProperty("employeeName", str(employee, "employeeName"));
        account.addProperty("orgCode", str(employee, "orgCode"));
        return account;
    }

    /** {mobile, platformCode, type}: a new 6-digit code for a registered mobile (State.smsCode reads it in tests). */
    private static JsonElement sendPhoneMessage(State s, Request req) {
        String mobile = req.str("mobile");
        if (empty(mobile)) {
            return Reply.ssoFail("手机号不能为空");
        }
        if (s.find("employees", "mobile", mobile.trim()) == null) {
            return Reply.ssoFail(String.format("手机号%s未注册", mobile));
        }
        // No message goes out in this stub: the code is only put in smsCodes, although the reply
        // says it was sent to the masked mobile.
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        s.smsCodes.put(mobile.trim(), code);
        return Reply.sso(null, String.format("验证码已发送至%s", mask(mobile.trim())));
    }

    /** {platformCode, mobile, code, password}: the code must be the one last sent to that mobile; it is used up. */
    private static JsonElement resetPassword(State s, Request req) {
        String mobile = req.str("mobile");
        String code = req.str("code");
        String password = req.str("password");
        JsonObject employee = empty(mobile) ? null : s.find("employees", "mobile", mobile.trim());
        if (employee == null) {
            return Reply.ssoFail(String.format("手机号%s未注册", mobile));
        }
        String sent = s.smsCodes.get(mobile.trim());
        if (sent == null) {
            return Reply.ssoFail("请先获取验证码");
        }
        if (code == null || !sent.equals(code.trim())) {
            return Reply.ssoFail("验证码错误，请重新输入");
        }
        if (password == null || password.trim().length() < 6 || password.trim().length() > 16) {
            return Reply.ssoFail("密码长度须为6到16位");
        }
        employee.addProperty("password", password);
        s.smsCodes.remove(mobile.trim());
        return Reply.sso(null, "密码修改成功");
    }

    /**
     * {platformCode, queryAccessible, queryMenu, parentId, currentOrgId} -> the categories under
     * parentId, each with childPlatformCategoryList (the groups) and their chilePlatformMenuList;
     * with queryAccessible only the menus the employee may use (its menuIds, all when absent).
     */
    private static JsonElement menuList(State s, Request req) {
        JsonObject body = req.body();
        String orgCode = req.str("currentOrgId");
        if (!empty(orgCode) && !orgCode.equals(str(req.session, "orgCode"))) {
            return Reply.ssoFail(String.format("当前登录信息不属于组织%s", orgCode));
        }
        int parentId = num(body, "parentId", 0);
        boolean accessible = body.has("queryAccessible") && body.get("queryAccessible").getAsBoolean();
        boolean withMenus = !body.has("queryMenu") || body.get("queryMenu").getAsBoolean();
        Set<Integer> allowed = accessible ? allowedMenus(s, employee(s, req)) : null;
        JsonArray found = new JsonArray();
        collect(s.list("menuCategories"), parentId, found);
        JsonArray data = new JsonArray();
        for (JsonElement e : found) {
            JsonObject category = copy(e.getAsJsonObject(), allowed, withMenus);
            if (category != null) {
                data.add(category);
            }
        }
        return Reply.sso(data, "查询成功");
    }

    private static void collect(JsonArray categories, int parentId, JsonArray found) {
        for (JsonElement e : categories) {
            JsonObject category = e.getAsJsonObject();
            if (num(category, "parentId", 0) == parentId) {
                found.add(category);
            } else if (category.has("childPlatformCategoryList")) {
                collect(category.getAsJsonArray("childPlatformCategoryList"), parentId, found);
            }
        }
    }

    /** A copy holding only the allowed menus (null = all); null when nothing allowed is left in it. */
    private static JsonObject copy(JsonObject category, Set<Integer> allowed, boolean withMenus) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> field : category.entrySet()) {
            if (!field.getKey().equals("childPlatformCategoryList") && !field.getKey().equals("chilePlatformMenuList")) {
                out.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        boolean any = false;
        if (category.has("childPlatformCategoryList")) {
            JsonArray children = new JsonArray();
            for (JsonElement e : category.getAsJsonArray("childPlatformCategoryList")) {
                JsonObject child = copy(e.getAsJsonObject(), allowed, withMenus);
                if (child != null) {
                    children.add(child);
                }
            }
            out.add("childPlatformCategoryList", children);
            any = children.size() > 0;
        }
        if (category.has("chilePlatformMenuList")) {
            JsonArray menus = new JsonArray();
            for (JsonElement e : category.getAsJsonArray("chilePlatformMenuList")) {
                if (allowed == null || allowed.contains(num(e.getAsJsonObject(), "id", -1))) {
                    menus.add(e.deepCopy());
                }
            }
            if (withMenus) {
                out.add("chilePlatformMenuList", menus);
            }
            any = any || menus.size() > 0;
        }
        return any || allowed == null ? out : null;
    }

    /** All menus of the seed by id. */
    private static Map<Integer, JsonObject> menus(State s) {
        Map<Integer, JsonObject> byId = new HashMap<>();
        addMenus(s.list("menuCategories"), byId);
        return byId;
    }

    private static void addMenus(JsonArray categories, Map<Integer, JsonObject> byId) {
        for (JsonElement e : categories) {
            JsonObject category = e.getAsJsonObject();
            if (category.has("chilePlatformMenuList")) {
                for (JsonElement m : category.getAsJsonArray("chilePlatformMenuList")) {
                    byId.put(num(m.getAsJsonObject(), "id", -1), m.getAsJsonObject());
                }
            }
            if (category.has("childPlatformCategoryList")) {
                addMenus(category.getAsJsonArray("childPlatformCategoryList"), byId);
            }
        }
    }

    private static Set<Integer> allowedMenus(State s, JsonObject employee) {
        Set<Integer> ids = new HashSet<>();
        if (employee != null && employee.has("menuIds")) {
            for (JsonElement e : employee.getAsJsonArray("menuIds")) {
                ids.add(e.getAsInt());
            }
        } else {
            ids.addAll(menus(s).keySet());
        }
        return ids;
    }

    private static JsonObject employee(State s, Request req) {
        return s.find("employees", "employeeNo", str(req.session, "employeeNo"));
    }

    /** PdaMenu {menus: [MenuItemModel {id, menuId, favourite, name}]} of the caller's stored favourites. */
    private static JsonElement favouriteList(State s, Request req) {
        return Reply.ok(favourites(s, employee(s, req)));
    }

    private static JsonObject favourites(State s, JsonObject employee) {
        Map<Integer, JsonObject> menus = menus(s);
        Set<Integer> allowed = allowedMenus(s, employee);
        JsonArray items = new JsonArray();
        if (employee != null && employee.has("favouriteMenuIds")) {
            for (JsonElement e : employee.getAsJsonArray("favouriteMenuIds")) {
                int id = e.getAsInt();
                JsonObject menu = menus.get(id);
                if (menu == null || !allowed.contains(id)) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", String.valueOf(id));
                item.addProperty("menuId", String.valueOf(id));
                item.addProperty("favourite", true);
                item.addProperty("name", str(menu, "menuName"));
                items.add(item);
            }
        }
        JsonObject pdaMenu = new JsonObject();
        pdaMenu.add("menus", items);
        return pdaMenu;
    }

    /** [MenuItemModel {id, menuId, favourite, name}]: replaces the caller's favourites; at most 8, each a menu the caller may use. */
    private static JsonElement setFavouriteMenu(State s, Request req) {
        JsonElement body = req.json();
        if (!body.isJsonArray()) {
            return Reply.fail("常用菜单参数格式错误");
        }
        JsonObject employee = employee(s, req);
        Map<Integer, JsonObject> menus = menus(s);
        Set<Integer> allowed = allowedMenus(s, employee);
        JsonArray ids = new JsonArray();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("favourite") && !item.get("favourite").getAsBoolean()) {
                continue;
            }
            String menuId = str(item, "menuId") != null ? str(item, "menuId") : str(item, "id");
            int id;
            try {
                id = Integer.parseInt(menuId.trim());
            } catch (RuntimeException ex) {
                return Reply.fail(String.format("菜单编号%s无效", menuId));
            }
            if (!menus.containsKey(id) || !allowed.contains(id)) {
                return Reply.fail(String.format("菜单%s不存在或无权限", menuId));
            }
            if (!ids.contains(new JsonPrimitive(id))) {
                ids.add(id);
            }
        }
        if (ids.size() > 8) {
            return Reply.fail("设置常用菜单最多不能超过8个");
        }
        employee.add("favouriteMenuIds", ids);
        return Reply.ok(favourites(s, employee));
    }

    /** {snCode, currentVersionNo}: the version now installed on a registered device. */
    private static JsonElement updateCurrentVersion(State s, Request req) {
        String sn = req.str("snCode");
        JsonObject device = s.find("devices", "sn", sn);
        if (device == null) {
            return Reply.fail(String.format("设备%s未登记", sn));
        }
        String version = req.str("currentVersionNo");
        if (empty(version)) {
            return Reply.fail("当前版本号不能为空");
        }
        device.addProperty("currentVersionNo", version.trim());
        return Reply.ok(null);
    }

    /**
     * The legacy form service (param, data_digest, service_code) on gateway-test: answers
     * {status, errMessage, date}; data_digest signs param. QUERY_JK_QUERY_SITE: the device's site and the current release
     * (CheckVersionUtils.getPostVersionTwo); QUERY_CURRENTTIME: the server time (SynchronizationTimeTool).
     */
    private static JsonElement pdaSite(State s, Request req) {
        Map<String, String> form = req.form();
        String service = form.get("service_code");
        boolean signed = digest(form.getOrDefault("param", ""), "DIGEST_SALT_PLACEHOLDER")
                .equals(form.getOrDefault("data_digest", "").trim());
        if (!signed && ("QUERY_JK_QUERY_SITE".equals(service) || "QUERY_CURRENTTIME".equals(service))) {
            return legacy(null, "数据签名校验失败");
        }
        JsonObject param;
        try {
            JsonElement p = JsonParser.parseString(form.getOrDefault("param", "{}"));
            param = p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return legacy(null, "参数格式错误");
        }
        JsonObject date = new JsonObject();
        if ("QUERY_JK_QUERY_SITE".equals(service)) {
            String sn = str(param, "sys_Sn");
            JsonObject device = s.find("devices", "sn", sn);
            if (device == null) {
                return legacy(null, String.format("设备%s未登记", sn));
            }
            JsonObject site = s.find("sites", "orgCode", str(device, "belongSiteCode"));
            date.addProperty("siteCode", str(site, "orgCode"));
            date.addProperty("siteName", str(site, "orgName"));
            JsonObject release = s.object("release");
            date.addProperty("versionNo", str(release, "versionNo"));
            date.addProperty("downloadLink", str(release, "versionLink"));
            return legacy(date, null);
        }
        if ("QUERY_CURRENTTIME".equals(service)) {
            date.addProperty("time", State.now());
            return legacy(date, null);
        }
        return legacy(null, String.format("不支持的服务: %s", service));
    }

    /** data_digest of the legacy form: Base64(MD5(param + the service's salt)). */
    private static String digest(String param, String salt) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((param + salt).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(md5);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject legacy(JsonObject date, String errMessage) {
        JsonObject o = new JsonObject();
        o.addProperty("status", errMessage == null);
        if (errMessage != null) {
            o.addProperty("errMessage", errMessage);
        }
        if (date != null) {
            o.add("date", date);
        }
        return o;
    }

    private static String mask(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
