/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * Contacts: friends as the client's AddressBookModel and UserModel use them: the
 * friend list, finding a user by phone, applications ("新朋友", NewFriendsInfo), removing a
 * friend and the blacklist. Friendships are in Store; applications and blacklists live here, in
 * memory only. An application is shown to its "openid" (the one asked); "applyopenid" asked.
 * Types: 2 invited as friend, 3 asks to be friends, 4 invited into a group, 5 asks to join a
 * group (applygroupcode); status 1 pending, 2 accepted, 3 refused. Changes reach the other side's
 * client through the pushes refreshApplyList, refreshFriendList and refreshGroupList.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Contacts {
    /** One application, under NewFriendsInfo's keys. */
    static final class Apply {
        int id;
        int type;
        String remarks = "";
        int status = 1;
        String ctime = "";
        String openid = "";
        int applygroupcode;
        String applyopenid = "";
    }

    private final Map<Integer, Apply> applies = new LinkedHashMap<>();      // by id, oldest first
    private final Map<String, Set<String>> blacklists = new HashMap<>();    // openid -> blocked openids
    private int lastApplyId;

    synchronized void clear() {
        applies.clear();
        blacklists.clear();
        lastApplyId = 0;
    }

    /**
     * Files an application to {@code to}; a pending one of the same kind from the same user is
     * renewed (remarks and time) instead of repeated.
     */
    synchronized Apply apply(int type, String to, String from, int groupcode, String remarks) {
        Apply a = null;
        for (Apply x : applies.values()) {
            if (x.status == 1 && x.type == type && x.openid.equals(to) && x.applyopenid.equals(from) && x.applygroupcode == groupcode) {
                a = x;
                applies.remove(x.id);
                break;
            }
        }
        if (a == null) {
            a = new Apply();
            a.id = ++lastApplyId;
            a.type = type;
            a.openid = to;
            a.applyopenid = from;
            a.applygroupcode = groupcode;
        }
        a.remarks = remarks;
        a.ctime = Chats.time(System.currentTimeMillis());
        applies.put(a.id, a);
        return a;
    }

    synchronized Apply applyById(int id) {
        return applies.get(id);
    }

    /** Records the answer; false when the application was answered already. */
    synchronized boolean settle(Apply a, int status) {
        if (a.status != 1) {
            return false;
        }
        a.status = status;
        return true;
    }

    synchronized boolean deleteApply(int id) {
        return applies.remove(id) != null;
    }

    /** NewFriendsInfo JSON of the applications shown to the user, newest first. */
    synchronized JsonArray appliesTo(String openid) {
        List<Apply> mine = new ArrayList<>();
        for (Apply a : applies.values()) {
            if (a.openid.equals(openid)) {
                mine.add(0, a);
            }
        }
        return Json.GSON.toJsonTree(mine).getAsJsonArray();
    }

    synchronized boolean blocked(String owner, String other) {
        Set<String> s = blacklists.get(owner);
        return s != null && s.contains(other);
    }

    synchronized void block(String owner, String other) {
        blacklists.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(other);
    }

    synchronized boolean unblock(String owner, String other) {
        Set<String> s = blacklists.get(owner);
        return s != null && s.remove(other);
    }

    synchronized List<String> blacklist(String owner) {
        return new ArrayList<>(blacklists.getOrDefault(owner, new LinkedHashSet<>()));
    }

    static void register(StubServer server) {
        Store store = server.store();
        Contacts contacts = server.contacts();

        server.handle("message.Friend.getFriendList", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            return Json.ok(users(store, store.friendsOf(me.openid), me.openid));
        });

        // phone: the exact mobile number; code: the user's ucode.
        server.handle("message.Friend.findFriend", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Account a = p.containsKey("phone") ? store.byPhone(p.get("phone")) : store.findLogin(p.getOrDefault("code", ""));
            if (a != null && !p.containsKey("phone") && !p.get("code").equals(String.valueOf(a.ucode))) {
                a = null;
            }
            if (a == null) {
                return Json.fail("用户不存在");
            }
            return Json.ok(store.userInfoFor(a, me.openid));
        });

        server.handle("message.Friend.applyFriend", p -> {
            Store.Account me = StubServer.user(store, p, "apply_openid");
            Store.Account to = store.byOpenid(StubServer.need(p, "openid"));
            if (to == null) {
                return Json.fail("用户不存在");
            }
            if (to.openid.equals(me.openid)) {
                return Json.fail("不能添加自己为好友");
            }
            if (store.areFriends(me.openid, to.openid)) {
                return Json.fail("你们已经是好友了");
            }
            if (contacts.blocked(to.openid, me.openid)) {
                return Json.fail("对方拒绝接收你的好友申请");
            }
            contacts.apply(3, to.openid, me.openid, 0, p.getOrDefault("remarks", "").trim());
            server.sockets().push(to.openid, "refreshApplyList", JsonNull.INSTANCE);
            return Json.ok("好友申请已发送", "ok");
        });

        server.handle("message.Friend.getFriendApplyList", p ->
                Json.ok(contacts.appliesTo(StubServer.user(store, p, "openid").openid)));

        // No openid comes with it: the id names the application. 2 accepts, 3 refuses.
        server.handle("message.Friend.setApplyFriden", p -> {
            Apply a = contacts.applyById(StubServer.needInt(p, "id"));
            int status = StubServer.needInt(p, "status");
            if (a == null) {
                return Json.fail("申请不存在");
            }
            if (status != 2 && status != 3) {
                return Json.fail("参数 status 无效");
            }
            boolean group = a.type == 4 || a.type == 5;
            Store.Group g = group ? store.group(a.applygroupcode) : null;
            if (status == 2 && group && g == null) {
                return Json.fail("群不存在");
            }
            if (!contacts.settle(a, status)) {
                return Json.fail("该申请已处理");
            }
            if (status == 2 && group) {
                String joiner = a.type == 4 ? a.openid : a.applyopenid;
                synchronized (store) {
                    Store.Member m = new Store.Member();
                    m.openid = joiner;
                    m.ctime = Chats.time(System.currentTimeMillis());
                    g.members.putIfAbsent(joiner, m);
                }
                server.sockets().push(joiner, "refreshGroupList", JsonNull.INSTANCE);
            } else if (status == 2) {
                store.befriend(a.openid, a.applyopenid);
                server.sockets().push(a.openid, "refreshFriendList", JsonNull.INSTANCE);
                server.sockets().push(a.applyopenid, "refreshFriendList", JsonNull.INSTANCE);
            }
            return Json.ok(status == 2 ? "已同意" : "已拒绝", "ok");
        });

        server.handle("message.Friend.deleteApply", p -> contacts.deleteApply(StubServer.needInt(p, "id"))
                ? Json.ok("已删除", "ok") : Json.fail("申请不存在"));

        server.handle("message.Friend.unbindFriend", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            String other = StubServer.need(p, "unbind_openid");
            if (!store.unfriend(me.openid, other)) {
                return Json.fail("对方不是你的好友");
            }
            server.sockets().push(other, "refreshFriendList", JsonNull.INSTANCE);
            return Json.ok("已删除好友", true);
        });

        // Blacklisting ends the friendship; the blocked user can no longer apply.
        server.handle("message.Friend.setFriendToBlacklist", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Account other = store.byOpenid(StubServer.need(p, "black_openid"));
            if (other == null) {
                return Json.fail("用户不存在");
            }
            if (other.openid.equals(me.openid)) {
                return Json.fail("不能把自己加入黑名单");
            }
            contacts.block(me.openid, other.openid);
            if (store.unfriend(me.openid, other.openid)) {
                server.sockets().push(other.openid, "refreshFriendList", JsonNull.INSTANCE);
            }
            return Json.ok("已加入黑名单", "ok");
        });

        server.handle("message.Friend.getBlacklist", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            return Json.ok(users(store, contacts.blacklist(me.openid), me.openid));
        });

        server.handle("message.Friend.unbindBlacklist", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            return contacts.unblock(me.openid, StubServer.need(p, "black_openid"))
                    ? Json.ok("已移出黑名单", "ok") : Json.fail("对方不在黑名单中");
        });
    }

    /** UserInfo JSON of the accounts, as the viewer sees them. */
    private static JsonArray users(Store store, List<String> openids, String viewer) {
        JsonArray list = new JsonArray();
        for (String openid : openids) {
            Store.Account a = store.byOpenid(openid);
            if (a != null) {
                list.add(store.userInfoFor(a, viewer));
            }
        }
        return list;
    }
}
