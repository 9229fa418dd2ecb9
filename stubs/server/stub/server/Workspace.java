/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * Workspace: the businesses' stores, daily figures ("经营日" tiles, subtitle = badge) and function
 * menus (groups with children, newmsgnum = badge), seeded from stubs/server/data/workspace.json,
 * the calls that read them, and the page of their links (/h5/..., Pages.webApp). The back office
 * (on a PC, not in the app) adds stores and sets menu badges; each change is pushed to the
 * business's members as the socket frame the app refreshes on. The businesses and their members
 * are Enterprises'; only members read, only admins change.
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
import java.util.Map;

final class Workspace {
    private final Path file;
    private JsonArray businesses = new JsonArray();

    private Workspace(Path dataDir) {
        this.file = dataDir.resolve("workspace.json");
    }

    /** Back to the seed. */
    synchronized void load() {
        try {
            businesses = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("businesses");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    static void register(StubServer server) {
        Workspace w = new Workspace(server.root().resolve("stubs/server/data"));
        w.load();
        server.onReset(w::load);
        server.context("/h5/", ex -> Pages.webApp(ex, w.nameOf(ex.getRequestURI().getPath())));
        Store store = server.store();
        Enterprises enterprises = server.enterprises();

        server.handle("bussiness.Bussiness.getBusinessStoreList", p -> {
            synchronized (w) {
                JsonObject b = w.business(store, enterprises, p, false);
                JsonArray list = new JsonArray();
                for (JsonElement e : b.getAsJsonArray("stores")) {
                    JsonObject s = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("sid", b.get("sid").getAsInt());
                    o.addProperty("storeid", s.get("storeid").getAsInt());
                    o.addProperty("name", s.get("name").getAsString());
                    o.addProperty("pinyin", text(s, "pinyin"));
                    o.addProperty("picture", text(s, "picture"));
                    o.addProperty("isopen", 1);
                    o.addProperty("link", text(s, "link"));
                    list.add(o);
                }
                return Json.ok(list);
            }
        });

        server.handle("bussiness.Bussiness.getDailyinfo", p -> {
            synchronized (w) {
                return Json.ok(daily(w.business(store, enterprises, p, false)));
            }
        });
        server.handle("bussiness.Bussiness.getStoreDailyinfo", p -> {
            synchronized (w) {
                return Json.ok(daily(storeOf(w.business(store, enterprises, p, false), p)));
            }
        });
        server.handle("bussiness.Bussiness.getBusinessMenu", p -> {
            synchronized (w) {
                return Json.ok(menu(w.business(store, enterprises, p, false)));
            }
        });
        server.handle("bussiness.Bussiness.getBusinessStoreMenu", p -> {
            synchronized (w) {
                return Json.ok(menu(storeOf(w.business(store, enterprises, p, false), p)));
            }
        });

        // The back office: a new store (empty figures and menu) under a business.
        server.handle("bussiness.Admin.addStore", p -> {
            JsonObject s = new JsonObject();
            JsonObject b;
            synchronized (w) {
                b = w.business(store, enterprises, p, true);
                int storeid = 0;
                for (JsonElement e : b.getAsJsonArray("stores")) {
                    storeid = Math.max(storeid, e.getAsJsonObject().get("storeid").getAsInt());
                }
                s.addProperty("storeid", storeid + 1);
                s.addProperty("name", StubServer.need(p, "name"));
                s.add("daily", new JsonArray());
                s.add("menu", new JsonArray());
                b.getAsJsonArray("stores").add(s);
            }
            push(server, enterprises, b, "updateStoreList", 0);
            return Json.ok("门店已添加", s);
        });

        // The back office: the badge of one menu entry of a business (storeid 0) or a store.
        server.handle("bussiness.Admin.setMenuNews", p -> {
            JsonObject b;
            int storeid = StubServer.needInt(p, "storeid");
            synchronized (w) {
                b = w.business(store, enterprises, p, true);
                JsonObject owner = storeid == 0 ? b : storeOf(b, p);
                JsonObject child = null;
                for (JsonElement g : owner.getAsJsonArray("menu")) {
                    for (JsonElement c : g.getAsJsonObject().getAsJsonArray("children")) {
                        if (c.getAsJsonObject().get("agtid").getAsInt() == StubServer.needInt(p, "agtid")) {
                            child = c.getAsJsonObject();
                        }
                    }
                }
                if (child == null) {
                    return Json.fail("功能不存在");
                }
                child.addProperty("newmsgnum", StubServer.needInt(p, "newmsgnum"));
            }
            push(server, enterprises, b, storeid == 0 ? "updateBusinessMenu" : "updateStoreMenu", storeid);
            return Json.ok("已更新", "");
        });
    }

    /** The name of the figure, menu entry or store whose link ends with the path, or "". */
    private synchronized String nameOf(String path) {
        return nameOf(businesses, path);
    }

    private static String nameOf(JsonElement e, String path) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                String name = nameOf(x, path);
                if (!name.isEmpty()) {
                    return name;
                }
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, "link").endsWith(path)) {
                return text(o, o.has("cname") ? "cname" : o.has("title") ? "title" : "name");
            }
            for (Map.Entry<String, JsonElement> x : o.entrySet()) {
                String name = nameOf(x.getValue(), path);
                if (!name.isEmpty()) {
                    return name;
                }
            }
        }
        return "";
    }

    /** The business of the "sid" field, when the caller ("openid") is a member (an admin if asked). */
    private JsonObject business(Store store, Enterprises enterprises, Map<String, String> p, boolean admin) {
        String me = StubServer.user(store, p, "openid").openid;
        int sid = StubServer.needInt(p, "sid");
        Enterprises.Business b = enterprises.business(sid);
        if (b == null) {
            throw new Json.Failure("企业不存在");
        }
        Enterprises.Member m = enterprises.member(b, me);
        if (m == null) {
            throw new Json.Failure("你不是该企业的成员");
        }
        if (admin && !"1".equals(m.isadmin)) {
            throw new Json.Failure("只有企业管理员可以操作");
        }
        for (JsonElement e : businesses) {
            if (e.getAsJsonObject().get("sid").getAsInt() == sid) {
                return e.getAsJsonObject();
            }
        }
        JsonObject none = new JsonObject();  // a business with no stores, figures or menus yet
        none.addProperty("sid", sid);
        none.add("daily", new JsonArray());
        none.add("menu", new JsonArray());
        none.add("stores", new JsonArray());
        businesses.add(none);
        return none;
    }

    /** The store of the "storeid" field in the business. */
    private static JsonObject storeOf(JsonObject b, Map<String, String> p) {
        int storeid = StubServer.needInt(p, "storeid");
        for (JsonElement e : b.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("storeid").getAsInt() == storeid) {
                return e.getAsJsonObject();
            }
        }
        throw new Json.Failure("门店不存在");
    }

    /** DailyInfo list: title, subtitle (the badge), icon, link. */
    private static JsonArray daily(JsonObject owner) {
        JsonArray list = new JsonArray();
        for (JsonElement e : owner.getAsJsonArray("daily")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", d.get("title").getAsString());
            o.addProperty("subtitle", d.has("subtitle") ? d.get("subtitle").getAsInt() : 0);
            o.addProperty("icon", text(d, "icon"));
            o.addProperty("link", text(d, "link"));
            list.add(o);
        }
        return list;
    }

    /** FunctionMenuInfo list: groups with their MenuChildSecond children, in seed order. */
    private static JsonArray menu(JsonObject owner) {
        JsonArray list = new JsonArray();
        for (JsonElement e : owner.getAsJsonArray("menu")) {
            JsonObject g = e.getAsJsonObject();
            int agoid = g.get("agoid").getAsInt();
            JsonArray children = new JsonArray();
            int ordering = 0;
            for (JsonElement c : g.getAsJsonArray("children")) {
                JsonObject m = c.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("agtid", m.get("agtid").getAsInt());
                o.addProperty("agoid", agoid);
                o.addProperty("cname", m.get("cname").getAsString());
                o.addProperty("icon", text(m, "icon"));
                o.addProperty("link", text(m, "link"));
                o.addProperty("status", 1);
                o.addProperty("newmsgnum", m.has("newmsgnum") ? m.get("newmsgnum").getAsInt() : 0);
                o.addProperty("ordering", ++ordering);
                children.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("agoid", agoid);
            o.addProperty("cname", g.get("cname").getAsString());
            o.addProperty("icon", text(g, "icon"));
            o.addProperty("status", 1);
            o.add("children", children);
            list.add(o);
        }
        return list;
    }

    /** The frame {type, data: {sid[, storeid]}} to every member of the business. */
    private static void push(StubServer server, Enterprises enterprises, JsonObject b, String type, int storeid) {
        JsonObject data = new JsonObject();
        data.addProperty("sid", b.get("sid").getAsInt());
        if (storeid != 0) {
            data.addProperty("storeid", storeid);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        for (Enterprises.Member m : enterprises.business(b.get("sid").getAsInt()).members) {
            server.push(m.openid, Json.GSON.toJson(frame));
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
