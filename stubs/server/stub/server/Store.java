/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * Store: the server's state. Accounts are seeded from stubs/server/data/accounts.json and then
 * changed in memory only; load() reads the seed again and forgets every token. All methods are
 * synchronized because the HTTP server answers on several threads.
 */
package stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
    /** Seconds a user_token lives (TokenInfo.expires_in). */
    static final long DEFAULT_EXPIRES_IN = 7200;
    /** Seconds a refresh_token lives: the client stops trying to refresh after 10 days. */
    static final long REFRESH_LIFETIME = 864000;

    /** One account as written in accounts.json. */
    static final class Account {
        String openid = "";
        int ucode;
        String account = "";
        String phone = "";
        String password = "";
        String nickname = "";
        String iconurl = "";
        int sex;
        int age;
        String signature = "";
        int authStatus;
    }

    /** One login: the token pair handed out together, and when. */
    static final class Session {
        final String openid;
        final String userToken;
        final String refreshToken;
        final long issuedAtMillis;
        final long expiresIn;  // seconds

        Session(String openid, String userToken, String refreshToken, long issuedAtMillis, long expiresIn) {
            this.openid = openid;
            this.userToken = userToken;
            this.refreshToken = refreshToken;
            this.issuedAtMillis = issuedAtMillis;
            this.expiresIn = expiresIn;
        }
    }

    private static final class Seed {
        List<Account> accounts = new ArrayList<>();
    }

    private final Path accountsFile;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();          // by openid
    private final Map<String, Session> byUserToken = new HashMap<>();
    private final Map<String, Session> byRefreshToken = new HashMap<>();
    private long expiresIn = DEFAULT_EXPIRES_IN;

    Store(Path accountsFile) {
        this.accountsFile = accountsFile;
    }

    /** (Re)reads the seed accounts and drops every token. */
    synchronized void load() {
        Seed seed;
        try {
            seed = Json.GSON.fromJson(new String(Files.readAllBytes(accountsFile), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + accountsFile, e);
        }
        accounts.clear();
        for (Account a : seed.accounts) {
            accounts.put(a.openid, a);
        }
        byUserToken.clear();
        byRefreshToken.clear();
        expiresIn = DEFAULT_EXPIRES_IN;
    }

    synchronized void setExpiresIn(long seconds) {
        expiresIn = seconds;
    }

    /** Whether more than {@code seconds} have passed since the session was issued. */
    private static boolean older(Session s, long seconds) {
        return System.currentTimeMillis() >= s.issuedAtMillis + seconds * 1000;
    }

    // ---- accounts ----

    /** The account whose phone, account name or ucode equals {@code user}, or null. */
    synchronized Account findLogin(String user) {
        for (Account a : accounts.values()) {
            if (user.equals(a.phone) || user.equals(a.account) || user.equals(String.valueOf(a.ucode))) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byOpenid(String openid) {
        return accounts.get(openid);
    }

    /** UserInfo JSON (keys as the client's entity/UserInfo.kt reads them). */
    static JsonObject userInfo(Account a, boolean isFriend) {
        JsonObject o = new JsonObject();
        o.addProperty("openid", a.openid);
        o.addProperty("iconurl", nz(a.iconurl));
        o.addProperty("nickname", nz(a.nickname));
        o.addProperty("phone", nz(a.phone));
        o.addProperty("sex", a.sex);
        o.addProperty("age", a.age);
        o.addProperty("signature", nz(a.signature));
        o.addProperty("authStatus", a.authStatus);
        o.addProperty("ucode", a.ucode);
        o.addProperty("is_friend", isFriend ? 1 : 0);
        return o;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---- tokens ----

    /** Issues a fresh token pair for the account; earlier pairs of other logins stay valid. */
    synchronized Session issue(String openid) {
        Session s = new Session(openid, newToken(), newToken(), System.currentTimeMillis(), expiresIn);
        byUserToken.put(s.userToken, s);
        byRefreshToken.put(s.refreshToken, s);
        return s;
    }

    /** The session of a live user_token, or null when unknown or expired. */
    synchronized Session session(String userToken) {
        Session s = byUserToken.get(userToken);
        if (s != null && older(s, s.expiresIn)) {
            byUserToken.remove(userToken);
            return null;
        }
        return s;
    }

    /** Swaps a live refresh_token for a new pair (the old pair stops working), or null. */
    synchronized Session refresh(String refreshToken) {
        Session old = byRefreshToken.remove(refreshToken);
        if (old == null) {
            return null;
        }
        byUserToken.remove(old.userToken);
        if (older(old, REFRESH_LIFETIME) || !accounts.containsKey(old.openid)) {
            return null;
        }
        return issue(old.openid);
    }

    /** TokenInfo JSON. */
    static JsonObject tokenInfo(Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("user_token", s.userToken);
        o.addProperty("refresh_token", s.refreshToken);
        o.addProperty("refresh_time", s.issuedAtMillis / 1000);
        o.addProperty("expires_in", s.expiresIn);
        return o;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
