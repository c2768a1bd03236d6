// Stands in for the app's backend server, which does not exist here: a small HTTP server on
// 127.0.0.1 that answers the app's /api/v1/ calls (see BackendStore for the data and rules)
// and serves placeholder images under /images/.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Usage: {@code BackendServer s = BackendServer.start(); ... s.apiUrl() ... s.stop();}.
 * Every reply is HTTP 200 with {"data": ...} or {"error": {"code", "message"}}.
 */
public final class BackendServer {

    private static final String API_PREFIX = "/api/v1/";
    private static final String HMAC_SECRET = "YOUR_HMAC_SECRET";
    private static final byte[] PNG = solidPng(8, 8, 0x1E88E5);

    private final HttpServer http;
    private final ExecutorService pool;
    private final BackendStore store;
    private final List<String> requests = new ArrayList<>();

    /** Starts a server on 127.0.0.1 with a free port and fresh data from /backend/seed.json. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("backend start failed", e);
        }
    }

    private BackendServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        store = new BackendStore("http://127.0.0.1:" + port() + "/images");
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** "http://127.0.0.1:<port>/api/v1/" */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + API_PREFIX;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** "METHOD path" of each /api/v1/ request so far, path after /api/v1/ (e.g. "GET cities"). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private int port() {
        return http.getAddress().getPort();
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/images/") && method.equals("GET")) {
                send(ex, "image/png", PNG);
            } else if (path.startsWith(API_PREFIX)) {
                String api = path.substring(API_PREFIX.length());
                synchronized (requests) {
                    requests.add(method + " " + api);
                }
                send(ex, "application/json; charset=utf-8", api(method, api, body).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, "application/json; charset=utf-8", error(404, "Recurso não encontrado").toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // no kept-alive connections: the app's pooled client never reuses one that a stop closed
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Checks the signature, runs the endpoint and wraps its result. */
    private JSONObject api(String method, String api, byte[] raw) {
        try {
            JSONObject body = parse(raw);
            String udid = BackendStore.str(body, "udid"), timestamp = BackendStore.str(body, "timestamp");
            String signature = BackendStore.str(body, "signature");
            if (udid == null || timestamp == null || signature == null || !signature.equals(sign(api, udid, timestamp)))
                return error(401, "Assinatura inválida");
            return new JSONObject().put("data", route(method, api, body));
        } catch (BackendStore.Failure f) {
            return error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return error(500, "Ops... Ocorreu um erro, por favor tente novamente.");
        }
    }

    private Object route(String method, String api, JSONObject b) throws Exception {
        String path = api.endsWith("/") ? api.substring(0, api.length() - 1) : api;
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");
        String arg;
        if (get && path.equals("cities")) return store.cities();
        if (get && (arg = arg(path, "listings/promotions/*")) != null) return store.searchListings(arg, b);
        if (get && (arg = arg(path, "listings/promotion/*")) != null) return store.promotion(arg);
        if (get && (arg = arg(path, "listings/*/promotions")) != null) return store.listing(arg);
        if (post && path.equals("accounts/login")) return store.login(b);
        if (post && path.equals("accounts/facebookLogin")) return store.facebookLogin(b);
        if (post && path.equals("accounts/reminder")) return store.reminder(b);
        if (post && path.equals("accounts/deleteAccount")) return store.deleteAccount(b);
        if (post && path.equals("accounts")) return store.createAccount(b);
        if (put && path.equals("accounts")) return store.updateAccount(b);
        if (post && (arg = arg(path, "promotionRedeem/download/*")) != null) return store.download(arg, b);
        if (post && (arg = arg(path, "promotionRedeem/validate/*")) != null) return store.validate(arg, b);
        if (post && path.equals("promotionRedeem/validateMany")) return store.validateMany(b);
        if (get && path.equals("promotionRedeem/cupons")) return store.cupons(b);
        throw new BackendStore.Failure(404, "Recurso não encontrado");
    }

    /** The segment matched by the single '*' of pattern, or null when path does not match. */
    private static String arg(String path, String pattern) {
        String[] p = pattern.split("/"), s = path.split("/", -1);
        if (p.length != s.length) return null;
        String arg = null;
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*") && !s[i].isEmpty()) arg = s[i];
            else if (!p[i].equals(s[i])) return null;
        }
        return arg;
    }

    private static JSONObject parse(byte[] raw) {
        try {
            return new JSONObject(new String(raw, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject(); // empty or not an object: fails the signature check
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex HMAC-SHA256 of "api/v1/" + api + udid + timestamp, computed as ApiConnector does. */
    static String sign(String api, String udid, String timestamp) throws Exception {
        Charset ascii = Charset.forName("ASCII");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(ascii.encode(HMAC_SECRET).array(), "HmacSHA256"));
        byte[] result = mac.doFinal(ascii.encode("api/v1/" + api + udid + timestamp).array());
        return String.format("%0" + (result.length * 2) + "x", new BigInteger(1, result));
    }

    // ---- placeholder image -------------------------------------------------------------------

    /** A w x h PNG in one RGB colour (8-bit truecolour, no filtering). */
    private static byte[] solidPng(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // filter type: none
                    for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // bit depth 8, colour type RGB, deflate, no filter, no interlace
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
