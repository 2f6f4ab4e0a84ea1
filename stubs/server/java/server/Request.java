package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the backend stand-in: the app sends JSON bodies (OkHttpUtils.doPost*ForJson), url-encoded
 * forms (doPostForForm*), multipart forms (the file-storage upload) and plain GETs.
 */
public final class Request {

    public final String method;
    public final String host;
    public final String path;
    private final Headers headers;
    private final byte[] raw;
    /** The caller's session {token, employeeNo, orgCode}; set by the router on routes that need a login. */
    public JsonObject session;
    /** The query string of the URL (GET parameters), undecoded; set by the router. */
    public String rawQuery;

    private JsonElement json;
    private Map<String, String> form;
    private Map<String, Part> parts;

    Request(String method, String host, String path, Headers headers, byte[] raw) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.headers = headers;
        this.raw = raw;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String text() {
        return new String(raw, StandardCharsets.UTF_8);
    }

    /** The body as JSON; JsonNull when it is empty. */
    public JsonElement json() {
        if (json == null) {
            String text = text().trim();
            json = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        }
        return json;
    }

    /** The body as a JSON object; an empty object when the body is empty or not an object. */
    public JsonObject body() {
        JsonElement e = json();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A field of the JSON body as text, or null. */
    public String str(String field) {
        return State.str(body(), field);
    }

    /** The url-encoded form fields, each key and value decoded once. */
    public Map<String, String> form() {
        if (form == null) {
            form = new LinkedHashMap<>();
            for (String pair : text().split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(decode(key), decode(value));
            }
        }
        return form;
    }

    /** A parameter of the URL's query string, decoded, or null. */
    public String param(String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && name.equals(decode(pair.substring(0, eq)))) {
                    return decode(pair.substring(eq + 1));
                }
            }
        }
        return null;
    }

    /** The parts of a multipart/form-data body, by field name. */
    public Map<String, Part> parts() {
        if (parts == null) {
            parts = new LinkedHashMap<>();
            String type = header("Content-Type");
            Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m == null || !m.find()) {
                return parts;
            }
            byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(raw, delimiter, start);
                int split = indexOf(raw, headerEnd, start);
                if (next < 0 || split < 0 || split > next) {
                    break;
                }
                String partHeaders = new String(raw, start, split - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.name = attribute(partHeaders, "name");
                part.filename = attribute(partHeaders, "filename");
                part.data = Arrays.copyOfRange(raw, split + headerEnd.length, next - 2);
                if (part.name != null) {
                    parts.put(part.name, part);
                }
                pos = next;
            }
        }
        return parts;
    }

    public static final class Part {
        public String name;
        public String filename;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static String attribute(String partHeaders, String name) {
        Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(partHeaders);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
