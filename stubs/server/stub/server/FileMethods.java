/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * FileMethods: the file service, in memory. public.file.uploadFile is posted (signed as on /api/)
 * to /Fileupload/ in the rounds of the client's FileModel: the first call (nowuploadnum 0, no
 * content) gives the file's metadata and is answered with the first byte range to send, status 2
 * and next{uploadnumber, start, stop, percentage}; each later call brings that range Base64-encoded
 * and gets the next range, until the last one gets status 1 and the file key. A range's stop is
 * inclusive except on the last range, where it is the file size (FileModel reads it so). A file
 * whose MD5 (hashvalue) and size are stored already is answered at once ("instant upload").
 * GET /files/<key> serves a stored file with Content-Length, Content-Type and
 * Content-Disposition: attachment;filename=<name> (the name's UTF-8 bytes as they are);
 * <key>_128, the thumbnail form of icons, serves the same file.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class FileMethods {
    /** Bytes asked for per round. */
    static final int CHUNK = 64 * 1024;
    static final long MAX_SIZE = 100L * 1024 * 1024;

    private static final class Stored {
        final String name;
        final String type;
        final String hash;
        final byte[] bytes;

        Stored(String name, String type, String hash, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.hash = hash;
            this.bytes = bytes;
        }
    }

    /** A file being received: its bytes so far and the round expected next. */
    private static final class Upload {
        final byte[] bytes;
        int next = 1;

        Upload(int size) {
            bytes = new byte[size];
        }
    }

    private final Map<String, Stored> files = new HashMap<>();   // by key
    private final Map<String, Upload> uploads = new HashMap<>(); // by hash/size/name

    private FileMethods() {}

    static void register(StubServer server) {
        FileMethods f = new FileMethods();
        server.handle("public.file.uploadFile", f::upload);
        server.context("/Fileupload", server::serveApi);
        server.context("/files", f::serve);
        server.onReset(f::clear);
    }

    private synchronized void clear() {
        files.clear();
        uploads.clear();
    }

    private synchronized JsonObject upload(Map<String, String> p) {
        String name = StubServer.need(p, "filename");
        String hash = StubServer.need(p, "hashvalue").trim().toLowerCase();
        long size;
        try {
            size = Long.parseLong(StubServer.need(p, "filesize").trim());
        } catch (NumberFormatException e) {
            return Json.fail("参数 filesize 不是数字");
        }
        if (size < 0 || size > MAX_SIZE) {
            return Json.fail("文件不能超过100M");
        }
        int round = StubServer.needInt(p, "nowuploadnum");
        String id = hash + "/" + size + "/" + name;
        if (round == 0) {
            for (Map.Entry<String, Stored> e : files.entrySet()) {
                Stored s = e.getValue();
                if (!hash.isEmpty() && s.hash.equals(hash) && s.bytes.length == size) {
                    return done(e.getKey());
                }
            }
            if (size == 0) {
                return done(store(name, p, new byte[0]));
            }
            Upload u = new Upload((int) size);
            uploads.put(id, u);
            return next(u);
        }
        Upload u = uploads.get(id);
        if (u == null || round != u.next) {
            return Json.fail("上传已中断，请重新发送");
        }
        byte[] chunk;
        try {
            chunk = Base64.getMimeDecoder().decode(StubServer.need(p, "filecontent"));
        } catch (IllegalArgumentException e) {
            return Json.fail("文件内容格式错误");
        }
        int start = (round - 1) * CHUNK;
        int length = Math.min(CHUNK, u.bytes.length - start);
        if (chunk.length != length) {
            return Json.fail("文件分片大小不符");
        }
        System.arraycopy(chunk, 0, u.bytes, start, length);
        if (start + length < u.bytes.length) {
            u.next++;
            return next(u);
        }
        uploads.remove(id);
        if (!hash.isEmpty() && !md5(u.bytes).equals(hash)) {
            return Json.fail("文件校验失败，请重新发送");
        }
        return done(store(name, p, u.bytes));
    }

    private String store(String name, Map<String, String> p, byte[] bytes) {
        String key = UUID.randomUUID().toString().replace("-", "");
        String type = p.getOrDefault("type", "");
        files.put(key, new Stored(name, type.isEmpty() ? "application/octet-stream" : type, md5(bytes), bytes));
        return key;
    }

    private static JsonObject next(Upload u) {
        int start = (u.next - 1) * CHUNK;
        int end = start + CHUNK;
        JsonObject next = new JsonObject();
        next.addProperty("uploadnumber", u.next);
        next.addProperty("start", start);
        next.addProperty("stop", end >= u.bytes.length ? u.bytes.length : end - 1);
        next.addProperty("percentage", Math.floor(start * 10000.0 / u.bytes.length) / 100);
        JsonObject o = new JsonObject();
        o.addProperty("filekey", "");
        o.addProperty("status", 2);
        o.add("next", next);
        return Json.ok("继续上传", o);
    }

    private static JsonObject done(String key) {
        JsonObject o = new JsonObject();
        o.addProperty("filekey", key);
        o.addProperty("status", 1);
        return Json.ok("上传成功", o);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String key = ex.getRequestURI().getPath().replaceFirst("^/files/?", "");
            Stored s;
            synchronized (this) {
                s = files.get(key);
                if (s == null && key.endsWith("_128")) {
                    s = files.get(key.substring(0, key.length() - 4));
                }
            }
            if (s == null || !"GET".equals(ex.getRequestMethod())) {
                byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(404, body.length);
                ex.getResponseBody().write(body);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", s.type);
            ex.getResponseHeaders().set("Content-Disposition", "attachment;filename="
                    + new String(s.name.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
            ex.sendResponseHeaders(200, s.bytes.length == 0 ? -1 : s.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(s.bytes);
            }
        } finally {
            ex.close();
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
