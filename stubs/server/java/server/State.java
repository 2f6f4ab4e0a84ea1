package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory state of the backend stand-in: the lists of the seed file (backend-data.json on the
 * test classpath) plus what the endpoints create at run time (sessions, SMS codes, upload tokens,
 * stored files). The router calls every handler while holding this object's lock.
 */
public final class State {

    private static final String SEED = "/backend-data.json";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private JsonObject data;
    /** token -> {token, employeeNo, orgCode} */
    final Map<String, JsonObject> sessions = new HashMap<>();
    /** mobile -> last code sent */
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> uploadTokens = new HashSet<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    State() {
        load();
    }

    /** Back to the seed file: drops every change, session, code and file. */
    public synchronized void load() {
        try (InputStream in = State.class.getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IllegalStateException(SEED + " is not on the classpath (stubs/server/resources)");
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        sessions.clear();
        smsCodes.clear();
        uploadTokens.clear();
        files.clear();
    }

    /** A seeded list; an absent one is created empty so that endpoints can add to it. */
    public synchronized JsonArray list(String key) {
        JsonArray array = data.getAsJsonArray(key);
        if (array == null) {
            array = new JsonArray();
            data.add(key, array);
        }
        return array;
    }

    public synchronized JsonObject object(String key) {
        return data.getAsJsonObject(key);
    }

    /** First row of the list whose field equals value, or null. */
    public synchronized JsonObject find(String key, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(key)) {
            JsonObject row = e.getAsJsonObject();
            if (value.equals(str(row, field))) {
                return row;
            }
        }
        return null;
    }

    /** Every row of the list whose field equals value. */
    public synchronized List<JsonObject> where(String key, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(key)) {
            JsonObject row = e.getAsJsonObject();
            if (value != null && value.equals(str(row, field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The employee that a login name stands for: the mobile or the employee number. */
    synchronized JsonObject employeeByAccount(String account) {
        JsonObject employee = find("employees", "mobile", account);
        return employee != null ? employee : find("employees", "employeeNo", account);
    }

    /**
     * Sessions are random tokens in a plain map with no expiry or logout, so each login adds one
     * more live token that lasts until load() clears the map.
     */
    synchronized String openSession(JsonObject employee, String orgCode) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.addProperty("employeeNo", str(employee, "employeeNo"));
        session.addProperty("orgCode", orgCode);
        sessions.put(token, session);
        return token;
    }

    /**
     * For tests: the token that the user's phone app shows in its login QR code
     * (LoginScanData {phone, token}), i.e. a live session of the employee with that mobile.
     */
    public synchronized String issueToken(String mobile) {
        JsonObject employee = find("employees", "mobile", mobile);
        if (employee == null) {
            throw new IllegalArgumentException("no employee with mobile " + mobile);
        }
        return openSession(employee, str(employee, "orgCode"));
    }

    /** For tests: the SMS code last sent to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** For tests: the bytes stored under a file-storage name, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String field, int fallback) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return fallback;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    /** The strings of the array field (none when it is missing; nulls skipped). */
    static List<String> strings(JsonObject o, String field) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(field);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    list.add(item.getAsString());
                }
            }
        }
        return list;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
