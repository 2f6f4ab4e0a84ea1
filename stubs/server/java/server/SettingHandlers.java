package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.util.UUID;

import static server.State.empty;
import static server.State.str;

/**
 * Personal centre and settings: data download, log upload, version upgrade (SettingActivity, DownloadDataActivity, OperatingRecordActivity).
 * The base data of the download are BaseDataHandlers' endpoints, the version check and time sync
 * StartHandlers'; here are the log upload (OperatingRecordActivity) and the package of the current
 * release that the update downloads (release.versionLink).
 */
final class SettingHandlers {

    private SettingHandlers() {
    }

    static void register(Router r, State s) {
        r.auth(Router.ECO, "/operates-service/pda/log/upload/zip", req -> uploadLogZip(s, req));
        r.openPrefix(Router.ECO, "/app/", req -> releasePackage(s, req));
    }

    /**
     * Multipart {file: the zipped log folder, pdaSn, fileName, operatorName, operatorNo, orgCode,
     * orgName} from a registered device: the zip is kept (State.file(storedAs)) and listed in
     * "operatingLogs". Answers ResponseBaseEntity&lt;String&gt; with the stored name.
     */
    private static JsonElement uploadLogZip(State s, Request req) {
        Request.Part file = req.parts().get("file");
        String sn = text(req, "pdaSn");
        String fileName = text(req, "fileName");
        if (s.find("devices", "sn", sn) == null) {
            return Reply.fail(String.format("设备%s未登记", sn));
        }
        if (file == null || file.data.length == 0) {
            return Reply.fail("上传的日志文件为空");
        }
        if (empty(fileName) || !fileName.endsWith(".zip") || file.data.length < 4
                || file.data[0] != 'P' || file.data[1] != 'K' || file.data[2] != 3 || file.data[3] != 4) {
            return Reply.fail(String.format("日志文件%s不是zip压缩包", fileName));
        }
        String storedAs = "log-" + UUID.randomUUID().toString().replace("-", "") + ".zip";
        // The zip stays only in State's in-memory file map, which State.load empties, so an
        // uploaded log lasts until the next reset and is not kept anywhere else.
        s.files.put(storedAs, file.data);
        JsonObject log = new JsonObject();
        log.addProperty("pdaSn", sn);
        log.addProperty("fileName", fileName);
        log.addProperty("operatorNo", text(req, "operatorNo"));
        log.addProperty("operatorName", text(req, "operatorName"));
        log.addProperty("orgCode", text(req, "orgCode"));
        log.addProperty("orgName", text(req, "orgName"));
        log.addProperty("employeeNo", str(req.session, "employeeNo"));
        log.addProperty("storedAs", storedAs);
        log.addProperty("size", file.data.length);
        log.addProperty("uploadTime", State.now());
        s.list("operatingLogs").add(log);
        return Reply.ok(new JsonPrimitive(storedAs));
    }

    /**
     * GET of release.versionLink: the package of the current release. The router answers JSON only,
     * so the package stands in as the release's description {packageName, versionCode, versionName}.
     */
    private static JsonElement releasePackage(State s, Request req) {
        JsonObject release = s.object("release");
        String link = str(release, "versionLink");
        if (empty(link) || !req.path.equals(URI.create(link.trim()).getPath())) {
            throw new Router.HttpError(404, Reply.fail(String.format("安装包%s不存在", req.path)));
        }
        JsonObject apk = new JsonObject();
        apk.addProperty("packageName", "com.valretro.pdaunity");
        apk.addProperty("versionCode", str(release, "versionNo"));
        apk.addProperty("versionName", str(release, "versionName"));
        return apk;
    }

    private static String text(Request req, String field) {
        Request.Part part = req.parts().get(field);
        return part == null ? null : part.text();
    }
}
