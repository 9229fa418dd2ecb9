/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * ChatMethods: conversations and chat messages (message.Message.*) as the client's ChatModel
 * calls them, and the pushes that go with them over the
 * socket:
 *   messageFriend / messageGroup  {"type", "data": MessageInfo as the receiver sees it}
 *   messageFriendState            {"type", "data": {"openId": reader}} to the sender
 *   messageGroupState             {"type", "data": {"groupCode", "msgId", "readCount", "allRead"}} to the sender
 *   messageFriendBack             {"type", "data": {"openId": recaller, "msgId"}} (+ "groupCode" in groups)
 *   updateLatestMsgList           {"type", "data": [ChatInfo, ...]}, always the user's whole list
 * The user is the "openid" field ("from_openid" for sendToFriend). getGroupSendMsgList,
 * setTopUserLastMsg and deleteUserLastMsg come without one: rows are found by their lmid, and a
 * group history asked without a user shows every message.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ChatMethods {
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    private ChatMethods() {}

    static void register(StubServer server) {
        Store store = server.store();
        Chats chats = server.chats();

        // ---- conversation rows ----

        server.handle("message.Message.getUserLastMsg", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            return Json.ok(chats.chatList(me.openid));
        });

        server.handle("message.Message.setTopUserLastMsg", p -> {
            Chats.Row r = row(chats, p);
            int istop = StubServer.needInt(p, "istop");
            if (istop != 0 && istop != 1) {
                return Json.fail("参数 istop 只能是 0 或 1");
            }
            chats.setTop(r, istop);
            pushChatList(server, r.owner);
            return Json.ok(istop == 1 ? "已置顶" : "已取消置顶", "ok");
        });

        server.handle("message.Message.deleteUserLastMsg", p -> {
            Chats.Row r = row(chats, p);
            chats.removeRow(r);
            pushChatList(server, r.owner);
            return Json.ok("删除成功", "ok");
        });

        // The chat list's "已读" (any row) and a service row's tap: the row's messages are read.
        server.handle("message.Message.setServiceMsgRead", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Chats.Row r = row(chats, p);
            if (!r.owner.equals(me.openid)) {
                return Json.fail("会话不存在");
            }
            if (Chats.FRIEND.equals(r.type)) {
                readFriend(server, me.openid, r.friendOpenId);
            } else if (Chats.GROUP.equals(r.type)) {
                readGroup(server, me.openid, r.groupCode, null);
            } else {
                chats.clearNumbers(r);
            }
            pushChatList(server, me.openid);
            return Json.ok("ok");
        });

        // ---- friends ----

        server.handle("message.Message.sendToFriend", p -> {
            Store.Account me = StubServer.user(store, p, "from_openid");
            Store.Account to = store.byOpenid(StubServer.need(p, "to_openid"));
            if (to == null) {
                return Json.fail("对方账号不存在");
            }
            if (!store.areFriends(me.openid, to.openid) && !server.enterprises().colleagues(me.openid, to.openid)) {
                return Json.fail("对方不是你的好友，请先添加好友");
            }
            JsonObject send = sendData(p);
            Chats.Message m = chats.sendToFriend(me.openid, to.openid, send.get("type").getAsString(), send.getAsJsonObject("data"));
            server.sockets().push(to.openid, "messageFriend", chats.messageInfo(m, to.openid));
            pushChatList(server, to.openid);
            pushChatList(server, me.openid);
            return Json.ok("发送成功", sendInfo(m, to.openid));
        });

        // msgid: "" (or 0) for the newest page, else the oldest msgId the client has.
        server.handle("message.Message.getFriendSendMsgList", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Account friend = store.byOpenid(StubServer.need(p, "friend_openid"));
            if (friend == null) {
                return Json.fail("对方账号不存在");
            }
            return Json.ok(chats.page(Chats.friendKey(me.openid, friend.openid), me.openid, cursor(p)));
        });

        server.handle("message.Message.setFriendMsgRead", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Account friend = store.byOpenid(StubServer.need(p, "friend_openid"));
            if (friend == null) {
                return Json.fail("对方账号不存在");
            }
            if (readFriend(server, me.openid, friend.openid)) {
                pushChatList(server, me.openid);
            }
            return Json.ok("ok");
        });

        // status 1 = recall (own message, under 3 minutes), 2 = delete for me.
        server.handle("message.Message.setFriendMsgStatus", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            String friend = StubServer.need(p, "friend_openid");
            Chats.Message m = chats.message(StubServer.needInt(p, "msgid"));
            if (m == null || m.groupCode != 0 || !Chats.friendKey(me.openid, friend).equals(Chats.friendKey(m.sendOpenId, m.toOpenId))) {
                return Json.fail("消息不存在");
            }
            JsonObject back = deleteOrRecall(server, m, me.openid, StubServer.needInt(p, "status"));
            if (back == null) {
                return Json.ok("删除成功", "ok");
            }
            server.sockets().push(friend, "messageFriendBack", back);
            pushChatList(server, friend);
            pushChatList(server, me.openid);
            return Json.ok("撤回成功", "ok");
        });

        // ---- groups ----

        // to_openid is sent too, normally "": it plays no part.
        server.handle("message.Message.sendToGroup", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            int code = group(store, p);
            if (!store.isMember(code, me.openid)) {
                return Json.fail("你不在该群中，无法发送消息");
            }
            JsonObject send = sendData(p);
            List<String> members = store.membersOf(code);
            Chats.Message m = chats.sendToGroup(me.openid, code, members, send.get("type").getAsString(), send.getAsJsonObject("data"));
            for (String member : members) {
                if (!member.equals(me.openid)) {
                    server.sockets().push(member, "messageGroup", chats.messageInfo(m, member));
                }
            }
            for (String member : members) {
                pushChatList(server, member);
            }
            return Json.ok("发送成功", sendInfo(m, ""));
        });

        // The client sends no openid here; when one is given, it must be a member.
        server.handle("message.Message.getGroupSendMsgList", p -> {
            int code = group(store, p);
            String viewer = null;
            if (p.containsKey("openid")) {
                viewer = StubServer.user(store, p, "openid").openid;
                if (!store.isMember(code, viewer)) {
                    return Json.fail("你不在该群中");
                }
            }
            return Json.ok(chats.page(Chats.groupKey(code), viewer, cursor(p)));
        });

        // msgids: the read messages' ids, comma-separated (any non-digits separate them).
        server.handle("message.Message.setGroupMsgRead", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            int code = group(store, p);
            if (!store.isMember(code, me.openid)) {
                return Json.fail("你不在该群中");
            }
            Set<Integer> ids = new LinkedHashSet<>();
            Matcher d = DIGITS.matcher(StubServer.need(p, "msgids"));
            while (d.find()) {
                ids.add(Integer.valueOf(d.group()));
            }
            if (readGroup(server, me.openid, code, ids)) {
                pushChatList(server, me.openid);
            }
            return Json.ok("ok");
        });

        server.handle("message.Message.setGroupMsgStatus", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            int code = group(store, p);
            Chats.Message m = chats.message(StubServer.needInt(p, "msgid"));
            if (m == null || m.groupCode != code) {
                return Json.fail("消息不存在");
            }
            JsonObject back = deleteOrRecall(server, m, me.openid, StubServer.needInt(p, "status"));
            if (back == null) {
                return Json.ok("删除成功", "ok");
            }
            back.addProperty("groupCode", code);
            for (String member : store.membersOf(code)) {
                if (!member.equals(me.openid)) {
                    server.sockets().push(member, "messageFriendBack", back);
                }
                pushChatList(server, member);
            }
            return Json.ok("撤回成功", "ok");
        });

        // [{type 1 read | 2 unread, number, data: [openid, ...]}], among the members but the sender.
        server.handle("message.Message.getGroupMsgReadDetails", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            int code = group(store, p);
            Chats.Message m = chats.message(StubServer.needInt(p, "msgid"));
            if (m == null || m.groupCode != code || !store.isMember(code, me.openid)) {
                return Json.fail("消息不存在");
            }
            return Json.ok(chats.readDetails(m));
        });
    }

    // ---- shared steps ----

    /** The row named by "lmid"; when an openid comes along, it must be the row's owner. */
    private static Chats.Row row(Chats chats, Map<String, String> p) {
        Chats.Row r = chats.row(StubServer.needInt(p, "lmid"));
        if (r == null || (p.containsKey("openid") && !r.owner.equals(p.get("openid")))) {
            throw new Json.Failure("会话不存在");
        }
        return r;
    }

    /** The existing group named by "groupcode". */
    private static int group(Store store, Map<String, String> p) {
        int code = StubServer.needInt(p, "groupcode");
        if (store.group(code) == null) {
            throw new Json.Failure("群不存在");
        }
        return code;
    }

    /** The history cursor "msgid": 0 (the newest page) when empty. */
    private static int cursor(Map<String, String> p) {
        String v = p.getOrDefault("msgid", "").trim();
        if (v.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Json.Failure("参数 msgid 不是数字");
        }
    }

    /**
     * senddata, {"type": <MessageInfo type>, "data": {...}}, with "data" always an object and the
     * sender's local "filePath" dropped (receivers would try that path instead of the fileKey).
     */
    private static JsonObject sendData(Map<String, String> p) {
        JsonElement e;
        try {
            e = new JsonParser().parse(StubServer.need(p, "senddata"));
        } catch (JsonParseException ex) {
            throw new Json.Failure("消息格式错误");
        }
        if (!e.isJsonObject() || !e.getAsJsonObject().has("type") || !e.getAsJsonObject().get("type").isJsonPrimitive()
                || !Chats.TYPES.contains(e.getAsJsonObject().get("type").getAsString())) {
            throw new Json.Failure("消息格式错误");
        }
        JsonObject send = e.getAsJsonObject();
        JsonElement data = send.get("data");
        if (data == null || data.isJsonNull()) {
            send.add("data", new JsonObject());
        } else if (!data.isJsonObject()) {
            throw new Json.Failure("消息格式错误");
        }
        send.getAsJsonObject("data").remove("filePath");
        return send;
    }

    /** SendToFriendInfo (the client reads messageid only). */
    private static JsonObject sendInfo(Chats.Message m, String friendOpenid) {
        JsonObject content = new JsonObject();
        content.addProperty("type", m.type);
        content.addProperty("text", Chats.string(m.data, "text"));
        JsonObject o = new JsonObject();
        o.addProperty("messageid", m.msgId);
        o.addProperty("openid", m.sendOpenId);
        o.addProperty("friendopenid", friendOpenid);
        o.addProperty("type", m.groupCode == 0 ? 1 : 2);
        o.addProperty("status", 1);
        o.add("content", content);
        o.addProperty("ctime", Chats.time(m.millis));
        return o;
    }

    /** Recalls the caller's own message, or fails with the reason. */
    /**
     * status 2 deletes the message for the user and refreshes their list (null); 1 recalls it and
     * gives what messageFriendBack tells the others (Json.Failure when it may not be recalled).
     */
    private static JsonObject deleteOrRecall(StubServer server, Chats.Message m, String openid, int status) {
        if (status == 2) {
            server.chats().deleteFor(m, openid);
            pushChatList(server, openid);
            return null;
        }
        if (status != 1) {
            throw new Json.Failure("参数 status 只能是 1 或 2");
        }
        String refused = server.chats().recall(m, openid);
        if (refused != null) {
            throw new Json.Failure(refused);
        }
        JsonObject back = new JsonObject();
        back.addProperty("openId", openid);
        back.addProperty("msgId", m.msgId);
        return back;
    }

    /** Reads the friend's messages; tells the friend (messageFriendState) when any was unread. */
    private static boolean readFriend(StubServer server, String reader, String friend) {
        if (!server.chats().readFriend(reader, friend)) {
            return false;
        }
        JsonObject state = new JsonObject();
        state.addProperty("openId", reader);
        server.sockets().push(friend, "messageFriendState", state);
        return true;
    }

    /** Reads group messages (all when ids is null); tells each sender the new count (messageGroupState). */
    private static boolean readGroup(StubServer server, String reader, int groupCode, Set<Integer> ids) {
        Chats chats = server.chats();
        List<Chats.Message> read = chats.readGroup(reader, groupCode, ids);
        for (Chats.Message m : read) {
            JsonObject state = new JsonObject();
            state.addProperty("groupCode", groupCode);
            state.addProperty("msgId", m.msgId);
            state.addProperty("readCount", chats.readCount(m));
            state.addProperty("allRead", chats.allRead(m) ? 1 : 0);
            server.sockets().push(m.sendOpenId, "messageGroupState", state);
        }
        return !read.isEmpty();
    }

    /** updateLatestMsgList: the user's whole conversation list (the client drops rows not in it). */
    private static void pushChatList(StubServer server, String openid) {
        server.sockets().push(openid, "updateLatestMsgList", server.chats().chatList(openid));
    }
}
