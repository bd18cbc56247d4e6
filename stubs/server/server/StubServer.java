/*
 * Stand-in for the app's servers (member, analysis, FAQ and video APIs), which can't be had
 * here. One small HTTP server on this machine keeps its state in memory, seeded from
 * seed.json beside this file. It routes by path and takes its parameters from the
 * query string and the form body. Its port is the one in the app's properties file
 * (src/main/assets/@chinaacc.com.properties, "memberapi"); the hosts written into the code
 * reach it through the JVM's HTTP proxy setting, which start() sets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StubServer implements AutoCloseable {

    /** What an endpoint does: the request's parameters in, the response body out. */
    interface Endpoint {
        Object handle(Map<String, String> params) throws Exception;
    }

    static final File BASE = new File("stubs/server/server");
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    /** The state, seeded from seed.json and changed by the requests. */
    public final JSONObject data;
    /** The addresses asked for, query strings included, in order. */
    public final java.util.List<String> requested = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    private HttpServer http;

    public StubServer() throws Exception {
        // the seed's addresses are on the port of the app's setting
        data = new JSONObject(new String(Files.readAllBytes(new File(BASE, "seed.json").toPath()), "UTF-8")
                .replace("http://localhost:{port}/", "http://localhost:" + port() + "/"));
        Endpoints.register(this);
        Accounts.register(this);
        Community.register(this);
        Scans.register(this);
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** What an endpoint answers, for endpoints built on others. */
    Object handle(String path, Map<String, String> params) throws Exception {
        return endpoints.get(path).handle(params);
    }

    /** The port of the app's API base. */
    public static int port() throws Exception {
        Properties p = new Properties();
        InputStream in = new FileInputStream("src/main/assets/@chinaacc.com.properties");
        p.load(new InputStreamReader(in, "UTF-8"));
        in.close();
        return URI.create(p.getProperty("memberapi")).getPort();
    }

    public StubServer start() throws Exception {
        int port = port();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        http.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void close() {
        stop();
    }

    private void serve(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            requested.add(uri.toString());
            Map<String, String> params = new HashMap<String, String>();
            parse(uri.getRawQuery(), params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(body.toString("UTF-8"), params);
            } else if (type.startsWith("multipart/form-data")) {
                params.put("upload", keepUpload(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9)));
            }
            // by the path's last two parts ("circle/synStudyTime.shtm") where such an endpoint
            // is registered, else by its last part
            String path = uri.getPath();
            String dir = path.substring(0, path.lastIndexOf('/'));
            Endpoint e = endpoints.get(path.substring(dir.lastIndexOf('/') + 1));
            if (e == null) {
                e = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
            }
            byte[] out;
            int status = 200;
            Object r = "not found";
            if (e == null) {
                status = 404;
                out = "not found".getBytes("UTF-8");
            } else {
                r = e.handle(params);
                out = r instanceof byte[] ? (byte[]) r : String.valueOf(r).getBytes("UTF-8");
            }
            ex.getResponseHeaders().set("Content-Type", (String.valueOf(r).startsWith("<html") ? "text/html" : "text/plain") + "; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception err) {
            err.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Keeps an uploaded file (the multipart body's part that has a filename), served under
     *  pic/&lt;n&gt;.jpg; answers that name. */
    private String keepUpload(byte[] body, String boundary) throws Exception {
        String text = new String(body, "ISO-8859-1");
        int head = text.indexOf("filename=");
        int start = text.indexOf("\r\n\r\n", head) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        final byte[] file = java.util.Arrays.copyOfRange(body, start, end);
        String name = "pic/" + (list("uploads").length() + 1) + ".jpg";
        list("uploads").put(name);
        on(name, p -> file);
        return name;
    }

    private static void parse(String query, Map<String, String> into) throws Exception {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** A response {"code": code} plus the given key/value pairs. */
    static JSONObject reply(String code, Object... kv) throws Exception {
        JSONObject o = new JSONObject().put("code", code);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    JSONArray list(String name) throws Exception {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }

    /** The account with the given user name, for checks that read what the server "sent". */
    public JSONObject account(String userName) throws Exception {
        return Accounts.find(this, "userName", userName);
    }

    /** The items of a list whose key equals value. */
    JSONArray where(String name, String key, String value) throws Exception {
        JSONArray all = list(name), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(value).equals(all.getJSONObject(i).optString(key))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        new StubServer().start();
        System.out.println("stand-in server on port " + port());
        Thread.currentThread().join();
    }
}
