/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * StubServer: the HTTP side. The client posts every business call as a form to one endpoint,
 * POST /api/, naming the call in the field "method" and signing the fields (IModel.requestSign):
 *   sign = lowercase hex MD5 (UTF-8) of "k1=v1&k2=v2&..." over all fields sorted by key, with the
 *   app's secret added in its sorted place and sign itself left out.
 * appid and secret are read from the app's own src/main/res/values/settings.xml, so both sides
 * agree. Each method name maps to a Handler; later features add theirs with handle(name, h).
 * The live socket (Sockets) listens on the HTTP port + 1 and starts and stops with it.
 *
 * The project root comes from the system property stub.root (default: the current directory).
 */
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;

public final class StubServer {
    public static final int DEFAULT_PORT = 8866;

    /** Answers one business call; params are the decoded form fields. */
    interface Handler {
        JsonObject handle(Map<String, String> params);
    }

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    private final Path root;
    private final String appid;
    private final String secret;
    private final Store store;
    private final Chats chats;
    private final Contacts contacts = new Contacts();
    private final Enterprises enterprises;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final MineMethods mine;
    /** Method names of the calls received since the last reset, oldest first. */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** Further HTTP contexts (path -> handler) and what reset() also clears, from the method files. */
    private final Map<String, HttpHandler> contexts = new LinkedHashMap<>();
    private final List<Runnable> resets = new ArrayList<>();
    private HttpServer http;
    private Sockets sockets;
    private ExecutorService executor;
    private int port;

    private StubServer(Path root) {
        this.root = root;
        Map<String, String> settings = readSettings(root.resolve("src/main/res/values/settings.xml"));
        this.appid = settings.get("appid");
        this.secret = settings.get("secret");
        if (appid == null || secret == null) {
            throw new IllegalStateException("settings.xml lacks <string name=\"appid\"> or \"secret\"");
        }
        this.store = new Store(root.resolve("stubs/server/data"));
        store.load();
        this.chats = new Chats(store);
        this.enterprises = new Enterprises(root.resolve("stubs/server/data"));
        enterprises.load();
        LoginMethods.register(this);
        LoginMethods.registerSms(this);
        ContactMethods.register(this);
        ChatMethods.register(this);
        FileMethods.register(this);
        Contacts.register(this);
        Enterprises.register(this);
        QrcodeMethods.register(this);
        Workspace.register(this);
        Sockets.register(this);
        GroupMethods.register(this);
        NewsMethods.register(this);
        Pages.register(this);
        ServiceMethods.register(this);
        mine = MineMethods.register(this);
    }

    // ---- public API ----

    /**
     * Loads the data and starts serving on localhost:port, and the socket on localhost:port+1; a
     * second call for the same port returns the running one.
     */
    public static synchronized StubServer start(int port) {
        StubServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        StubServer s = new StubServer(Paths.get(System.getProperty("stub.root", ".")).toAbsolutePath());
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        s.http.createContext("/api", s::serveApi);
        s.contexts.forEach(s.http::createContext);
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.start();
        s.port = s.http.getAddress().getPort();
        s.sockets = new Sockets(s.port + 1);
        try {
            s.sockets.open();
        } catch (IllegalStateException e) {
            s.http.stop(0);
            s.executor.shutdownNow();
            throw e;
        }
        RUNNING.put(s.port, s);
        return s;
    }

    public void stop() {
        synchronized (StubServer.class) {
            sockets.close();
            http.stop(0);
            executor.shutdownNow();
            RUNNING.remove(port);
        }
    }

    /**
     * Back to the seed data: accounts, friendships, groups and businesses reloaded from the files;
     * tokens, messages, conversations, applications, blacklists and socket bindings forgotten
     * (open sockets stay open, unbound).
     */
    public void reset() {
        store.load();
        chats.clear();
        contacts.clear();
        enterprises.load();
        sockets.forgetBindings();
        calls.clear();
        resets.forEach(Runnable::run);
    }

    /** Sends a raw text frame to every socket bound to the user; returns how many got it. */
    public int push(String openid, String json) {
        return sockets.push(openid, json, "frame");
    }

