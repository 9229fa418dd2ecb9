/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * Json: the response envelope the client's entity/Response.kt reads, {"code","msg","data"}.
 * code is a string and only "1" means success; a success always carries non-null data, and a
 * failure carries code and msg only. Nulls are never written (the client's Room tables reject
 * them), so build objects without null values.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {}

    /** A success answer; data may be any object Gson can write (a JsonElement is used as is). */
    static JsonObject ok(String msg, Object data) {
        if (data == null) {
            throw new IllegalArgumentException("a successful answer needs non-null data");
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", "1");
        r.addProperty("msg", msg);
        r.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return r;
    }

    static JsonObject ok(Object data) {
        return ok("操作成功", data);
    }

    /** A failure answer: any code other than "1", with the reason the client toasts. */
    static JsonObject fail(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    static JsonObject fail(String msg) {
        return fail("0", msg);
    }

    /** Thrown by handlers to answer a failure without building it at each call site. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }

        Failure(String msg) {
            this("0", msg);
        }
    }
}
