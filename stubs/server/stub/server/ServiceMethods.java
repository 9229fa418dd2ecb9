/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * ServiceMethods: service accounts (服务号), seeded from stubs/server/data/services.json: each
 * account's config under the keys the client's ServiceInfo reads (header, topmenu, toolbar with
 * its sub-menus, topadv notices), its subscribers and the messages it sent them. Each subscriber
 * has a service row in the conversation list (Chats.serviceRow), its messages unread and the last
 * one as the row text; the rows come back after every reset.
 *   message.Message.getServiceAccountConfig  sacode -> ServiceInfo
 *   message.Message.getServiceSendMsgList     sacode, msgid, order, openid (a subscriber) -> [MessageInfo]:
 *     order "desc": the page before msgid (the newest when 0), newest first; otherwise the page
 *     after msgid (from the first when 0), oldest first.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServiceMethods {
    static final int PAGE_SIZE = 20;

    private static final class Service {
        final JsonObject config;
        final List<String> subscribers = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();  // MessageInfo, oldest first

        Service(JsonObject config) {
            this.config = config;
        }
    }

    private final Map<Integer, Service> services = new LinkedHashMap<>();  // by sacode

    private ServiceMethods(Path file) {
        JsonArray seed;
        try {
            seed = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("services");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        int msgId = 0;
        for (JsonElement e : seed) {
            JsonObject config = e.getAsJsonObject().deepCopy();
            Service s = new Service(config);
            for (JsonElement openid : config.remove("subscribers").getAsJsonArray()) {
                s.subscribers.add(openid.getAsString());
            }
            for (JsonElement m : config.remove("messages").getAsJsonArray()) {
                JsonObject seeded = m.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("msgId", ++msgId);
                o.addProperty("readCount", 0);
                o.addProperty("groupCode", 0);
                o.addProperty("serviceCode", config.get("sacode").getAsInt());
                o.add("type", seeded.get("type"));
                o.add("data", seeded.get("data"));
                o.add("time", seeded.get("time"));
                o.addProperty("isRead", 0);
                o.addProperty("isAllRead", 0);
                s.messages.add(o);
            }
            services.put(config.get("sacode").getAsInt(), s);
        }
    }

    static void register(StubServer server) {
        ServiceMethods m = new ServiceMethods(server.root().resolve("stubs/server/data/services.json"));
        Store store = server.store();
        m.rows(server.chats());
        server.onReset(() -> m.rows(server.chats()));

        server.handle("message.Message.getServiceAccountConfig", p -> Json.ok(m.service(p).config));

        server.handle("message.Message.getServiceSendMsgList", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Service s = m.service(p);
            if (!s.subscribers.contains(me.openid)) {
                return Json.fail("你没有关注该服务号");
            }
            String v = p.getOrDefault("msgid", "").trim();
            int cursor = v.isEmpty() ? 0 : StubServer.needInt(p, "msgid");
            boolean desc = "desc".equals(p.get("order"));
            JsonArray page = new JsonArray();
            for (int i = 0; i < s.messages.size() && page.size() < PAGE_SIZE; i++) {
                JsonObject msg = s.messages.get(desc ? s.messages.size() - 1 - i : i);
                int id = msg.get("msgId").getAsInt();
                if (cursor == 0 || (desc ? id < cursor : id > cursor)) {
                    page.add(msg);
                }
            }
            return Json.ok(page);
        });
    }

    /** The account named by "sacode", or a failure answer. */
    private Service service(Map<String, String> p) {
        Service s = services.get(StubServer.needInt(p, "sacode"));
        if (s == null) {
            throw new Json.Failure("服务号不存在");
        }
        return s;
    }

    /** A service row for each subscriber: its messages unread, the last as the row text. */
    private void rows(Chats chats) {
        for (Service s : services.values()) {
            int sacode = s.config.get("sacode").getAsInt();
            for (String openid : s.subscribers) {
                for (JsonObject msg : s.messages) {
                    chats.serviceRow(openid, sacode, Chats.summary(msg.get("type").getAsString(), msg.getAsJsonObject("data")), null);
                }
            }
        }
    }
}
