package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * The answer envelopes, as the app's callers read them:
 * ResponseBaseEntity {success, msg, result} for the operates/transport services, and
 * SSOBaseResponse {status, success, message, data} for the uas (login, menu, SMS) and merak services.
 */
final class Reply {

    private Reply() {
    }

    static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("msg", "操作成功");
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject sso(JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("success", true);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject ssoFail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    /** A refused login token, readable through either envelope (the screens match these texts). */
    static JsonObject unauthorized(String msg) {
        JsonObject o = ssoFail(msg);
        o.addProperty("msg", msg);
        return o;
    }
}
