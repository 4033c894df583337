/*
 * Stand-in for the app's server, which can't be had here. A small working replacement: serves the
 * app's endpoints over HTTP on 127.0.0.1 with the JDK's HttpServer, keeps its state in memory,
 * seeds it from stubs/backend-data.json and computes every answer from the request and that
 * state, in the {code, msg, data} shape the app's beans read (money in cents).
 * Endpoints are registered by the *Endpoints classes of this package, one per part of the app.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class Backend {

    /** One endpoint: returns the reply (a JsonElement, a String of JSON, or bytes). */
    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    /** Thrown by an endpoint to answer {code, msg}. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A parsed request: form or multipart fields, uploaded files, the calling user. */
    public class Req {
        public final String path;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final String host;

        Req(String path, String method, String host) {
            this.path = path;
            this.method = method;
            this.host = host;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new Fail(400, "missing " + name);
            }
            return v;
        }

        /** The user whose access token came with the request, or null. */
        public JsonObject userOrNull() {
            String token = params.get("access_token");
            if (token == null) {
                return null;
            }
            for (JsonElement e : list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (token.equals(str(u, "access_token"))) {
                    return u;
                }
            }
            return null;
        }

        /** The calling user; a missing or expired token answers 401 (the app refreshes and replays). */
        public JsonObject user() {
            JsonObject u = userOrNull();
            if (u == null) {
                throw new Fail(401, "token expired");
            }
            return u;
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Endpoint> routes = new TreeMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final File dataFile;
    /** The whole state; each part keeps its records under its own keys. */
    public JsonObject state;
    /** Last SMS code sent to each mobile: the SMS gateway is outside, so the code is printed and kept here. */
    public final Map<String, String> smsCodes = new TreeMap<>();
    private long nextId = 1000;
    private final AtomicInteger inFlight = new AtomicInteger();

    public Backend(File dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        UserEndpoints.register(this);
        BaseEndpoints.register(this);
        WalletEndpoints.register(this);
        MenuEndpoints.register(this);
        MainEndpoints.register(this);
        RideEndpoints.register(this);
        OrphanEndpoints.register(this);
        MidEndpoints.register(this);
        OldEndpoints.register(this);
    }

    /** Reloads the seed data, dropping everything the app changed. */
    public synchronized void reset() throws IOException {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        state = JsonParser.parseString(json).getAsJsonObject();
        smsCodes.clear();
    }

    /** Registers an endpoint under its path, with or without a leading slash. */
    public void on(String path, Endpoint endpoint) {
        routes.put(trim(path), endpoint);
    }

    private static String trim(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /** Serves on 127.0.0.1:port (0 picks a free one); returns the base URL the app's "IP" setting takes. */
    public String start(int port) throws IOException {
        HttpServer server = listen(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Also answers on port 80 of the address that a host the code fixes resolves to (through the
     * JVM's hosts file, jdk.net.hosts.file), and on port 443 over https with the JVM's key store
     * (javax.net.ssl.keyStore: stubs/backend.p12, made for api.bike.example). Returns false when
     * that host does not resolve to a loopback address or a port can't be had.
     */
    public boolean startFixedHost(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            if (!address.isLoopbackAddress()) {
                return false;
            }
            for (HttpServer s : servers) {
                if (s.getAddress().getAddress().equals(address) && s.getAddress().getPort() == 80) {
                    return true;
                }
            }
            listen(HttpServer.create(new InetSocketAddress(address, 80), 0));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            listen(https);
            return true;
        } catch (IOException | java.security.GeneralSecurityException e) {
            return false;
        }
    }

    private HttpServer listen(HttpServer server) {
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
        return server;
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
    }

    /** How many requests are being answered right now. */
    public int inFlight() {
        return inFlight.get();
    }

    private void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            // a path that starts with "//" (baseUrl + "/path") is read by URI as an authority: keep it in the path
            java.net.URI uri = ex.getRequestURI();
            String path = uri.getScheme() == null && uri.getRawAuthority() != null ? uri.getRawAuthority() + uri.getPath() : uri.getPath();
            Req req = new Req(trim(path), ex.getRequestMethod(), host);
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                Multipart.parse(body, contentType, req.params, req.files);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            }
            Endpoint endpoint = routes.get(req.path);
            Object result;
            if (endpoint == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            checkSign(req.params);
            synchronized (this) {
                result = endpoint.handle(req);
            }
            if (result instanceof byte[]) {
                reply = (byte[]) result;
                type = "application/octet-stream";
            } else {
                reply = (result instanceof String ? (String) result : gson.toJson((JsonElement) result))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            reply = gson.toJson(fail(f.code, f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            reply = gson.toJson(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /**
     * A signed request (util.ParamSigner) must carry the MD5 of its sorted parameters; the old
     * layer's token refresh (http/AsherNetwork) adds auth_token to a form it signed before.
     */
    private static void checkSign(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign != null && !sign.equals(signOf(params, "sign")) && !sign.equals(signOf(params, "auth_token"))) {
            throw new Fail(403, "sign error");
        }
    }

    private static String signOf(Map<String, String> params, String leftOut) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey()) && !leftOut.equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.toString());
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- helpers for the endpoint classes ----

    public JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "ok");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    public JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", null);
        return o;
    }

    /** The array under key in the state, created empty when absent. */
    public JsonArray list(String key) {
        return array(state, key);
    }

    /** The array under key in o, created empty when absent. */
    public static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    public static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Cents as yuan with two decimals. */
    public static String yuan(long cents) {
        return String.format("%.2f", cents / 100.0);
    }

    /** The records under key in part that belong to the user; one without a userId belongs to everyone. */
    public static List<JsonObject> mine(JsonObject part, String key, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(part, key)) {
            String owner = str(e.getAsJsonObject(), "userId");
            if (owner == null || owner.equals(uid)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    public static List<JsonObject> newestFirst(List<JsonObject> list) {
        return newestFirst(list, "createDate");
    }

    public static List<JsonObject> newestFirst(List<JsonObject> list, String key) {
        list.sort((x, y) -> Long.compare(num(y, key), num(x, key)));
        return list;
    }

    /** Page n (from 1; absent or bad = 1) of the list. */
    public static List<JsonObject> page(List<JsonObject> all, String n, int size) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(n));
        } catch (RuntimeException e) {
            p = 1;
        }
        int from = Math.min(all.size(), (p - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    public static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    /** Copies without the owner's id. */
    public static JsonArray strip(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            JsonObject c = o.deepCopy();
            c.remove("userId");
            out.add(c);
        }
        return out;
    }

    public static boolean isToday(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now());
    }

    /** The object under key in the state, created empty when absent. */
    public JsonObject obj(String key) {
        if (!state.has(key) || !state.get(key).isJsonObject()) {
            state.add(key, new JsonObject());
        }
        return state.getAsJsonObject(key);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    public JsonObject findUserByMobile(String mobile) {
        for (JsonElement e : list("users")) {
            if (mobile.equals(str(e.getAsJsonObject(), "mobile"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Starts the backend alone: Backend [port] (default 8080), plus port 80 for the fixed hosts. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = new Backend(new File(System.getProperty("backend.data", "stubs/backend-data.json")));
        System.out.println("backend at " + backend.start(port));
        for (String host : FIXED_HOSTS) {
            System.out.println(host + (backend.startFixedHost(host) ? " answered on ports 80 and 443" : " not mapped"));
        }
        Thread.currentThread().join();
    }

    /** Hosts that the app's code names itself; stubs/hosts maps each to this machine. */
    public static final String[] FIXED_HOSTS = {"api.example", "api.bikeride.example", "api.rental.example", "lock-server.example", "m.vendor-cn.example", "api.bike.example"};
}
