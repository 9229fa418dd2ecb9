/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * Store: the server's state. Accounts are seeded from stubs/server/data/accounts.json, friendships
 * and groups from stubs/server/data/social.json, and then changed in memory only; load() reads the
 * seed again and forgets every token. Chat messages and conversation rows are in Chats. All
 * methods are synchronized because the HTTP server answers on several threads.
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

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

    /** A code texted to a phone, kept under its codekey. */
    static final class SmsCode {
        final String phone;
        final String code;
        final long sentAtMillis;

        SmsCode(String phone, String code, long sentAtMillis) {
            this.phone = phone;
            this.code = code;
            this.sentAtMillis = sentAtMillis;
        }
    }

    /** Seconds a texted code stays valid. */
    static final long CODE_LIFETIME = 300;

    /** A group, with the settings under GroupInfo's keys and its members in joining order. */
    static final class Group {
        int groupcode;
        String groupname = "";
        String groupicon = "";
        String groupdesc = "";
        String createuid = "";  // the owner's openid
        String ctime = "";
        int groupplustype = 2;    // 1 invite only, 2 invite or apply
        int groupinvitetype = 2;  // 1 owner only invites, 2 any member invites
        int groupautotype = 1;    // 1 owner approves, 2 joins at once
        transient Map<String, Member> members = new LinkedHashMap<>();  // by openid
    }

    /** One member of a group, with the member's own settings for it. */
    static final class Member {
        String openid = "";
        String groupnickname = "";
        String ctime = "";
        int istop;
        int messagemodel = 1;  // 1 notify, 2 mute
    }

    /** A group application (type 5, to the owner) or invitation (type 4, to the invitee); NewFriendsInfo keys. */
    static final class GroupApply {
        int id;
        int type;
        String openid = "";       // who decides: the owner (5) or the invitee (4)
        String applyopenid = "";  // the applicant (5) or the inviter (4)
        int applygroupcode;
        String remarks = "";
        int status = 1;           // 1 pending, 2 accepted, 3 refused
        String ctime = "";
    }

    /** Group application ids start here, apart from friend applications, as both share the client's ApplyInfo table. */
    static final int GROUP_APPLY_BASE = 900000;

    private static final class Seed {
        List<Account> accounts = new ArrayList<>();
    }

    /** The members list of a group in social.json (the rest of the entry is read as a Group). */
    private static final class SeedMembers {
        List<Member> members = new ArrayList<>();
    }

    private final Path accountsFile;
    private final Path socialFile;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();          // by openid
    private final Map<String, Session> byUserToken = new HashMap<>();
    private final Map<String, Session> byRefreshToken = new HashMap<>();
    private long expiresIn = DEFAULT_EXPIRES_IN;
    private final Map<String, SmsCode> codes = new HashMap<>();             // by codekey
    private final Map<String, String> setPassCodes = new HashMap<>();       // setpasscode -> phone
    private final Map<String, Set<String>> friends = new HashMap<>();       // openid -> friends' openids
    private final Map<Integer, Group> groups = new TreeMap<>();             // by groupcode
    final Map<Integer, GroupApply> groupApplies = new LinkedHashMap<>();    // by id

    /** dataDir: stubs/server/data, with accounts.json and social.json. */
    Store(Path dataDir) {
        this.accountsFile = dataDir.resolve("accounts.json");
        this.socialFile = dataDir.resolve("social.json");
    }

    /** (Re)reads the seed accounts, friendships and groups, and drops every token. */
    synchronized void load() {
        Seed seed = Json.GSON.fromJson(read(accountsFile), Seed.class);
        accounts.clear();
        for (Account a : seed.accounts) {
            accounts.put(a.openid, a);
        }
        JsonObject social = new JsonParser().parse(read(socialFile)).getAsJsonObject();
        friends.clear();
        for (JsonElement pair : social.getAsJsonArray("friends")) {
            befriend(pair.getAsJsonArray().get(0).getAsString(), pair.getAsJsonArray().get(1).getAsString());
        }
        groups.clear();
        for (JsonElement e : social.getAsJsonArray("groups")) {
            Group g = Json.GSON.fromJson(e, Group.class);
            g.members = new LinkedHashMap<>();
            for (Member m : Json.GSON.fromJson(e, SeedMembers.class).members) {
                g.members.put(m.openid, m);
            }
            groups.put(g.groupcode, g);
        }
        groupApplies.clear();
        byUserToken.clear();
        byRefreshToken.clear();
        codes.clear();
        setPassCodes.clear();
        expiresIn = DEFAULT_EXPIRES_IN;
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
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

    static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---- friends ----

    synchronized boolean areFriends(String a, String b) {
        Set<String> f = friends.get(a);
        return f != null && f.contains(b);
    }

    /** Makes a and b friends of each other. */
    synchronized void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    /** Ends the friendship; false when a and b were not friends. */
    synchronized boolean unfriend(String a, String b) {
        if (!areFriends(a, b)) {
            return false;
        }
        friends.get(a).remove(b);
        friends.get(b).remove(a);
        return true;
    }

    /** The user's friends' openids, in the order they became friends. */
    synchronized List<String> friendsOf(String openid) {
        return new ArrayList<>(friends.getOrDefault(openid, new LinkedHashSet<>()));
    }

    /** UserInfo of the account as the viewer sees it (is_friend relative to the viewer). */
    synchronized JsonObject userInfoFor(Account a, String viewer) {
        return userInfo(a, areFriends(viewer, a.openid));
    }

    // ---- groups ----

    synchronized Group group(int groupcode) {
        return groups.get(groupcode);
    }

    synchronized boolean isMember(int groupcode, String openid) {
        Group g = groups.get(groupcode);
        return g != null && g.members.containsKey(openid);
    }

    /** The members' openids in joining order; empty for an unknown group. */
    synchronized List<String> membersOf(int groupcode) {
        Group g = groups.get(groupcode);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.members.keySet());
    }

    /** GroupInfo JSON as the viewer sees it (ingroup, istop, messagemodel are the viewer's), or null. */
    synchronized JsonObject groupInfo(int groupcode, String viewer) {
        Group g = groups.get(groupcode);
        if (g == null) {
            return null;
        }
        Member m = g.members.get(viewer);
        JsonObject o = new JsonObject();
        o.addProperty("groupcode", g.groupcode);
        o.addProperty("ingroup", m == null ? 0 : 1);
        o.addProperty("istop", m == null ? 0 : m.istop);
        o.addProperty("usernumber", g.members.size());
        o.addProperty("groupicon", nz(g.groupicon));
        o.addProperty("groupdesc", nz(g.groupdesc));
        o.addProperty("groupname", nz(g.groupname));
        o.addProperty("groupplustype", g.groupplustype);
        o.addProperty("groupinvitetype", g.groupinvitetype);
        o.addProperty("groupautotype", g.groupautotype);
        o.addProperty("ctime", nz(g.ctime));
        o.addProperty("createuid", nz(g.createuid));
        o.addProperty("messagemodel", m == null ? 1 : m.messagemodel);
        return o;
    }

    /** GroupMemberInfo JSON of every member (is_friend relative to the viewer), or null. */
    synchronized JsonArray groupMembers(int groupcode, String viewer) {
        Group g = groups.get(groupcode);
        if (g == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (Member m : g.members.values()) {
            Account a = accounts.get(m.openid);
            if (a == null) {
                continue;
            }
            JsonObject o = userInfoFor(a, viewer);
            o.addProperty("groupnickname", nz(m.groupnickname));
            o.addProperty("ctime", nz(m.ctime));
            list.add(o);
        }
        return list;
    }

    /** The codes of the user's groups, in code order. */
    synchronized List<Integer> groupsOf(String openid) {
        List<Integer> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(openid)) {
                list.add(g.groupcode);
            }
        }
        return list;
    }

    /** A new group under the next free number, with the owner as its first member. */
    synchronized Group addGroup(String owner, String name, String icon, String ctime) {
        Group g = new Group();
        g.groupcode = groups.isEmpty() ? 200001 : ((TreeMap<Integer, Group>) groups).lastKey() + 1;
        g.groupname = name;
        g.groupicon = icon;
        g.createuid = owner;
        g.ctime = ctime;
        groups.put(g.groupcode, g);
        join(g.groupcode, owner, ctime);
        return g;
    }

    synchronized void removeGroup(int groupcode) {
        groups.remove(groupcode);
    }

    /** Makes the user a member; false when the group is gone or the user is one already. */
    synchronized boolean join(int groupcode, String openid, String ctime) {
        Group g = groups.get(groupcode);
        if (g == null || g.members.containsKey(openid)) {
            return false;
        }
        Member m = new Member();
        m.openid = openid;
        m.ctime = ctime;
        g.members.put(openid, m);
        return true;
    }

    synchronized boolean leave(int groupcode, String openid) {
        Group g = groups.get(groupcode);
        return g != null && g.members.remove(openid) != null;
    }

    /** A member's own settings for the group (changed under the Store's lock), or null. */
    synchronized Member member(int groupcode, String openid) {
        Group g = groups.get(groupcode);
        return g == null ? null : g.members.get(openid);
    }

    // ---- texted codes ----

    /** Makes a 6-digit code for the phone and keeps it under a new codekey, which it returns. */
    synchronized String sendCode(String phone) {
        String key = newToken();
        codes.put(key, new SmsCode(phone, String.format("%06d", random.nextInt(1_000_000)), System.currentTimeMillis()));
        return key;
    }

    synchronized String lastCode(String phone) {
        SmsCode last = null;
        for (SmsCode c : codes.values()) {
            if (c.phone.equals(phone) && (last == null || c.sentAtMillis >= last.sentAtMillis)) {
                last = c;
            }
        }
        return last == null ? null : last.code;
    }

    synchronized SmsCode code(String codekey) {
        return codes.get(codekey);
    }

    /** True once for the right phone and code under a live codekey; the code is used up then. */
    synchronized boolean useCode(String phone, String codekey, String code) {
        SmsCode c = codes.get(codekey);
        if (c == null || System.currentTimeMillis() - c.sentAtMillis > CODE_LIFETIME * 1000
                || !c.phone.equals(phone) || !c.code.equals(code)) {
            return false;
        }
        codes.remove(codekey);
        return true;
    }

    synchronized String newSetPassCode(String phone) {
        String passCode = newToken();
        setPassCodes.put(passCode, phone);
        return passCode;
    }

    /** True once when the setpasscode was handed out for this phone. */
    synchronized boolean useSetPassCode(String phone, String passCode) {
        return phone.equals(setPassCodes.get(passCode)) && setPassCodes.remove(passCode) != null;
    }

    synchronized Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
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
