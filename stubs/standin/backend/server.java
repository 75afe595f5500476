// Stands in for the app's backend (MainModule.globalServerHost): an HTTP server on 127.0.0.1. POST
// app/x*.jsp takes the app's form, decrypts its request type x and answers in JSON; GET answers the
// public-IP lookup (checkip), the images the replies name, the live page and the update APK.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class server {

    // The first 16 bytes of MainModule.globalEncryptionKey: AES key and IV of parameter x.
    static final byte[] KEY = "ENCRYPTION_KEY_P".getBytes(StandardCharsets.UTF_8);

    static HttpServer http;
    public static String base;

    /** Seeds the state, publishes the live event and listens on 127.0.0.1:port (0 = any free port); returns the base URL. */
    public static synchronized String start(int port) throws Exception {
        stop();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        state.load(base);
        console.publish();
        http.createContext("/", server::handle);
        http.start();
        return base;
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** Runs the stand-in alone: java standin.backend.server [port]. */
    public static void main(String[] args) throws Exception {
        System.out.println("Backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    static String decrypt(String x) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(x)), StandardCharsets.UTF_8).trim();
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("POST") && path.matches("/app/x\\w+\\.jsp")) {
                Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String endpoint = path.substring(5, path.length() - 4);
                JSONObject r;
                synchronized (state.class) {
                    try {
                        r = requests.answer(endpoint, decrypt(p.get("x")), p);
                    } catch (Exception e) {
                        e.printStackTrace();
                        r = requests.err("invalid", "The request could not be processed: " + e);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/checkip")) {
                send(ex, 200, "text/plain", (ex.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] f = state.file(path);
                String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                        : path.endsWith(".html") ? "text/html" : "application/vnd.android.package-archive";
                if (f == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else if (String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
                    // A web server honours the compression that the request asks for.
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
                        z.write(f);
                    }
                    ex.getResponseHeaders().set("Content-Encoding", "gzip");
                    send(ex, 200, type, zipped.toByteArray());
                } else send(ex, 200, type, f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