    /** The forced-logout push ("loginout") to every socket of the user, with the reason the client shows. */
    public int kick(String openid, String msg) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "loginout");
        frame.addProperty("msg", msg);
        return sockets.push(openid, Json.GSON.toJson(frame), "loginout");
    }

    public int kick(String openid) {
        return kick(openid, "您的账号已在其他设备登录");
    }

    /** Publishes the held app package as a newer release, until the next reset. */
    public void release(int codenum, String versionName, String remarks) {
        mine.publish(codenum, versionName, remarks);
    }

    /** Closes the user's sockets, as a dropped network would; returns how many. */
    public int drop(String openid) {
        return sockets.drop(openid);
    }

    /** Moves a chat message's send time the given minutes back, as if it had been sent earlier. */
    public void backdate(int msgId, int minutes) {
        Chats.Message m = chats.message(msgId);
        synchronized (chats) {
            m.millis -= minutes * 60_000L;
        }
    }

    /** The number of replies to a ping ({"type":"ping"}) that the user's sockets have sent. */
    public int pongs(String openid) {
        return sockets.pongs(openid);
    }

    /** The number of open sockets bound to the user (socket.Socket.reg done). */
    public int online(String openid) {
        return sockets.count(openid);
    }

    /** The last code texted to the phone, or null. */
    public String lastCode(String phone) {
        return store.lastCode(phone);
    }

    /** The method names received since the last reset. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public int port() {
        return port;
    }

    public String appid() {
        return appid;
    }

    public String secret() {
        return secret;
    }

    /** Lifetime in seconds of user_tokens issued from now on (until the next reset; default 7200). */
    public void setTokenExpiresIn(long seconds) {
        store.setExpiresIn(seconds);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("stand-in server on http://localhost:" + s.port() + "/api/, socket ws://localhost:" + (s.port() + 1) + "/");
        Thread.currentThread().join();
    }

    // ---- for the method files ----

    Store store() {
        return store;
    }

    Path root() {
        return root;
    }

    Chats chats() {
        return chats;
    }

    Contacts contacts() {
        return contacts;
    }

    Enterprises enterprises() {
        return enterprises;
    }

    Sockets sockets() {
        return sockets;
    }

    void handle(String method, Handler handler) {
        handlers.put(method, handler);
    }

    /** The handler registered so far for the method, or null. */
    Handler handler(String method) {
        return handlers.get(method);
    }

    void context(String path, HttpHandler handler) {
        contexts.put(path, handler);
    }

    void onReset(Runnable clear) {
        resets.add(clear);
    }

    /** The named field, or a failure answer "缺少参数 <key>" when it is absent. */
    static String need(Map<String, String> params, String key) {
        String v = params.get(key);
        if (v == null) {
            throw new Json.Failure("缺少参数 " + key);
        }
        return v;
    }

    /** The named field as a whole number, or a failure answer. */
    static int needInt(Map<String, String> params, String key) {
        String v = need(params, key).trim();
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Json.Failure("参数 " + key + " 不是数字");
        }
    }

    /** The user named by the field (an openid), or a failure answer when it is missing or unknown. */
    static Store.Account user(Store store, Map<String, String> params, String key) {
        String openid = params.get(key);
        if (openid == null || openid.isEmpty()) {
            throw new Json.Failure("请先登录");
        }
        Store.Account a = store.byOpenid(openid);
        if (a == null) {
            throw new Json.Failure("用户不存在，请重新登录");
        }
        return a;
    }

    // ---- HTTP ----

    /** The signed form calls, on /api/ and on the contexts that use it (the upload's /Fileupload/). */
    void serveApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String root = ex.getHttpContext().getPath();
            if (!path.equals(root) && !path.equals(root + "/")) {
                send(ex, 404, "not found");
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "POST only");
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String method = form.getOrDefault("method", "");
            calls.add(method);
            JsonObject answer = answer(method, form);
            System.out.println(method + " -> " + answer.get("code").getAsString()
                    + (answer.has("data") ? "" : " " + answer.get("msg").getAsString()));
            send(ex, 200, Json.GSON.toJson(answer));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String method, Map<String, String> form) {
        if (!appid.equals(form.get("appid")) || !signOk(form)) {
            return Json.fail("签名错误");
        }
        Handler h = handlers.get(method);
        if (h == null) {
            return Json.fail("未知方法 " + method);
        }
        try {
            return h.handle(form);
        } catch (Json.Failure f) {
            return Json.fail(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Json.fail("服务器内部错误 " + e);
        }
    }

    private boolean signOk(Map<String, String> form) {
        String sign = form.get("sign");
        if (sign == null) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>(form);
        sorted.remove("sign");
        sorted.put("secret", secret);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5Hex(sb.toString()).equals(sign);
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- settings.xml ----

    /** The <string name="..."> entries of an Android values file, with Android's quoting undone. */
    private static Map<String, String> readSettings(Path file) {
        if (!Files.isRegularFile(file)) {
            throw new IllegalStateException("missing " + file + " (set -Dstub.root to the project root)");
        }
        Map<String, String> out = new HashMap<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(file.toFile()).getElementsByTagName("string");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                out.put(e.getAttribute("name"), androidString(e.getTextContent()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return out;
    }

    private static String androidString(String raw) {
        String s = raw.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
