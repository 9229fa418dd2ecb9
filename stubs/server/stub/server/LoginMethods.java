/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * LoginMethods: password login, token refresh and the own profile, as the client's
 * LoginModel calls them (see stubs notes: server.md 2.1).
 */
package stub.server;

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
