/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * QrcodeMethods: logging in on a PC by scanning its QR code. The PC side asks for
 * a code (user.Qrcode.getQrcode) and shows "qcc://qrcodeLogin?data=<qrcode>"; the app scans it
 * (qrcodeLogin, which answers the qlid) and then confirms (qrcodeSuccess) or cancels (qrcodeCancle).
 * Until then the PC's login stays pending; the PC polls user.Qrcode.getQrcodeState for the outcome
 * (state 0 shown, 1 scanned, 2 logged in with its own token pair, 3 cancelled). A code lives
 * LIFETIME seconds and is used once.
 */
package stub.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class QrcodeMethods {
    static final long LIFETIME = 120;

    private static final class Pending {
        final String qrcode;
        final long createdMillis = System.currentTimeMillis();
        String qlid = "";
        String openid = "";
        int state;
        Store.Session session;

        Pending(String qrcode) {
            this.qrcode = qrcode;
        }

        boolean expired() {
            return state < 2 && System.currentTimeMillis() - createdMillis > LIFETIME * 1000;
        }
    }

    private final Map<String, Pending> byQrcode = new HashMap<>();
    private final Map<String, Pending> byQlid = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private QrcodeMethods() {}

    static void register(StubServer server) {
        QrcodeMethods q = new QrcodeMethods();
        Store store = server.store();

        // The PC side: a new code to show, and the state of one.
        server.handle("user.Qrcode.getQrcode", p -> {
            synchronized (q) {
                Pending code = new Pending(q.token());
                q.byQrcode.put(code.qrcode, code);
                JsonObject data = new JsonObject();
                data.addProperty("qrcode", code.qrcode);
                data.addProperty("content", "qcc://qrcodeLogin?data=" + code.qrcode);
                data.addProperty("expires_in", LIFETIME);
                return Json.ok(data);
            }
        });
        server.handle("user.Qrcode.getQrcodeState", p -> {
            synchronized (q) {
                Pending code = q.live(q.byQrcode.get(StubServer.need(p, "qrcode")));
                JsonObject data = new JsonObject();
                data.addProperty("state", code.state);
                if (code.session != null) {
                    data.addProperty("openid", code.openid);
                    data.add("token", Store.tokenInfo(code.session));
                }
                return Json.ok(data);
            }
        });

        // The app: scanning binds the code to the user and answers the qlid to confirm with.
        server.handle("user.Qrcode.qrcodeLogin", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            synchronized (q) {
                Pending code = q.live(q.byQrcode.get(StubServer.need(p, "qrcode")));
                if (code.state != 0) {
                    return Json.fail("二维码已被扫描，请刷新后重试");
                }
                code.state = 1;
                code.openid = me.openid;
                code.qlid = q.token();
                q.byQlid.put(code.qlid, code);
                JsonObject data = new JsonObject();
                data.addProperty("qlid", code.qlid);
                return Json.ok("扫描成功", data);
            }
        });
        server.handle("user.Qrcode.qrcodeSuccess", p -> {
            synchronized (q) {
                Pending code = q.scanned(StubServer.need(p, "qlid"));
                code.state = 2;
                code.session = store.issue(code.openid);
                return Json.ok("登录成功", code.qlid);
            }
        });
        server.handle("user.Qrcode.qrcodeCancle", p -> {
            synchronized (q) {
                Pending code = q.scanned(StubServer.need(p, "qlid"));
                code.state = 3;
                return Json.ok("已取消登录", code.qlid);
            }
        });
    }

    /** The code if it is known and not expired; otherwise the failure the app shows. */
    private Pending live(Pending code) {
        if (code == null) {
            throw new Json.Failure("二维码不存在");
        }
        if (code.expired()) {
            throw new Json.Failure("二维码已过期，请刷新后重试");
        }
        return code;
    }

    /** The scanned code of a qlid that waits for the user's answer. */
    private Pending scanned(String qlid) {
        Pending code = live(byQlid.get(qlid));
        if (code.state != 1) {
            throw new Json.Failure("该登录已处理");
        }
        return code;
    }

    private String token() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
