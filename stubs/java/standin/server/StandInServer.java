/*
 * Stand-in for the maker's servers, which don't exist here: the version check, the password
 * service (check-code mail, feedback), the statistics service, the configuration API, the theme
 * store (its module tree and pages, made from the items it holds) and their image and file
 * downloads. It listens on 127.0.0.1 and is reached as the HTTP proxy
 * of the JVM (http.proxyHost / http.proxyPort), so the URLs in the code stay as they are. HTTPS
 * requests come as tunnels through its https.proxyPort to the same answers, under a certificate
 * that keytool makes for the https hosts the code names and that the JVM is told to trust. Each
 * answer is made from what the request holds and from the data the server was given.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {

    /** One request as it arrived: host, path, query parameters, headers, body and whether over TLS. */
    public static class Received {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        public final boolean secure;

        Received(String host, String path, Map<String, String> query, Map<String, String> headers, String body, boolean secure) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.secure = secure;
        }
    }

    private static StandInServer sRunning;
    private static SSLContext sTls;

    private final HttpServer mServer;
    private final HttpsServer mSecureServer;
    private final ServerSocket mTunnels;

    /** The version the version service offers; 0 offers nothing newer than any client. */
    public volatile int offeredVersionCode;
    public volatile String offeredVersionName = "";
    /** Values of the configuration API, by config name. */
    public final Map<String, String> configs = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Files served for download, by URL path. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /**
     * One item of the theme store: a theme (an .alocker archive, with the package its manifest
     * names) or a wallpaper (an image).
     */
    public static class StoreItem {
        public static final int THEME = 3;
        public static final int WALLPAPER = 4;
        public final String name;
        public final int kind;
        public final String pkgName;
        /** 2 a theme archive, 5 a wallpaper; 3 a themes row that offers pkgName, a launcher's theme. */
        public volatile int resourceType;
        public final byte[] file;
        /** The preview image; a wallpaper's is the wallpaper itself. */
        public final byte[] preview;
        public volatile int downloads;
        /** When the store got it: the "new" request counts the themes added after its lastTime. */
        public final long added = System.currentTimeMillis();

        public StoreItem(String name, int kind, byte[] file, byte[] preview) {
            this(name, kind, "", file, preview);
        }

        public StoreItem(String name, int kind, String pkgName, byte[] file, byte[] preview) {
            this.name = name;
            this.kind = kind;
            this.pkgName = pkgName;
            this.resourceType = kind == WALLPAPER ? 5 : 2;
            this.file = file;
            this.preview = preview;
        }
    }

    /** What the theme store holds; its modules are the kinds present, in pages of storePageSize. */
    public final List<StoreItem> store = Collections.synchronizedList(new ArrayList<StoreItem>());
    public volatile int storePageSize = 6;

    /** A mail the password service would have sent: its address and the check code in it. */
    public static class Mail {
        public final String to;
        public final String code;

        Mail(String to, String code) {
            this.to = to;
            this.code = code;
        }
    }

    /** The mails the password service would have sent, the feedback and the statistics it got. */
    public final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());
    public final List<Received> feedback = Collections.synchronizedList(new ArrayList<Received>());
    public final List<JSONObject> statistics = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<Received> requests = Collections.synchronizedList(new ArrayList<Received>());

    private StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mSecureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mSecureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        mSecureServer.createContext("/", this::handle);
        mSecureServer.start();
        mTunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Socket client = mTunnels.accept();
                    daemon(() -> tunnel(client));
                }
            } catch (IOException closed) {
                // stopped
            }
        });
    }

    /** A key and certificate for the https hosts the code names, made once by the JDK's keytool. */
    private static synchronized SSLContext tls() throws IOException {
        if (sTls != null) return sTls;
        File file = File.createTempFile("standin", ".p12");
        file.delete();
        file.deleteOnExit();
        char[] pass = "standin".toCharArray();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=standin", "-validity", "30",
                    "-ext", "SAN=dns:api.example,dns:feedback.example,dns:password.service.example",
                    "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", "standin").redirectErrorStream(true).start();
            readAll(keytool.getInputStream());
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            sTls = tls;
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers one CONNECT, whatever host it names, and pipes the tunnel to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket("127.0.0.1", mSecureServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // The request ends at the first blank line: CR LF CR LF.
            int seen = 0;
            while (seen < 4) {
                int b = in.read();
                if (b < 0) return;
                seen = b == "\r\n".charAt(seen % 2) ? seen + 1 : (b == '\r' ? 1 : 0);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = daemon(() -> pipe(server, c));
            pipe(c, server);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the tunnel is closed
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = from.getInputStream().read(buf)) > 0; ) to.getOutputStream().write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run, "standin-server");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Starts a server and points the JVM's HTTP and HTTPS proxies, and its trust, at it. */
    public static synchronized StandInServer start() throws IOException {
        stopRunning();
        sRunning = new StandInServer();
        String port = String.valueOf(sRunning.mServer.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sRunning.mTunnels.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        return sRunning;
    }

    /** Stops the server; the proxy setting stays, so requests fail as with no network. */
    public static synchronized void stopRunning() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mSecureServer.stop(0);
            try {
                sRunning.mTunnels.close();
            } catch (IOException e) {
                // already closed
            }
            sRunning = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        Received r = new Received(host, uri.getPath(), parseQuery(uri.getRawQuery()), headers,
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), exchange instanceof HttpsExchange);
        requests.add(r);
        try {
            answer(exchange, r);
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange, Received r) throws IOException, JSONException {
        String path = r.path;
        if (path.endsWith("/versions/check")) {
            // action|||tip|||url|||date|||versionName|||description|||versionCode: action 2 (update
            // asked) for a newer offered version, else 3 (normal) with the client's own version.
            String vc = r.query.get("vc");
            int clientVersion = vc == null ? 0 : Integer.parseInt(vc.trim());
            boolean newer = offeredVersionCode > clientVersion;
            String name = newer ? offeredVersionName : r.query.get("v");
            String content = (newer ? "2|||A new version is ready.|||https://play.google.com/store/apps/details?id=com.lanvanix.alock"
                    : "3|||You have the latest version.|||") + "||||||" + name + "|||Version " + name
                    + "|||" + (newer ? offeredVersionCode : clientVersion);
            sendText(exchange, content);
        } else if (path.endsWith("/sendVerifyCodeEmail")) {
            // Mails the code to the address the body names; without both it refuses (400).
            JSONObject body = new JSONObject(r.body);
            boolean ok = body.optString("email").contains("@") && !body.optString("verifyCode").isEmpty();
            if (ok) mails.add(new Mail(body.getString("email"), body.getString("verifyCode")));
            sendText(exchange, new JSONObject().put("response_code", ok ? 200 : 400).toString());
        } else if (path.endsWith("/feedback")) {
            // Keeps feedback whose body holds a text (exceptionLocation); else refuses (400).
            boolean ok = !new JSONObject(r.body).optString("exceptionLocation").trim().isEmpty();
            if (ok) feedback.add(r);
            sendText(exchange, new JSONObject().put("response_code", ok ? 200 : 400).toString());
        } else if (path.endsWith("/uploadStat")) {
            statistics.add(new JSONObject(r.body));
            sendText(exchange, new JSONObject().put("response_code", 200).toString());
        } else if (path.endsWith("/upload41Stat")) {
            // Protocol 41 comes as the record's text itself; its protocol is in the log_id header.
            statistics.add(new JSONObject().put("vlog", r.body).put("protocolId", Integer.parseInt(r.headers.get("log_id"))));
            sendText(exchange, new JSONObject().put("response_code", 200).toString());
        } else if (path.endsWith("/configurations")) {
            String one = r.query.get("config_name");
            JSONObject json = new JSONObject();
            if (one != null) {
                if (configs.containsKey(one)) json.put("value", configs.get(one));
            } else if (r.query.get("config_names") != null) {
                for (String name : r.query.get("config_names").split(",")) {
                    if (configs.containsKey(name)) json.put(name, configs.get(name));
                }
            }
            sendText(exchange, json.toString());
        } else if (path.endsWith("/microtss/store/module")) {
            sendText(exchange, storeModule(r).toString());
        } else if (path.endsWith("/microtss/red/new")) {
            sendText(exchange, newThemes(r).toString());
        } else if (path.contains("/microtss/store/preview/") || path.contains("/microtss/store/file/")) {
            // An item's preview or file, by its index; a sized-image request gets the original.
            int index = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            StoreItem item = index < store.size() ? store.get(index) : null;
            boolean file = path.contains("/file/");
            if (item == null) {
                send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (file) item.downloads++;
            send(exchange, 200, "application/octet-stream", file ? item.file : item.preview);
        } else if (files.containsKey(path)) {
            send(exchange, 200, "application/octet-stream", files.get(path));
        } else {
            send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The store module the request asks for: moduleId 0 is the root tab module (layout 1, dataType 1)
     * whose children are one module per kind the store holds (themes: moduleId 3, list layout 9;
     * wallpapers: moduleId 4, grid layout 6, dataType 2), child=1 adding them, child=0 only the
     * module itself; a kind module carries page pageId of its items.
     */
    private JSONObject storeModule(Received r) throws JSONException {
        int moduleId = Integer.parseInt(r.query.get("moduleId"));
        int pageId = Integer.parseInt(r.query.get("pageId"));
        boolean withChildren = "1".equals(r.query.get("child"));
        List<StoreItem> items;
        synchronized (store) {
            items = new ArrayList<>(store);
        }
        JSONObject module;
        if (moduleId == 0 && "12".equals(r.query.get("cid"))) {
            module = new JSONObject().put("moduleId", 0).put("moduleName", "Store").put("layout", 1)
                    .put("dataType", 1).put("pageId", 1).put("pages", 1);
            if (withChildren) {
                JSONArray children = new JSONArray();
                for (int kind : new int[] {StoreItem.THEME, StoreItem.WALLPAPER}) {
                    for (StoreItem item : items) {
                        if (item.kind == kind) {
                            children.put(kindModule(r, items, kind, 1, children.length() == 0));
                            break;
                        }
                    }
                }
                module.put("childModules", children);
            }
        } else if (moduleId == StoreItem.THEME || moduleId == StoreItem.WALLPAPER) {
            module = kindModule(r, items, moduleId, pageId, false);
        } else {
            return new JSONObject().put("status", "404");
        }
        return new JSONObject().put("status", "200").put("data", module);
    }

    /** The themes added after the request's lastTime: their count, the newest time and its icon. */
    private JSONObject newThemes(Received r) throws JSONException {
        long lastTime = Long.parseLong(r.query.get("lastTime"));
        int count = 0;
        long newest = 0;
        String icon = "";
        synchronized (store) {
            for (int i = 0; i < store.size(); i++) {
                StoreItem item = store.get(i);
                if (item.kind == StoreItem.THEME && item.added > lastTime) {
                    count++;
                    if (item.added >= newest) {
                        newest = item.added;
                        icon = "http://" + r.host + "/microtss/store/preview/" + i;
                    }
                }
            }
        }
        return new JSONObject().put("status", "200").put("createTime", newest)
                .put("data", new JSONObject().put("count", count).put("icon", icon));
    }

    private JSONObject kindModule(Received r, List<StoreItem> items, int kind, int pageId, boolean first)
            throws JSONException {
        String base = "http://" + r.host + "/microtss/store/";
        List<Integer> ofKind = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).kind == kind) ofKind.add(i);
        }
        int pages = (ofKind.size() + storePageSize - 1) / storePageSize;
        JSONArray contents = new JSONArray();
        for (int n = (pageId - 1) * storePageSize; n >= 0 && n < Math.min(ofKind.size(), pageId * storePageSize); n++) {
            int index = ofKind.get(n);
            StoreItem item = items.get(index);
            String preview = base + "preview/" + index;
            contents.put(new JSONObject().put("type", kind).put("banner", preview).put("superScriptUrl", "")
                    .put("contentInfo", new JSONObject().put("mapId", index + 1).put("name", item.name)
                            .put("pkgName", item.pkgName).put("downUrl", base + "file/" + index).put("downType", "1")
                            .put("downloadCount", item.downloads).put("images", preview + "##" + preview)
                            .put("preview", preview).put("resourceType", item.resourceType)));
        }
        return new JSONObject().put("moduleId", kind)
                .put("moduleName", kind == StoreItem.THEME ? "Themes" : "Wallpapers")
                .put("layout", kind == StoreItem.THEME ? 9 : 6).put("dataType", 2).put("firstScreen", first ? 1 : 0)
                .put("pageId", pageId).put("pages", pages).put("contents", contents);
    }

    private static void sendText(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
