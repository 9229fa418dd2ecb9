/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * Sockets: the live socket (the client's ui/other/WebSocketSingle), on the HTTP port + 1. Right
 * after the handshake the server sends {"type":"connect_success","data":"<channel id>"}; the client
 * then fetches a terminal id (openapi.Bin.getTerminalid) and binds the channel to its user
 * (socket.Socket.reg). Pushes are text frames {"type", "data"} sent to every bound channel of a
 * user. The client sends nothing but its reply to a "ping" frame, {"type":"ping"}, which is counted
 * per user; the server needs no ping of its own, since the socket library's own heartbeat keeps
 * the link checked.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class Sockets extends WebSocketServer {
    private final Map<String, WebSocket> channels = new ConcurrentHashMap<>();  // by channel id
    private final Map<String, String> owners = new ConcurrentHashMap<>();       // channel id -> openid
    private final AtomicInteger lastChannel = new AtomicInteger();
    private final Map<String, Integer> pongs = new ConcurrentHashMap<>();       // openid -> ping replies
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    Sockets(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    /** The HTTP methods that bind a socket to its user. */
    static void register(StubServer server) {
        Store store = server.store();

        // clientlocalid = the device's ANDROID_ID; the same device and client type get the same id.
        server.handle("openapi.Bin.getTerminalid", p -> {
            String device = StubServer.need(p, "clientlocalid");
            JsonObject data = new JsonObject();
            data.addProperty("terminalid", StubServer.md5Hex(p.getOrDefault("clinttype", "") + "/" + device).substring(0, 16));
            return Json.ok(data);
        });

        // clientid = the channel id of connect_success.
        server.handle("socket.Socket.reg", p -> {
            Store.Account a = StubServer.user(store, p, "openid");
            if (!server.sockets().bind(StubServer.need(p, "clientid"), a.openid)) {
                return Json.fail("连接已断开，请重新连接");
            }
            return Json.ok("注册成功", "ok");
        });
    }

    /** Starts listening; fails when the port cannot be had. */
    void open() {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("socket server did not start on port " + getPort());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (failure != null) {
            throw new IllegalStateException("cannot listen on port " + getPort(), failure);
        }
    }

    /** Closes every connection and stops listening. */
    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Binds a live channel to the user; false when there is no such channel. */
    boolean bind(String channel, String openid) {
        if (!channels.containsKey(channel)) {
            return false;
        }
        owners.put(channel, openid);
        System.out.println("socket " + channel + " is " + openid);
        return true;
    }

    /** Unbinds every channel (they stay open and get no pushes until registered again). */
    void forgetBindings() {
        owners.clear();
        pongs.clear();
    }

    /** The number of replies to a ping that the user's channels have sent. */
    int pongs(String openid) {
        return pongs.getOrDefault(openid, 0);
    }

    /** The number of open channels bound to the user. */
    int count(String openid) {
        return connectionsOf(openid).size();
    }

    /** Sends {"type", "data"} to every channel of the user. */
    void push(String openid, String type, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        push(openid, Json.GSON.toJson(frame), type);
    }

    /** Sends a raw text frame to every channel of the user; returns how many got it. */
    int push(String openid, String frame, String label) {
        int n = 0;
        for (WebSocket conn : connectionsOf(openid)) {
            try {
                conn.send(frame);
                n++;
            } catch (WebsocketNotConnectedException e) {
                // closed meanwhile
            }
        }
        System.out.println("push " + label + " -> " + openid + " (" + n + ")");
        return n;
    }

    /** Closes the user's channels, as a dropped network would; returns how many. */
    int drop(String openid) {
        List<WebSocket> list = connectionsOf(openid);
        for (WebSocket conn : list) {
            conn.close();
        }
        return list.size();
    }

    private List<WebSocket> connectionsOf(String openid) {
        List<WebSocket> list = new ArrayList<>();
        for (Map.Entry<String, String> e : owners.entrySet()) {
            WebSocket conn = channels.get(e.getKey());
            if (e.getValue().equals(openid) && conn != null && conn.isOpen()) {
                list.add(conn);
            }
        }
        return list;
    }

    // ---- WebSocketServer ----

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String channel = String.valueOf(lastChannel.incrementAndGet());
        conn.setAttachment(channel);
        channels.put(channel, conn);
        System.out.println("socket " + channel + " open");
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "connect_success");
        frame.addProperty("data", channel);
        conn.send(Json.GSON.toJson(frame));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String channel = conn.getAttachment();
        if (channel != null) {
            channels.remove(channel);
            owners.remove(channel);
            System.out.println("socket " + channel + " closed");
        }
    }

    /** The client's only frame is its reply to a ping, {"type":"ping"}; a frame that isn't one is shown. */
    @Override
    public void onMessage(WebSocket conn, String message) {
        String owner = owners.get(conn.<String>getAttachment());
        try {
            // read strictly: a bare word as the value is not JSON
            JsonElement frame = Json.GSON.getAdapter(JsonElement.class).fromJson(message);
            if (owner != null && "ping".equals(frame.getAsJsonObject().get("type").getAsString())) {
                pongs.merge(owner, 1, Integer::sum);
                return;
            }
        } catch (IOException | RuntimeException e) {
            // not JSON
        }
        System.out.println("socket " + conn.getAttachment() + " sent an unknown frame: " + message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        } else {
            System.out.println("socket " + conn.getAttachment() + " error: " + ex);
        }
    }
}
