/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * NewsMethods: the news columns and pages of items the client's NewsModel reads,
 * newest first, and the article page the app opens in its WebView, GET /news/<newsid>. Seeded from
 * stubs/server/data/news.json; page views count in read_no until the next reset.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class NewsMethods {
    /** Items per page of news.News.getList. */
    static final int PAGE = 10;

    private static final class Item {
        int newsid;
        int typeid;
        String title = "";
        String desc = "";
        String author = "轻餐饮";
        boolean carousel;
        String body = "";
        int read_no;
    }

    private static final class Seed {
        List<JsonObject> types = new ArrayList<>();
        List<Item> news = new ArrayList<>();
    }

    private final Path file;
    private Seed seed;

    private NewsMethods(Path file) {
        this.file = file;
    }

    static void register(StubServer server) {
        NewsMethods news = new NewsMethods(server.root().resolve("stubs/server/data/news.json"));
        news.load();
        server.onReset(news::load);
        server.handle("news.Type.getAllType", p -> Json.ok(news.types()));
        // startid: the newsid of the last item the client has; the page holds the older ones.
        server.handle("news.News.getList", p -> {
            StubServer.user(server.store(), p, "openid");
            int start = p.containsKey("startid") ? StubServer.needInt(p, "startid") : -1;
            return Json.ok(news.list(StubServer.needInt(p, "typeid"), start));
        });
        server.context("/news/", news::page);
    }

    private synchronized void load() {
        try {
            seed = Json.GSON.fromJson(Files.readString(file), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        seed.types.sort(Comparator.comparingInt(t -> t.get("ordering").getAsInt()));
        seed.news.sort(Comparator.comparingInt((Item n) -> n.newsid).reversed());
    }

    private synchronized JsonArray types() {
        JsonArray a = new JsonArray();
        seed.types.forEach(a::add);
        return a;
    }

    /** The carousel (first page only) and the page of items after start (-1: from the newest). */
    private synchronized JsonObject list(int typeid, int start) {
        if (seed.types.stream().noneMatch(t -> t.get("typeid").getAsInt() == typeid)) {
            throw new Json.Failure("栏目不存在");
        }
        JsonArray carousel = new JsonArray();
        JsonArray list = new JsonArray();
        for (Item n : seed.news) {
            if (n.typeid != typeid) {
                continue;
            }
            if (start == -1 && n.carousel) {
                carousel.add(info(n));
            }
            if ((start == -1 || n.newsid < start) && list.size() < PAGE) {
                list.add(info(n));
            }
        }
        JsonObject data = new JsonObject();
        if (start == -1) {
            data.add("carousel", carousel);
        }
        data.add("list", list);
        return data;
    }

    private static JsonObject info(Item n) {
        JsonObject o = new JsonObject();
        o.addProperty("newsid", n.newsid);
        o.addProperty("title", n.title);
        o.addProperty("desc", n.desc);
        o.addProperty("author", n.author);
        o.addProperty("read_no", n.read_no);
        return o;
    }

    private void page(HttpExchange ex) throws IOException {
        Item item = null;
        String id = ex.getRequestURI().getPath().substring("/news/".length());
        synchronized (this) {
            for (Item n : seed.news) {
                if (String.valueOf(n.newsid).equals(id)) {
                    item = n;
                    n.read_no++;
                }
            }
        }
        String title = item == null ? "新闻不存在" : item.title;
        String html = item == null ? "<h1>新闻不存在</h1>"
                : "<h1>" + Pages.esc(item.title) + "</h1><p>" + Pages.esc(item.author) + "</p><p>" + Pages.esc(item.body) + "</p>";
        Pages.html(ex, item == null ? 404 : 200, title, html, "");
    }
}
