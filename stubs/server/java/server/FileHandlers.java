package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

import static server.State.empty;

/**
 * Photo uploads: the upload tokens that the screens fetch from the app backend before each file, and
 * the file-storage service that the file-storage SDK stand-in posts to (multipart: file, appId,
 * returnServerFileName; header token) and that answers {"result": {"fileName": stored name}} and serves the
 * stored files at /filestorage/<stored name>; the photo screens' URLs of stored files are refreshed here too.
 */
final class FileHandlers {

    private FileHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(Router.ECO, "/operates-service/pda/hdfs/getUploadToken", req -> Reply.ok(new JsonPrimitive(uploadToken(s))));
        r.auth(Router.ECO, "/qcms/file/getUploadToken", req -> Reply.sso(new JsonPrimitive(uploadToken(s)), "获取成功"));
        r.open(Router.FILE_STORAGE, "/filestorage/upload", req -> upload(s, req));
        r.openPrefix(Router.FILE_STORAGE, "/filestorage/", req -> stored(s, req));
        r.auth(Router.ECO, "/operates-service/image/refreshFileUrl", req -> refreshUrls(s, req));
    }

    /** A JSON array of photo URLs -> the current URL of each stored file, in the same order. */
    private static JsonElement refreshUrls(State s, Request req) {
        if (!req.json().isJsonArray() || req.json().getAsJsonArray().size() == 0) {
            return Reply.fail("图片地址不能为空");
        }
        JsonArray urls = new JsonArray();
        for (JsonElement e : req.json().getAsJsonArray()) {
            String url = e.isJsonNull() ? "" : e.getAsString();
            String name = url.replaceFirst("[?#].*$", "");
            name = name.substring(name.lastIndexOf('/') + 1);
            if (empty(name) || s.file(name) == null) {
                return Reply.fail(String.format("图片%s不存在", url));
            }
            urls.add(fileUrl(name));
        }
        return Reply.ok(urls);
    }

    /** Where the file service shows a stored file. */
    static String fileUrl(String name) {
        return "http://" + Router.FILE_STORAGE + "/filestorage/" + name;
    }

    /** GET /filestorage/<stored name>: the bytes of a stored file (the photo screens load them with Glide). */
    private static byte[] stored(State s, Request req) {
        byte[] data = s.file(req.path.substring("/filestorage/".length()));
        if (data == null) {
            throw new Router.HttpError(404, storageFail("文件不存在"));
        }
        return data;
    }

    private static String uploadToken(State s) {
        String token = "UT" + UUID.randomUUID().toString().replace("-", "");
        s.uploadTokens.add(token);
        return token;
    }

    /** Each token uploads one file; the bytes are kept in memory under a generated name. */
    private static JsonElement upload(State s, Request req) {
        String token = req.header("token");
        if (empty(token) || !s.uploadTokens.remove(token.trim())) {
            throw new Router.HttpError(401, storageFail("上传令牌无效或已使用"));
        }
        Request.Part file = req.parts().get("file");
        Request.Part appId = req.parts().get("appId");
        if (appId == null || empty(appId.text())) {
            throw new Router.HttpError(400, storageFail("appId不能为空"));
        }
        if (file == null || file.data.length == 0) {
            throw new Router.HttpError(400, storageFail("上传文件为空"));
        }
        String original = file.filename == null ? "" : file.filename;
        int dot = original.lastIndexOf('.');
        String name = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? original.substring(dot) : "");
        s.files.put(name, file.data);
        JsonObject result = new JsonObject();
        result.addProperty("fileName", name);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("result", result);
        return reply;
    }

    private static JsonObject storageFail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }
}
