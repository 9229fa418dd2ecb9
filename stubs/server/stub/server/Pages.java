/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * Pages: the web pages the app opens besides the news. The location picker that
 * WebViewLocationActivity loads, GET /static/autonavimap.html, is no map: it lists the places
 * seeded in stubs/server/data/places.json, and choosing one hands it to the app through
 * XY.setLocalInfo. The web apps of the workspace's links, GET /h5/..., are one plain page (Workspace
 * serves it with the function's name): it greets the user from the bridge's user info and sets the
 * navigation bar's title.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class Pages {
    private Pages() {}

    static void register(StubServer server) {
        Path places = server.root().resolve("stubs/server/data/places.json");
        server.context("/static/autonavimap.html", ex -> picker(ex, places));
    }

    private static void picker(HttpExchange ex, Path file) throws IOException {
        JsonArray places = new JsonParser().parse(Files.readString(file)).getAsJsonArray();
        StringBuilder list = new StringBuilder("<ul>");
        for (int i = 0; i < places.size(); i++) {
            JsonObject p = places.get(i).getAsJsonObject();
            list.append("<li onclick=\"choose(").append(i).append(")\">").append(esc(p.get("name").getAsString()))
                    .append("<br>").append(esc(p.get("address").getAsString())).append("</li>");
        }
        html(ex, 200, "选择位置", list + "</ul>", "var places = " + places + ";\n"
                + "// A tap on a place hands it to the app (XY.setLocalInfo is the app's, added once the page has loaded).\n"
                + "function choose(i) {\n"
                + "    var p = places[i];\n"
                + "    XY.setLocalInfo({latlng: {lat: p.lat, lng: p.lng}, poiaddress: p.address});\n"
                + "}\n");
    }

    /** The page of a web app opened from the workspace; name is its function's name. */
    static void webApp(HttpExchange ex, String name) throws IOException {
        html(ex, 200, "轻餐饮", "", "var functionName = " + Json.GSON.toJson(name) + ";\n"
                + "// The app adds its bridge's methods (androidXY.js) once the page has loaded: start then.\n"
                + "function start() {\n"
                + "    if (typeof XY.getUserInfo !== 'function') {\n"
                + "        setTimeout(start, 50);\n"
                + "        return;\n"
                + "    }\n"
                + "    XY.setNavigationBarTitle({title: functionName});\n"
                + "    XY.getUserInfo({success: function (user) {\n"
                + "        XY.showInfo('你好，' + user.nickname);\n"
                + "    }});\n"
                + "}\n"
                + "if (typeof XY !== 'undefined') {\n"
                + "    start();\n"
                + "}\n");
    }

    /** An HTML page with its title, body and script. */
    static void html(HttpExchange ex, int status, String title, String body, String script) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + (script.isEmpty() ? "" : "<script>\n" + script + "</script>") + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
