/*
 * Stub HTTP server for tests. It stands in for the outside hosts the app talks to: the
 * activity host (news.vendor.example), the login host (m.vendor.example), the map geocoder
 * host, the update host (updates.example) and the image host (img.vendor.example).
 * The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so every request
 * arrives in absolute form and is routed by host + path. All answers are computed from the
 * files in its data folder (default stubs/server/data); logins are kept in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer {

    /** Default data folder, relative to the project root. */
    public static final File DEFAULT_DATA = new File("stubs/server/data");

    private static final String JSON = "application/json; charset=UTF-8";
    /** Activity fields the app reads; only these are sent. */
    private static final String[] ACTIVITY_FIELDS = {"id", "companyId", "productId", "area",
            "activityName", "imgUrl", "description", "startTime", "endTime", "activityUrl",
            "activityFullName"};
    private static final String[] PAGE_FIELDS = {"headUrl", "headActiveUrl", "hotUrl", "hotActiveUrl"};
    /** Geocoder search radius in km. */
    private static final double RADIUS_KM = 30.0;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    /** Logged-in users by openid: the form fields of their last login. */
    private final Map<String, Map<String, String>> users =
            new ConcurrentHashMap<String, Map<String, String>>();

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        server.setExecutor(executor);
    }

    /** Starts a server on a free port of 127.0.0.1, serving from dataDir (null: the default folder). */
    public static StubServer start(File dataDir) throws IOException {
        StubServer s = new StubServer(dataDir != null ? dataDir : DEFAULT_DATA);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Sends this JVM's plain-HTTP traffic through this server. */
    public void useProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    /** Whether a login with this openid has been received. */
    public boolean hasUser(String openid) {
        return openid != null && users.containsKey(openid);
    }

    // ---- routing ----

    private void dispatch(HttpExchange ex) {
        try {
            byte[] body = readAll(ex.getRequestBody());
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "";
                }
                int colon = host.lastIndexOf(':');
                if (colon >= 0 && host.indexOf(']') < colon) {
                    host = host.substring(0, colon);
                }
            }
            host = host.toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(uri.getRawQuery());

            if (host.equals("news.vendor.example") && path.equals("/getActivityInfo.jspx")) {
                send(ex, 200, JSON, gson.toJson(activities(query)));
            } else if (host.equals("m.vendor.example") && path.equals("/m/thirdLogin")) {
                if (!"POST".equals(method)) {
                    send(ex, 405, "text/plain; charset=UTF-8", "POST only");
                } else {
                    Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                    send(ex, 200, JSON, gson.toJson(thirdLogin(form)));
                }
            } else if (host.equals("maps.google.cn") && path.equals("/maps/api/geocode/json")) {
                // The stub resolves a point only to the nearest entry of places.json within 30 km
                // and answers ZERO_RESULTS otherwise, while the public Google Geocoding API covers
                // any location.
                send(ex, 200, JSON, gson.toJson(geocode(query.get("latlng"), query.get("language"))));
            } else if ("GET".equals(method)) {
                serveFile(ex, host, path);
            } else {
                send(ex, 405, "text/plain; charset=UTF-8", "GET only");
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
            } catch (IOException ignored) {
                // client went away
            }
        } finally {
            ex.close();
        }
    }

    // ---- news.vendor.example: activities ----

    /** Activities by "lang" (language prefix) or by "address" (city code), with that language's page fields. */
    private JsonObject activities(Map<String, String> query) throws IOException {
        JsonObject data = readJson("activities.json");
        String lang = query.get("lang");
        String address = query.get("address");
        String pageLang = null;
        String key = null;
        String value = null;
        if (lang != null) {
            pageLang = langPrefix(lang);
            key = "lang";
            value = pageLang;
        } else if (address != null) {
            pageLang = "zh";
            key = "address";
            value = address.trim();
        }

        JsonArray list = new JsonArray();
        if (key != null && data.has("activities")) {
            for (JsonElement e : data.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (a.has(key) && value.equals(a.get(key).getAsString())) {
                    JsonObject out = new JsonObject();
                    for (String f : ACTIVITY_FIELDS) {
                        if (a.has(f)) {
                            out.add(f, a.get(f));
                        }
                    }
                    list.add(out);
                }
            }
        }

        JsonObject answer = new JsonObject();
        answer.add("list", list);
        JsonObject pages = data.has("pages") ? data.getAsJsonObject("pages") : new JsonObject();
        // Unknown language or no match: empty page fields.
        JsonObject page = pageLang != null && list.size() > 0 && pages.has(pageLang)
                ? pages.getAsJsonObject(pageLang) : new JsonObject();
        for (String f : PAGE_FIELDS) {
            answer.addProperty(f, page.has(f) ? page.get(f).getAsString() : "");
        }
        return answer;
    }

    // ---- m.vendor.example: third-party login ----

    /** Records the user by openid; code 1 when openid is missing (still HTTP 200). */
    private JsonObject thirdLogin(Map<String, String> form) {
        JsonObject answer = new JsonObject();
        String openid = form.get("openid");
        if (openid == null || openid.trim().isEmpty()) {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "openid missing");
            return answer;
        }
        boolean isNew = users.put(openid, form) == null;
        answer.addProperty("code", 0);
        answer.addProperty("isNew", isNew);
        answer.addProperty("openid", openid);
        return answer;
    }

    // ---- geocoder: reverse geocoding ----

    private JsonObject geocode(String latlng, String language) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        double lat;
        double lng;
        try {
            String[] parts = latlng.split(",");
            if (parts.length != 2) {
                throw new NumberFormatException(latlng);
            }
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new NumberFormatException(latlng);
            }
        } catch (RuntimeException e) {
            answer.addProperty("status", "INVALID_REQUEST");
            answer.add("results", results);
            return answer;
        }

        JsonObject best = null;
        double bestKm = RADIUS_KM;
        JsonObject data = readJson("places.json");
        if (data.has("places")) {
            for (JsonElement e : data.getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject();
                double km = haversineKm(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
                if (km <= bestKm) {
                    bestKm = km;
                    best = p;
                }
            }
        }
        if (best == null) {
            answer.addProperty("status", "ZERO_RESULTS");
            answer.add("results", results);
            return answer;
        }

        String prefix = language == null ? "en" : langPrefix(language);
        JsonObject allNames = best.getAsJsonObject("names");
        String nameLang = allNames.has(prefix) ? prefix : "en";
        JsonObject names = allNames.getAsJsonObject(nameLang);
        boolean chinese = nameLang.equals("zh");

        // Parts big to small; a part equal to the one before (e.g. a city that is its own
        // province) adds nothing to the address.
        String[] keys = {"country", "province", "city", "district", "street"};
        String[][] types = {
                {"country", "political"},
                {"administrative_area_level_1", "political"},
                {"locality", "political"},
                {"political", "sublocality", "sublocality_level_1"},
                {"street_address"}};
        List<String> parts = new ArrayList<String>();
        List<String> formatted = new ArrayList<String>();
        for (String k : keys) {
            String n = names.has(k) ? names.get(k).getAsString() : "";
            if (!n.isEmpty() && (parts.isEmpty() || !parts.get(parts.size() - 1).equals(n))) {
                parts.add(n);
            }
            formatted.add(format(parts, chinese));
        }
        // Most specific first.
        for (int i = keys.length - 1; i >= 0; i--) {
            JsonObject r = new JsonObject();
            JsonArray t = new JsonArray();
            for (String type : types[i]) {
                t.add(type);
            }
            r.add("types", t);
            // Each stub result holds only types and formatted_address, while results from the
            // public Google Geocoding API also carry address_components, geometry and place_id.
            r.addProperty("formatted_address", formatted.get(i));
            results.add(r);
        }
        answer.addProperty("status", "OK");
        answer.add("results", results);
        return answer;
    }

    /** Chinese: big to small, no separators. Others: small to big, joined by ", ". */
    private static String format(List<String> bigToSmall, boolean chinese) {
        StringBuilder sb = new StringBuilder();
        if (chinese) {
            for (String p : bigToSmall) {
                sb.append(p);
            }
        } else {
            for (int i = bigToSmall.size() - 1; i >= 0; i--) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(bigToSmall.get(i));
            }
        }
        return sb.toString();
    }

    private static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- any other host: files under data/<host>/<path> ----

    private void serveFile(HttpExchange ex, String host, String path) throws IOException {
        File root = new File(dataDir, host).getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        boolean inside = file.getPath().startsWith(root.getPath() + File.separator);
        if (host.isEmpty() || !host.matches("[a-z0-9.-]+") || !inside || !file.isFile()) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found");
            return;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        String type = "application/octet-stream";
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".xml")) {
            type = "text/xml; charset=UTF-8";
        } else if (name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        }
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    // ---- helpers ----

    private JsonObject readJson(String name) throws IOException {
        Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8);
        try {
            return JsonParser.parseReader(r).getAsJsonObject();
        } finally {
            r.close();
        }
    }

    /** "zh-CN" / "zh_CN" / "ZH" -> "zh". */
    private static String langPrefix(String lang) {
        String l = lang.trim().toLowerCase(Locale.ROOT);
        int cut = l.length();
        int dash = l.indexOf('-');
        int under = l.indexOf('_');
        if (dash >= 0) {
            cut = dash;
        }
        if (under >= 0 && under < cut) {
            cut = under;
        }
        return l.substring(0, cut);
    }

    /** Parses a=b&c=d (UTF-8 percent-encoding); the first value of a repeated name wins. */
    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            String v = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            if (!map.containsKey(k)) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }
}
