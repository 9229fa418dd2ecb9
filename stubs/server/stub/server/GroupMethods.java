/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * GroupMethods: groups (message.Group.*) as the client's GroupModel and AddressBookModel call them
 * over the Store's groups, members and settings. The rules: only the
 * owner edits the group, removes members and dissolves it, and the owner cannot leave; inviting
 * follows groupinvitetype (1 the owner only, 2 any member); applying follows groupplustype (1
 * invitation only, 2 invitation or application) and groupautotype (1 the owner approves, 2 the
 * applicant joins at once). An invitation (NewFriendsInfo type 4, to the invitee) or an application
 * to approve (type 5, to the owner) waits in the user's "new friends" list beside the friend
 * applications: message.Friend.getFriendApplyList, setApplyFriden and deleteApply are extended to
 * them here, and the handlers registered before (if any) keep the other ids, so this registers last.
 * Pushes: refreshGroupList to whoever's group list changed (every member when the group itself
 * changes, with refreshGroupInfo {"groupCode"} when its info does), refreshApplyList to whoever gets an application, and a tip in the group chat
 * (messageGroup + updateLatestMsgList) when members come or go.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GroupMethods {
    private GroupMethods() {}

    static void register(StubServer server) {
        Store store = server.store();

        server.handle("message.Group.getGroupList", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            JsonArray list = new JsonArray();
            for (int code : store.groupsOf(me.openid)) {
                list.add(store.groupInfo(code, me.openid));
            }
            return Json.ok(list);
        });

        // openids "a,b,c" (the app's own joinToString); the creator is left out of it.
        server.handle("message.Group.creatGroup", p -> {
            Store.Account me = StubServer.user(store, p, "create_openid");
            String name = StubServer.need(p, "groupname").trim();
            if (name.isEmpty()) {
                return Json.fail("群名不能为空");
            }
            Set<String> invited = users(store, p);
            invited.remove(me.openid);
            if (invited.isEmpty()) {
                return Json.fail("请邀请群成员");
            }
            String now = Chats.time(System.currentTimeMillis());
            int code = store.addGroup(me.openid, name, p.getOrDefault("icon", ""), now).groupcode;
            for (String openid : invited) {
                store.join(code, openid, now);
            }
            tip(server, code, me.openid, me.nickname + "创建了群聊");
            for (String openid : store.membersOf(code)) {
                server.sockets().push(openid, "refreshGroupList", new JsonObject());
            }
            return Json.ok("创建成功", store.groupInfo(code, me.openid));
        });

        server.handle("message.Group.applyGroup", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Group g = group(store, p);
            if (store.isMember(g.groupcode, me.openid)) {
                return Json.fail("你已在该群中");
            }
            if (g.groupplustype == 1) {
                return Json.fail("该群仅可邀请加入");
            }
            if (g.groupautotype == 2) {
                join(server, g.groupcode, me.openid);
                return Json.ok("已加入群组", "ok");
            }
            if (!apply(server, 5, g.createuid, me.openid, g.groupcode, p.getOrDefault("remarks", "").trim())) {
                return Json.fail("已申请，请等待群主审核");
            }
            return Json.ok("申请已发送，等待群主审核", "ok");
        });

        // openids "a, b" (Kotlin's joinToString): each becomes an invitation the invitee accepts.
        server.handle("message.Group.inviteUserBindGroup", p -> {
            Store.Account me = StubServer.user(store, p, "apply_openid");
            Store.Group g = member(store, p, me);
            if (g.groupinvitetype == 1 && !g.createuid.equals(me.openid)) {
                return Json.fail("只有群主可以邀请成员");
            }
            Set<String> invited = users(store, p);
            invited.removeAll(store.membersOf(g.groupcode));
            if (invited.isEmpty()) {
                return Json.fail("所选用户已在群中");
            }
            for (String openid : invited) {
                apply(server, 4, openid, me.openid, g.groupcode, "");
            }
            return Json.ok("邀请已发送", "ok");
        });

        server.handle("message.Group.setGroupUserInfo", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Group g = member(store, p, me);
            Integer istop = choice(p, "istop", 0);
            Integer messagemodel = choice(p, "messagemodel", 1);
            synchronized (store) {
                Store.Member m = store.member(g.groupcode, me.openid);
                if (p.containsKey("nickname")) {
                    m.groupnickname = p.get("nickname").trim();
                }
                if (istop != null) {
                    m.istop = istop;
                }
                if (messagemodel != null) {
                    m.messagemodel = messagemodel;
                }
            }
            Chats.Row row = server.chats().groupRow(me.openid, g.groupcode);
            if (istop != null && row != null) {  // the group's pin is its conversation's
                server.chats().setTop(row, istop);
                pushChatList(server, me.openid);
            }
            return Json.ok("设置成功", "ok");
        });

        server.handle("message.Group.setGroupInfo", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Group g = owner(store, p, me, "只有群主可以修改群资料");
            String name = p.containsKey("groupname") ? p.get("groupname").trim() : null;
            if (name != null && name.isEmpty()) {
                return Json.fail("群名不能为空");
            }
            Integer plus = choice(p, "groupplustype", 1);
            Integer invite = choice(p, "groupinvitetype", 1);
            Integer auto = choice(p, "groupautotype", 1);
            synchronized (store) {
                if (name != null) {
                    g.groupname = name;
                }
                g.groupdesc = p.getOrDefault("groupdesc", g.groupdesc).trim();
                g.groupicon = p.getOrDefault("groupicon", g.groupicon);
                g.groupplustype = plus == null ? g.groupplustype : plus;
                g.groupinvitetype = invite == null ? g.groupinvitetype : invite;
                g.groupautotype = auto == null ? g.groupautotype : auto;
            }
            JsonObject changed = new JsonObject();
            changed.addProperty("groupCode", g.groupcode);
            for (String openid : store.membersOf(g.groupcode)) {
                server.sockets().push(openid, "refreshGroupList", new JsonObject());
                server.sockets().push(openid, "refreshGroupInfo", changed);
            }
            return Json.ok("修改成功", "ok");
        });

        // create_openid is the owner, openid the member removed.
        server.handle("message.Group.setUserLeaveGroup", p -> {
            Store.Account me = StubServer.user(store, p, "create_openid");
            Store.Group g = owner(store, p, me, "只有群主可以移除成员");
            Store.Account a = store.byOpenid(StubServer.need(p, "openid"));
            if (a == null || !store.isMember(g.groupcode, a.openid)) {
                return Json.fail("该用户不在群中");
            }
            if (a.openid.equals(me.openid)) {
                return Json.fail("不能移除群主");
            }
            store.leave(g.groupcode, a.openid);
            gone(server, g.groupcode, a.openid);
            tip(server, g.groupcode, me.openid, a.nickname + "被移出了群聊");
            return Json.ok("已移除", "ok");
        });

        server.handle("message.Group.userUnbindGroup", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Group g = member(store, p, me);
            if (g.createuid.equals(me.openid)) {
                return Json.fail("群主不能退出群组，请解散群组");
            }
            store.leave(g.groupcode, me.openid);
            gone(server, g.groupcode, me.openid);
            tip(server, g.groupcode, me.openid, me.nickname + "退出了群聊");
            return Json.ok("已退出群组", "ok");
        });

        server.handle("message.Group.setUngroup", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Group g = owner(store, p, me, "只有群主可以解散群组");
            List<String> members = store.membersOf(g.groupcode);
            store.removeGroup(g.groupcode);
            for (String openid : members) {
                gone(server, g.groupcode, openid);
            }
            return Json.ok("已解散群组", "ok");
        });

        registerApplies(server);
    }

    /** The group applications in the new-friends list, with the friend applications of the handlers before. */
    private static void registerApplies(StubServer server) {
        Store store = server.store();
        StubServer.Handler list = server.handler("message.Friend.getFriendApplyList");
        server.handle("message.Friend.getFriendApplyList", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            JsonObject answer = list == null ? Json.ok(new JsonArray()) : list.handle(p);
            if (!answer.has("data")) {
                return answer;
            }
            JsonArray all = answer.getAsJsonArray("data");
            synchronized (store) {
                for (Store.GroupApply a : store.groupApplies.values()) {
                    if (a.openid.equals(me.openid)) {
                        all.add(Json.GSON.toJsonTree(a));
                    }
                }
            }
            return answer;
        });

        // No openid comes with it: the id names the application. status 2 accepts, 3 refuses.
        StubServer.Handler set = server.handler("message.Friend.setApplyFriden");
        server.handle("message.Friend.setApplyFriden", p -> {
            Store.GroupApply a = groupApply(store, p);
            if (a == null) {
                return set == null ? Json.fail("申请不存在") : set.handle(p);
            }
            int status = StubServer.needInt(p, "status");
            if (status != 2 && status != 3) {
                return Json.fail("参数 status 只能是 2 或 3");
            }
            synchronized (store) {
                if (a.status != 1) {
                    return Json.fail("该申请已处理");
                }
                if (status == 2 && store.group(a.applygroupcode) == null) {
                    return Json.fail("群不存在");
                }
                a.status = status;
            }
            if (status == 2) {
                join(server, a.applygroupcode, a.type == 4 ? a.openid : a.applyopenid);
            }
            return Json.ok(status == 2 ? "已同意" : "已拒绝", "ok");
        });

        StubServer.Handler delete = server.handler("message.Friend.deleteApply");
        server.handle("message.Friend.deleteApply", p -> {
            Store.GroupApply a = groupApply(store, p);
            if (a == null) {
                return delete == null ? Json.fail("申请不存在") : delete.handle(p);
            }
            synchronized (store) {
                store.groupApplies.remove(a.id);
            }
            return Json.ok("删除成功", "ok");
        });
    }

    // ---- helpers ----

    /** The existing group named by "groupcode". */
    private static Store.Group group(Store store, Map<String, String> p) {
        Store.Group g = store.group(StubServer.needInt(p, "groupcode"));
        if (g == null) {
            throw new Json.Failure("群不存在");
        }
        return g;
    }

    /** The group, of which the user must be a member. */
    private static Store.Group member(Store store, Map<String, String> p, Store.Account me) {
        Store.Group g = group(store, p);
        if (!store.isMember(g.groupcode, me.openid)) {
            throw new Json.Failure("你不在该群中");
        }
        return g;
    }

    /** The group, of which the user must be the owner. */
    private static Store.Group owner(Store store, Map<String, String> p, Store.Account me, String refused) {
        Store.Group g = group(store, p);
        if (!g.createuid.equals(me.openid)) {
            throw new Json.Failure(refused);
        }
        return g;
    }

    /** The accounts named in "openids", split on commas; fails on an unknown one. */
    private static Set<String> users(Store store, Map<String, String> p) {
        Set<String> set = new LinkedHashSet<>();
        for (String s : StubServer.need(p, "openids").split(",")) {
            String openid = s.trim();
            if (openid.isEmpty()) {
                continue;
            }
            if (store.byOpenid(openid) == null) {
                throw new Json.Failure("用户不存在");
            }
            set.add(openid);
        }
        return set;
    }

    /** An optional setting that is either low or low + 1; null when absent. */
    private static Integer choice(Map<String, String> p, String key, int low) {
        if (!p.containsKey(key)) {
            return null;
        }
        int v = StubServer.needInt(p, key);
        if (v != low && v != low + 1) {
            throw new Json.Failure("参数 " + key + " 只能是 " + low + " 或 " + (low + 1));
        }
        return v;
    }

    /** The group application named by "id", or null when the id is not one. */
    private static Store.GroupApply groupApply(Store store, Map<String, String> p) {
        synchronized (store) {
            return store.groupApplies.get(StubServer.needInt(p, "id"));
        }
    }

    /** A new pending application for the one who decides; false when the same one is pending. */
    private static boolean apply(StubServer server, int type, String decider, String from, int groupcode, String remarks) {
        Store store = server.store();
        synchronized (store) {
            int last = Store.GROUP_APPLY_BASE;
            for (Store.GroupApply a : store.groupApplies.values()) {
                last = Math.max(last, a.id);
                if (a.type == type && a.status == 1 && a.openid.equals(decider) && a.applyopenid.equals(from)
                        && a.applygroupcode == groupcode) {
                    return false;
                }
            }
            Store.GroupApply a = new Store.GroupApply();
            a.id = last + 1;
            a.type = type;
            a.openid = decider;
            a.applyopenid = from;
            a.applygroupcode = groupcode;
            a.remarks = remarks;
            a.ctime = Chats.time(System.currentTimeMillis());
            store.groupApplies.put(a.id, a);
        }
        server.sockets().push(decider, "refreshApplyList", new JsonObject());
        return true;
    }

    /** Makes the user a member, tells the group and refreshes the user's group list. */
    private static void join(StubServer server, int groupcode, String openid) {
        if (server.store().join(groupcode, openid, Chats.time(System.currentTimeMillis()))) {
            tip(server, groupcode, openid, server.store().byOpenid(openid).nickname + "加入了群聊");
            server.sockets().push(openid, "refreshGroupList", new JsonObject());
        }
    }

    /** After the user left the group: the user's group list and conversation list without it. */
    private static void gone(StubServer server, int groupcode, String openid) {
        server.sockets().push(openid, "refreshGroupList", new JsonObject());
        Chats.Row row = server.chats().groupRow(openid, groupcode);
        if (row != null) {
            server.chats().removeRow(row);
            pushChatList(server, openid);
        }
    }

    /** A tip in the group chat from the user, to every member. */
    private static void tip(StubServer server, int groupcode, String from, String text) {
        JsonObject data = new JsonObject();
        data.addProperty("text", text);
        List<String> members = server.store().membersOf(groupcode);
        Chats.Message m = server.chats().sendToGroup(from, groupcode, members, "tip", data);
        for (String member : members) {
            if (!member.equals(from)) {
                server.sockets().push(member, "messageGroup", server.chats().messageInfo(m, member));
            }
            pushChatList(server, member);
        }
    }

    private static void pushChatList(StubServer server, String openid) {
        server.sockets().push(openid, "updateLatestMsgList", server.chats().chatList(openid));
    }
}
