/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * MineMethods: the own profile edits of the client's UserModel.setUserInfo, and the app update
 * check with its package, GET /download/<name>. The release is read from
 * stubs/server/data/release.json, its package is the file named there beside it; StubServer.release
 * publishes a newer version of that package until the next reset.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

final class MineMethods {
    private static final class Release {
        int codenum;
        String code = "";
        String remarks = "";
        String file = "";
    }

    private final StubServer server;
    private final Path dir;
    private Release release;

    private MineMethods(StubServer server) {
        this.server = server;
        this.dir = server.root().resolve("stubs/server/data");
    }

    static MineMethods register(StubServer server) {
        Store store = server.store();
        MineMethods mine = new MineMethods(server);
        mine.load();
        server.onReset(mine::load);

        // Only the fields sent change; sex 1 man, 2 woman; age 0 to 100.
        server.handle("message.Friend.setUserInfo", p -> {
            Store.Account a = StubServer.user(store, p, "openid");
            if (p.containsKey("nickname") && p.get("nickname").trim().isEmpty()) {
                return Json.fail("昵称不能为空");
            }
            int sex = p.containsKey("sex") ? StubServer.needInt(p, "sex") : a.sex;
            int age = p.containsKey("age") ? StubServer.needInt(p, "age") : a.age;
            if (p.containsKey("sex") && sex != 1 && sex != 2 || p.containsKey("age") && (age < 0 || age > 100)) {
                return Json.fail("性别或年龄不正确");
            }
            synchronized (store) {
                a.iconurl = p.getOrDefault("iconurl", a.iconurl);
                a.nickname = p.getOrDefault("nickname", a.nickname);
                a.signature = p.getOrDefault("signature", a.signature);
                a.sex = sex;
                a.age = age;
            }
            return Json.ok("修改成功", "");
        });

        // codenum: the asking app's version code; only a newer release is offered.
        server.handle("bussiness.Terminalupdate.androidUpdate", p -> mine.update(StubServer.needInt(p, "codenum")));
        server.context("/download/", mine::download);
        return mine;
    }

    private synchronized void load() {
        try {
            release = Json.GSON.fromJson(Files.readString(dir.resolve("release.json")), Release.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read release.json", e);
        }
    }

    synchronized void publish(int codenum, String code, String remarks) {
        Release r = new Release();
        r.codenum = codenum;
        r.code = code;
        r.remarks = remarks;
        r.file = release.file;
        release = r;
    }

    private String name(Release r) {
        return "qingcanyin_" + r.code + ".apk";
    }

    private synchronized JsonObject update(int codenum) {
        if (release.codenum <= codenum) {
            return Json.fail("已是最新版本");
        }
        JsonObject o = new JsonObject();
        o.addProperty("codenum", release.codenum);
        o.addProperty("code", release.code);
        o.addProperty("remarks", release.remarks);
        o.addProperty("filesize", dir.resolve(release.file).toFile().length());
        // The server listens on the loopback address only.
        o.addProperty("downloadurl", "http://localhost:" + server.port() + "/download/" + name(release));
        return Json.ok(o);
    }

    private void download(HttpExchange ex) throws IOException {
        Release r;
        synchronized (this) {
            r = release;
        }
        try {
            if (!ex.getRequestURI().getPath().equals("/download/" + name(r))) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(dir.resolve(r.file));
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.getResponseHeaders().set("Content-Disposition", "attachment;filename=" + name(r));
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }
}
