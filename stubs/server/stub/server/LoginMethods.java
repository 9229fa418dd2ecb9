/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * LoginMethods: password login, token refresh and the own profile, as the client's
 * LoginModel calls them.
 */
package stub.server;

import com.google.gson.JsonObject;
import stub.server.StubServer.Handler;

import java.util.Map;

final class LoginMethods {
    private LoginMethods() {}

    static void register(StubServer server) {
        Store store = server.store();

        // user = phone, account name or ucode; pass = plain password; type = client type.
        server.handle("login.User.login", p -> {
            Store.Account a = store.findLogin(StubServer.need(p, "user"));
            if (a == null || !a.password.equals(StubServer.need(p, "pass"))) {
                return Json.fail("账号或密码错误");
            }
            return Json.ok("登录成功", Store.tokenInfo(store.issue(a.openid)));
        });

        server.handle("user.User.getUserInfo", p -> {
            Store.Account a = accountOf(store, p);
            return Json.ok(Store.userInfo(a, false));
        });

        // Code 8009 makes the client log out to the login screen.
        server.handle("login.User.refreshusertoken", p -> {
            Store.Session s = store.refresh(StubServer.need(p, "refresh_token"));
            if (s == null) {
                return Json.fail("8009", "提交内容不合法，账号已注销，请重新登录账号!");
            }
            return Json.ok(Store.tokenInfo(s));
        });
    }

    /**
     * The SMS methods. The code a real server would text is printed on the console (the stand-in's
     * SMS gateway) and kept with its codekey; StubServer.lastCode gives it to tests.
     */
    static void registerSms(StubServer server) {
        Store store = server.store();

        Handler send = p -> {
            String phone = StubServer.need(p, "phone");
            if (store.byPhone(phone) == null) {
                return Json.fail("该手机号尚未注册");
            }
            String key = store.sendCode(phone);
            System.out.println("SMS to " + phone + ": 验证码 " + store.code(key).code);
            JsonObject data = new JsonObject();
            data.addProperty("codekey", key);
            return Json.ok("验证码已发送", data);
        };
        server.handle("login.User.sendLoginCode", send);
        server.handle("login.User.sendForgetpassCode", send);

        server.handle("login.User.smsLogin", p -> {
            String phone = StubServer.need(p, "phone");
            if (!store.useCode(phone, StubServer.need(p, "keycode"), StubServer.need(p, "verifycode"))) {
                return Json.fail("验证码错误或已过期");
            }
            return Json.ok("登录成功", Store.tokenInfo(store.issue(store.byPhone(phone).openid)));
        });

        server.handle("login.User.verifyForgetpassCode", p -> {
            String phone = StubServer.need(p, "phone");
            if (!store.useCode(phone, StubServer.need(p, "keycode"), StubServer.need(p, "verifycode"))) {
                return Json.fail("验证码错误或已过期");
            }
            JsonObject data = new JsonObject();
            data.addProperty("setpasscode", store.newSetPassCode(phone));
            return Json.ok(data);
        });

        server.handle("login.User.resetPass", p -> {
            String phone = StubServer.need(p, "phone");
            if (!store.useSetPassCode(phone, StubServer.need(p, "setpasscode"))) {
                return Json.fail("请重新验证手机号");
            }
            Store.Account a = store.byPhone(phone);
            a.password = StubServer.need(p, "pass");
            return Json.ok("密码已修改", Store.tokenInfo(store.issue(a.openid)));
        });
    }

    /** The account behind the request's user_token; fails when the token is unknown or expired. */
    static Store.Account accountOf(Store store, Map<String, String> p) {
        Store.Session s = store.session(StubServer.need(p, "user_token"));
        Store.Account a = s == null ? null : store.byOpenid(s.openid);
        if (a == null) {
            throw new Json.Failure("登录已过期，请重新登录");
        }
        return a;
    }
}
