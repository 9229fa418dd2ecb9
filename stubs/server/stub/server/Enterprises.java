/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * Enterprises: the businesses (企业) from stubs/server/data/business.json, their members and
 * their org chart, and the two calls that read them: getUserBusinessList gives the
 * caller's businesses as BusinessInfo, getOriginList one business's chart as an OriginInfo tree.
 * In the seed a department is {uoid, zname, ordering, userList}, a person {openid, zname (the job),
 * ordering}; names, icons and ucodes come from the accounts.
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Enterprises {
    /** One business as written in business.json. */
    static final class Business {
        int sid;
        int status = 1;
        String bname = "";
        String logo = "";
        String link = "";
        List<Member> members = new ArrayList<>();
        JsonArray origin = new JsonArray();
    }

    /** A member and what the business gives them. */
    static final class Member {
        String openid = "";
        String isadmin = "0";
        List<String> role = new ArrayList<>();
        int isdefault;
    }

    private final Path file;
    private final Map<Integer, Business> businesses = new TreeMap<>();  // by sid

    Enterprises(Path dataDir) {
        this.file = dataDir.resolve("business.json");
    }

    /** (Re)reads the seed. */
    synchronized void load() {
        businesses.clear();
        try {
            JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : seed.getAsJsonArray("businesses")) {
                Business b = Json.GSON.fromJson(e, Business.class);
                businesses.put(b.sid, b);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    synchronized Business business(int sid) {
        return businesses.get(sid);
    }

    synchronized Member member(Business b, String openid) {
        for (Member m : b.members) {
            if (m.openid.equals(openid)) {
                return m;
            }
        }
        return null;
    }

    /** Whether a and b are members of one business. */
    synchronized boolean colleagues(String a, String b) {
        for (Business x : businesses.values()) {
            if (member(x, a) != null && member(x, b) != null) {
                return true;
            }
        }
        return false;
    }

    /** BusinessInfo JSON of every business the user belongs to. */
    synchronized JsonArray businessList(String openid) {
        JsonArray list = new JsonArray();
        for (Business b : businesses.values()) {
            Member m = member(b, openid);
            if (m == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("sid", b.sid);
            o.addProperty("status", b.status);
            o.addProperty("bname", b.bname);
            o.addProperty("logo", b.logo);
            o.addProperty("isadmin", m.isadmin);
            o.addProperty("isdefault", m.isdefault);
            o.add("role", Json.GSON.toJsonTree(m.role));
            o.addProperty("link", b.link);
            o.addProperty("isjoin", "1");
            o.addProperty("newmsgnum", 0);
            list.add(o);
        }
        return list;
    }

    /** The chart as OriginInfo nodes: top departments have fuoid and puoid -1. */
    synchronized JsonArray originTree(Business b, Store store) {
        return nodes(b.origin, b.sid, -1, store);
    }

    private static JsonArray nodes(JsonArray seed, int sid, int parent, Store store) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("fuoid", parent);
            o.addProperty("puoid", parent);
            o.addProperty("sid", sid);
            o.addProperty("zname", Chats.string(s, "zname"));
            o.addProperty("ordering", s.has("ordering") ? s.get("ordering").getAsInt() : 0);
            if (s.has("uoid")) {  // a department
                int uoid = s.get("uoid").getAsInt();
                o.addProperty("uoid", uoid);
                o.addProperty("nickname", "");
                o.addProperty("iconurl", "");
                o.addProperty("status", 0);
                o.addProperty("ucode", 0);
                o.addProperty("openid", "");
                o.add("userList", nodes(s.has("userList") ? s.getAsJsonArray("userList") : new JsonArray(), sid, uoid, store));
            } else {
                Store.Account a = store.byOpenid(Chats.string(s, "openid"));
                if (a == null) {
                    continue;
                }
                o.addProperty("uoid", 0);
                o.addProperty("nickname", Store.nz(a.nickname));
                o.addProperty("iconurl", Store.nz(a.iconurl));
                o.addProperty("status", 1);
                o.addProperty("ucode", a.ucode);
                o.addProperty("openid", a.openid);
            }
            out.add(o);
        }
        return out;
    }

    static void register(StubServer server) {
        Store store = server.store();
        Enterprises enterprises = server.enterprises();

        server.handle("bussiness.Bussiness.getUserBusinessList", p ->
                Json.ok(enterprises.businessList(StubServer.user(store, p, "openid").openid)));

        server.handle("bussiness.Bussiness.getOriginList", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Business b = enterprises.business(StubServer.needInt(p, "sid"));
            if (b == null) {
                return Json.fail("企业不存在");
            }
            if (enterprises.member(b, me.openid) == null) {
                return Json.fail("你不是该企业的成员");
            }
            return Json.ok(enterprises.originTree(b, store));
        });
    }
}
