/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * Chats: the chat state, in memory only. Messages (friend and group) share one increasing msgId
 * sequence; each knows who has read it, whether it was recalled and for whom it is deleted.
 * Conversation rows (the client's ChatInfo) belong to one user each, under a global lmid, since
 * setTopUserLastMsg and deleteUserLastMsg name only the lmid. A row's unread count is counted
 * from the messages (unread, from others, newer than the row's sinceMsgId), so reading, recalling
 * and deleting keep it right; service rows, which have no messages here, keep a plain count.
 * The JSON builders show each thing as one user sees it (ChatInfo and MessageInfo keys as the
 * client's entity classes read them). All methods are synchronized; Chats calls Store, never the
 * other way round.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Chats {
    /** Messages per history page. */
    static final int PAGE_SIZE = 20;
    /** The client offers recall for its own messages younger than 3 minutes. */
    static final long RECALL_WINDOW_MILLIS = 3 * 60 * 1000;
    /** MessageInfo.type values the client renders. */
    static final Set<String> TYPES = new HashSet<>(Arrays.asList(
            "tip", "text", "picture", "audio", "video", "file", "location", "imageText", "imagesText", "card", "apply", "custom"));

    static final String FRIEND = "friend";
    static final String GROUP = "group";
    static final String SERVICE = "service";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One chat message. A friend message has toOpenId; a group message has groupCode. */
    static final class Message {
        final int msgId;
        final String sendOpenId;
        final String toOpenId;    // friend messages; null in groups
        final int groupCode;      // group messages; 0 between friends
        final String type;
        final JsonObject data;
        long millis;
        boolean read;                                   // friend: the receiver has read it
        final Set<String> readBy = new HashSet<>();     // group: members (not the sender) who read it
        boolean recalled;
        final Set<String> deletedFor = new HashSet<>();

        Message(int msgId, String sendOpenId, String toOpenId, int groupCode, String type, JsonObject data, long millis) {
            this.msgId = msgId;
            this.sendOpenId = sendOpenId;
            this.toOpenId = toOpenId;
            this.groupCode = groupCode;
            this.type = type;
            this.data = data;
            this.millis = millis;
        }

        /** The other side of a friend message as the viewer sees it. */
        String partnerOf(String viewer) {
            return sendOpenId.equals(viewer) ? toOpenId : sendOpenId;
        }
    }

    /** One conversation row of one user. */
    static final class Row {
        final int lmid;
        final String owner;
        final String type;          // friend, group or service
        final String friendOpenId;  // friend rows
        final int groupCode;        // group rows
        final int serviceCode;      // service rows
        int istop;
        int sinceMsgId;             // only newer messages count as unread in this row
        long millis;                // last activity, when no message is left to show
        int numbers;                // unread count of service rows
        String text = "";           // row text of service rows
        JsonObject local;           // service rows: what a tap runs ({form, body}), or null

        Row(int lmid, String owner, String type, String friendOpenId, int groupCode, int serviceCode) {
            this.lmid = lmid;
            this.owner = owner;
            this.type = type;
            this.friendOpenId = friendOpenId;
            this.groupCode = groupCode;
            this.serviceCode = serviceCode;
        }
    }

    private final Store store;
    private final Map<Integer, Message> messages = new HashMap<>();             // by msgId
    private final Map<String, List<Message>> conversations = new HashMap<>();   // by key, oldest first
    private final Map<Integer, Row> rows = new LinkedHashMap<>();              // by lmid
    private int lastMsgId;
    private int lastLmid;

    Chats(Store store) {
        this.store = store;
    }

    /** Forgets every message and row. */
    synchronized void clear() {
        messages.clear();
        conversations.clear();
        rows.clear();
        lastMsgId = 0;
        lastLmid = 0;
    }

    static String friendKey(String a, String b) {
        return a.compareTo(b) < 0 ? FRIEND + ":" + a + ":" + b : FRIEND + ":" + b + ":" + a;
    }

    static String groupKey(int groupCode) {
        return GROUP + ":" + groupCode;
    }

    private static String key(Message m) {
        return m.groupCode != 0 ? groupKey(m.groupCode) : friendKey(m.sendOpenId, m.toOpenId);
    }

    private static String key(Row r) {
        if (FRIEND.equals(r.type)) {
            return friendKey(r.owner, r.friendOpenId);
        }
        return GROUP.equals(r.type) ? groupKey(r.groupCode) : SERVICE + ":" + r.serviceCode;
    }

    // ---- messages ----

    /** Stores a friend message and makes sure both users have a row for the conversation. */
    synchronized Message sendToFriend(String from, String to, String type, JsonObject data) {
        Message m = add(new Message(++lastMsgId, from, to, 0, type, data, System.currentTimeMillis()));
        touch(from, FRIEND, to, 0, m);
        touch(to, FRIEND, from, 0, m);
        return m;
    }

    /** Stores a group message and makes sure every member has a row for the group. */
    synchronized Message sendToGroup(String from, int groupCode, Collection<String> members, String type, JsonObject data) {
        Message m = add(new Message(++lastMsgId, from, null, groupCode, type, data, System.currentTimeMillis()));
        for (String member : members) {
            touch(member, GROUP, null, groupCode, m);
        }
        return m;
    }

    private Message add(Message m) {
        messages.put(m.msgId, m);
        conversations.computeIfAbsent(key(m), k -> new ArrayList<>()).add(m);
        return m;
    }

    /** The owner's row for a conversation, made if missing, moved to the message's time. */
    private void touch(String owner, String type, String friendOpenId, int groupCode, Message m) {
        Row r = find(owner, type, friendOpenId, groupCode);
        if (r == null) {
            r = new Row(++lastLmid, owner, type, friendOpenId, groupCode, 0);
            r.sinceMsgId = m.msgId - 1;
            rows.put(r.lmid, r);
        }
        r.millis = m.millis;
    }

    private Row find(String owner, String type, String friendOpenId, int groupCode) {
        for (Row r : rows.values()) {
            if (r.owner.equals(owner) && r.type.equals(type)
                    && (FRIEND.equals(type) ? r.friendOpenId.equals(friendOpenId) : r.groupCode == groupCode)) {
                return r;
            }
        }
        return null;
    }

    synchronized Message message(int msgId) {
        return messages.get(msgId);
    }

    /**
     * A page of a conversation as the viewer sees it, oldest first: the PAGE_SIZE messages before
     * beforeMsgId, or the newest ones when beforeMsgId is 0. A null viewer sees every message.
     */
    synchronized JsonArray page(String key, String viewer, int beforeMsgId) {
        List<Message> all = conversations.get(key);
        List<Message> picked = new ArrayList<>();
        if (all != null) {
            for (int i = all.size() - 1; i >= 0 && picked.size() < PAGE_SIZE; i--) {
                Message m = all.get(i);
                if ((beforeMsgId <= 0 || m.msgId < beforeMsgId) && (viewer == null || !m.deletedFor.contains(viewer))) {
                    picked.add(0, m);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Message m : picked) {
            list.add(messageInfo(m, viewer));
        }
        return list;
    }

    /** Marks the partner's messages to the reader as read; true when any was unread. */
    synchronized boolean readFriend(String reader, String partner) {
        boolean changed = false;
        List<Message> all = conversations.get(friendKey(reader, partner));
        if (all != null) {
            for (Message m : all) {
                if (m.sendOpenId.equals(partner) && !m.read) {
                    m.read = true;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** Marks the group's messages from others as read by the reader (only ids, when given); returns those newly read. */
    synchronized List<Message> readGroup(String reader, int groupCode, Set<Integer> ids) {
        List<Message> changed = new ArrayList<>();
        List<Message> all = conversations.get(groupKey(groupCode));
        if (all != null) {
            for (Message m : all) {
                if ((ids == null || ids.contains(m.msgId)) && !m.sendOpenId.equals(reader) && m.readBy.add(reader)) {
                    changed.add(m);
                }
            }
        }
        return changed;
    }

    /** Hides the message from the viewer's history and previews. */
    synchronized void deleteFor(Message m, String viewer) {
        m.deletedFor.add(viewer);
    }

    /** Recalls the user's own message; null when done, else why not. */
    synchronized String recall(Message m, String openid) {
        if (!m.sendOpenId.equals(openid)) {
            return "只能撤回自己发送的消息";
        }
        if (m.recalled) {
            return "该消息已撤回";
        }
        if (System.currentTimeMillis() - m.millis >= RECALL_WINDOW_MILLIS) {
            return "发送时间超过3分钟，不能撤回";
        }
        m.recalled = true;
        return null;
    }

    // ---- conversation rows ----

    /** The user's rows, newest first. */
    synchronized List<Row> rowsOf(String owner) {
        List<Row> list = new ArrayList<>();
        for (Row r : rows.values()) {
            if (r.owner.equals(owner)) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(millisOf(b), millisOf(a)));
        return list;
    }

    synchronized Row row(int lmid) {
        return rows.get(lmid);
    }

    synchronized void setTop(Row r, int istop) {
        r.istop = istop;
    }

    synchronized void removeRow(Row r) {
        rows.remove(r.lmid);
    }

    /** The owner's row for a friend or group, or null. */
    synchronized Row friendRow(String owner, String friend) {
        return find(owner, FRIEND, friend, 0);
    }

    synchronized Row groupRow(String owner, int groupCode) {
        return find(owner, GROUP, null, groupCode);
    }

    /**
     * The owner's row for a service account (made if missing), with one more unread, the row text
     * and the tap action ({form, body}, or null to open the service chat); for features that
     * notify through service rows.
     */
    synchronized Row serviceRow(String owner, int serviceCode, String text, JsonObject local) {
        Row r = null;
        for (Row x : rows.values()) {
            if (x.owner.equals(owner) && SERVICE.equals(x.type) && x.serviceCode == serviceCode) {
                r = x;
            }
        }
        if (r == null) {
            r = new Row(++lastLmid, owner, SERVICE, null, 0, serviceCode);
            rows.put(r.lmid, r);
        }
        r.text = text;
        r.local = local;
        r.numbers++;
        r.millis = System.currentTimeMillis();
        return r;
    }

    /** Clears a service row's own count (friend and group rows are cleared by reading their messages). */
    synchronized void clearNumbers(Row r) {
        r.numbers = 0;
    }

    /** ChatInfo JSON of every row of the user (the whole list, as updateLatestMsgList needs). */
    synchronized JsonArray chatList(String owner) {
        JsonArray list = new JsonArray();
        for (Row r : rowsOf(owner)) {
            list.add(chatInfo(r));
        }
        return list;
    }

    private JsonObject chatInfo(Row r) {
        Message last = lastVisible(r);
        JsonObject o = new JsonObject();
        o.addProperty("lmid", r.lmid);
        o.addProperty("numbers", unread(r));
        o.addProperty("dot", 0);
        if (r.friendOpenId != null) {
            o.addProperty("friendOpenId", r.friendOpenId);
        }
        o.addProperty("groupCode", r.groupCode);
        o.addProperty("serviceCode", r.serviceCode);
        o.addProperty("type", r.type);
        o.addProperty("istop", r.istop);
        o.addProperty("ctime", time(millisOf(r)));
        o.addProperty("content", urlEncode(last == null ? r.text : preview(last, r.owner)));
        if (r.local != null) {
            o.add("local", r.local);
        }
        return o;
    }

    private long millisOf(Row r) {
        Message last = lastVisible(r);
        return last == null ? r.millis : last.millis;
    }

    private Message lastVisible(Row r) {
        List<Message> all = conversations.get(key(r));
        if (all != null) {
            for (int i = all.size() - 1; i >= 0; i--) {
                if (!all.get(i).deletedFor.contains(r.owner)) {
                    return all.get(i);
                }
            }
        }
        return null;
    }

    private int unread(Row r) {
        if (SERVICE.equals(r.type)) {
            return r.numbers;
        }
        int n = 0;
        List<Message> all = conversations.get(key(r));
        if (all != null) {
            for (Message m : all) {
                if (m.msgId > r.sinceMsgId && !m.sendOpenId.equals(r.owner) && !m.recalled
                        && !m.deletedFor.contains(r.owner) && !(m.groupCode == 0 ? m.read : m.readBy.contains(r.owner))) {
                    n++;
                }
            }
        }
        return n;
    }

    // ---- what a user sees ----

    /**
     * MessageInfo JSON as the viewer sees it: friendOpenId is the viewer's partner (the client
     * matches pushes and opens the chat by it), none in groups; isRead is 2 once read (by the
     * receiver between friends, by the viewer in a group); a recalled message is a tip.
     */
    synchronized JsonObject messageInfo(Message m, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", m.msgId);
        o.addProperty("readCount", readCount(m));
        o.addProperty("sendOpenId", m.sendOpenId);
        if (m.groupCode == 0) {
            o.addProperty("friendOpenId", viewer == null ? m.toOpenId : m.partnerOf(viewer));
        }
        o.addProperty("groupCode", m.groupCode);
        o.addProperty("serviceCode", 0);
        if (m.recalled) {
            o.addProperty("type", "tip");
            JsonObject tip = new JsonObject();
            tip.addProperty("text", recallText(m, viewer));
            o.add("data", tip);
        } else {
            o.addProperty("type", m.type);
            o.add("data", m.data.deepCopy());
        }
        o.addProperty("time", time(m.millis));
        boolean read = m.groupCode == 0 ? m.read : viewer != null && (viewer.equals(m.sendOpenId) || m.readBy.contains(viewer));
        o.addProperty("isRead", read ? 2 : 0);
        o.addProperty("isAllRead", allRead(m) ? 1 : 0);
        return o;
    }

    /** How many have read it: current members (not the sender) in a group, 0 or 1 between friends. */
    synchronized int readCount(Message m) {
        if (m.groupCode == 0) {
            return m.read ? 1 : 0;
        }
        int n = 0;
        for (String member : store.membersOf(m.groupCode)) {
            if (m.readBy.contains(member)) {
                n++;
            }
        }
        return n;
    }

    /** Whether every member but the sender (the receiver, between friends) has read it. */
    synchronized boolean allRead(Message m) {
        if (m.groupCode == 0) {
            return m.read;
        }
        for (String member : store.membersOf(m.groupCode)) {
            if (!member.equals(m.sendOpenId) && !m.readBy.contains(member)) {
                return false;
            }
        }
        return true;
    }

    /** GroupMsgReadInfo list of a group message: type 1 read, type 2 unread, among the members but the sender. */
    synchronized JsonArray readDetails(Message m) {
        JsonArray read = new JsonArray();
        JsonArray unread = new JsonArray();
        for (String member : store.membersOf(m.groupCode)) {
            if (!member.equals(m.sendOpenId)) {
                (m.readBy.contains(member) ? read : unread).add(member);
            }
        }
        JsonArray list = new JsonArray();
        list.add(readInfo(1, read));
        list.add(readInfo(2, unread));
        return list;
    }

    private static JsonObject readInfo(int type, JsonArray openids) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("number", openids.size());
        o.add("data", openids);
        return o;
    }

    private String recallText(Message m, String viewer) {
        if (m.sendOpenId.equals(viewer)) {
            return "你撤回了一条消息";
        }
        return m.groupCode == 0 ? "对方撤回了一条消息" : nickname(m.sendOpenId) + "撤回了一条消息";
    }

    /** The row text of a message (plain; URL-encoded when sent). */
    private String preview(Message m, String viewer) {
        if (m.recalled) {
            return recallText(m, viewer);
        }
        String text = summary(m.type, m.data);
        return m.groupCode == 0 || "tip".equals(m.type) ? text : nickname(m.sendOpenId) + ": " + text;
    }

    /** What the client's MessageInfo.getShowText shows for a message. */
    static String summary(String type, JsonObject data) {
        switch (type) {
            case "text":
                return urlDecode(string(data, "text"));
            case "tip":
                return string(data, "text");
            case "picture":
                return "[图片]";
            case "audio":
                return "[语音]";
            case "video":
                return "[视频]";
            case "file":
                return "[文件]";
            case "location":
                return "[位置]";
            case "card":
                return "[名片]" + string(data, "content");
            default:
                return "新消息";
        }
    }

    private String nickname(String openid) {
        Store.Account a = store.byOpenid(openid);
        return a == null ? "" : Store.nz(a.nickname);
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    static String time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
    }

    /** URL-encoded as the client's EncodeUtils.urlDecode undoes it. */
    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** URL-decoded, or the text itself when it is not valid URL encoding (as the client does). */
    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
