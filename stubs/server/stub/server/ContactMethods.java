/*
 * Stand-in for the app's backend, which cannot be had; written from the client's calls.
 *
 * ContactMethods: other users' profiles and groups as the client's UserModel and GroupModel read
 * them. The caller is the "openid" field.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ContactMethods {
    private ContactMethods() {}

    static void register(StubServer server) {
        Store store = server.store();

        // Any user's profile; is_friend is relative to the caller.
        server.handle("message.Friend.getFriendInfo", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            Store.Account a = store.byOpenid(StubServer.need(p, "friend_openid"));
            if (a == null) {
                return Json.fail("用户不存在");
            }
            return Json.ok(store.userInfoFor(a, me.openid));
        });

        // Any group by its number; ingroup, istop and messagemodel are the caller's.
        server.handle("message.Group.getInfoToGroupCode", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            JsonObject info = store.groupInfo(StubServer.needInt(p, "groupcode"), me.openid);
            if (info == null) {
                return Json.fail("群不存在");
            }
            return Json.ok(info);
        });

        // The group details screen asks for members before knowing whether the caller is one.
        server.handle("message.Group.getGroupMembersList", p -> {
            Store.Account me = StubServer.user(store, p, "openid");
            JsonArray members = store.groupMembers(StubServer.needInt(p, "groupcode"), me.openid);
            if (members == null) {
                return Json.fail("群不存在");
            }
            return Json.ok(members);
        });
    }
}
