/*
 * Keeps one WebSocket connection to APIUtils.URL_SOCKET for the whole app and turns each JSON push
 * into either a call to a registered screen listener or a server request whose result replaces
 * rows in UserDB or DataUtils. Screens register one OnMessageListener per ViewType, and each
 * listener gets plain strings: a state code for SOCKET_STATE, or the decoded push text for the
 * chat and main views. isLogin decides whether a close or error starts a 10-second reconnect
 * timer. connect and reconnect set it, and logout clears it before closing, so only logout stops
 * the retry loop.
 */
package cn.alvidor.qingcanyin.ui.other

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.SparseArray

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.ChatInfo
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import cn.alvidor.qingcanyin.mvp.model.AddressBookModel
import cn.alvidor.qingcanyin.mvp.model.BusinessModel
import cn.alvidor.qingcanyin.mvp.model.GroupModel
import cn.alvidor.qingcanyin.mvp.model.UserModel
import cn.alvidor.qingcanyin.mvp.model.imodel.IUserModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.toInfo
import cn.alvidor.qingcanyin.toList
import cn.alvidor.qingcanyin.getColorRes
import cn.alvidor.qingcanyin.ui.activity.MainActivity
import cn.alvidor.qingcanyin.ui.fragment.MainAddressOriginFragment
import cn.alvidor.qingcanyin.utils.DataUtils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.flyco.dialog.listener.OnBtnClickL
import com.flyco.dialog.widget.NormalDialog

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.URI
import java.net.URLConnection
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

/**
 * A singleton, so every screen shares this one client, its state and its listener table.
 */
@SuppressLint("CheckResult")
object WebSocketSingle : WebSocketClient(URI(APIUtils.URL_SOCKET)) {
    /**
     * Each entry's type string is compared with the JSON "type" field in onMessage(String). The
     * wire value must match exactly, so LOGOUT is "loginout".
     */
    enum class PushType(val type: String) {
        SOCKET_STATE_CHANGED("socketStateChanged"), //Socket连接状态发生变化

        PING("ping"), //心跳
        MSG("msg"), //普通消息
        CONNECT_SUCCESS("connect_success"), //连接成功
        LOGOUT("loginout"), //强制下线

        MESSAGE_FRIEND("messageFriend"), //好友消息/服务号回复/服务号消息
        MESSAGE_FRIEND_STATE("messageFriendState"), //好友消息已读回执
        MESSAGE_FRIEND_BACK("messageFriendBack"), //服务号消息撤回
        MESSAGE_GROUP("messageGroup"), //群聊消息
        MESSAGE_GROUP_STATE("messageGroupState"), //群聊已读未读

        UPDATE_LATEST_MSG_LIST("updateLatestMsgList"), //刷新获取最新消息列表
        REFRESH_APPLY_LIST("refreshApplyList"), //收到新朋友
        REFRESH_FRIEND_LIST("refreshFriendList"), //加好友成功
        REFRESH_FRIEND_INFO("refreshFriendInfo"), //更新好友信息
        REFRESH_GROUP_LIST("refreshGroupList"), //加入新群
        REFRESH_GROUP_INFO("refreshGroupInfo"), //更新群信息
        REFRESH_GROUP_MEMBER_INFO("refreshGroupMemberInfo"), //更新群成员信息

        UPDATE_BUSINESS_LIST("updateBusinessList"), //刷新客户端商家列表
        UPDATE_STORE_LIST("updateStoreList"), //刷新客户端商家门店
        UPDATE_BUSINESS_MENU("updateBusinessMenu"), //刷新客户端商家模块
        UPDATE_STORE_MENU("updateStoreMenu"), //刷新客户端商家门店模块
        UPDATE_BUSINESS("updateBusiness"), //更新品牌信息
    }

    /**
     * These codes go to the SOCKET_STATE listener as decimal strings. For example, a screen
     * receives "-1" while the client is connecting and "1" once it is open or a frame arrives.
     */
    const val SOCKET_STATE_FAIL = 0//连接失败
    const val SOCKET_STATE_SUCCESS = 1//连接成功
    const val SOCKET_STATE_ING = -1//连接中

    /**
     * Written from the socket callbacks and from connect/reconnect, so it always holds the state
     * that was last sent to the SOCKET_STATE listener.
     */
    var socketState=SOCKET_STATE_FAIL

    /**
     * The ordinal is the key in listeners. Registration and lookup both use it, so each type holds
     * at most one listener at a time.
     */
    enum class ViewType {
        SOCKET_STATE, MAIN, CHAT_SINGLE,CHAT_UPDATE_LATEST_LIST
    }

    /**
     * The pending reconnect timer. onClose and onError dispose it before starting a new one, so at
     * most one reconnect is waiting at a time.
     */
    private var reconnectDisposable: Disposable? = null
    /**
     * True from connect, reconnect or onOpen until logout. While it is true, any close or error
     * schedules a reconnect.
     */
    private var isLogin = false

    /**
     * A one-shot timer that emits after 10 seconds. Each subscribe starts a fresh countdown, so
     * the same Observable can be reused for every retry.
     */
    private val reconnectObservable: Observable<Long> = Observable.timer(10, TimeUnit.SECONDS)
    /**
     * Calls the overridden reconnect below, which also reports the "connecting" state before it
     * reopens the connection.
     */
    private val reconnectConsumer = Consumer<Long> { reconnect() }

    /**
     * Maps ViewType ordinal to listener. A type with no listener yields null, and every dispatch
     * below uses ?. to skip it.
     */
    private val listeners = SparseArray<OnMessageListener>()

    /**
     * isLogin must be cleared before close(). If it were not, the resulting onClose would see
     * isLogin true and schedule a reconnect.
     */
    fun logout() {
        isLogin = false
        close()
    }

    /**
     * Runs on every close, whether from logout, from close() after a failed registration, or from
     * the server. It cancels any pending timer, reports FAIL, and retries in 10 seconds only while
     * isLogin holds.
     */
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        LogUtils.e("closed with exit code $code additional info: $reason")
        if (reconnectDisposable != null && !reconnectDisposable!!.isDisposed) {
            reconnectDisposable!!.dispose()
        }
        URLConnection.getFileNameMap()
        socketState=SOCKET_STATE_FAIL
        listeners[ViewType.SOCKET_STATE.ordinal]?.onMessage(socketState.toString())
        if (isLogin) {
            reconnectDisposable = reconnectObservable.subscribe(reconnectConsumer)
        }
    }

    /**
     * Binary frames are only logged; nothing is dispatched for them.
     */
    override fun onMessage(message: ByteBuffer?) {
        println("received ByteBuffer")
    }

    /**
     * Setting isLogin here means any later drop retries on its own. The SOCKET_STATE listener sees
     * "-1" before the handshake starts.
     */
    override fun connect() {
        isLogin=true
        socketState=SOCKET_STATE_ING
        listeners[ViewType.SOCKET_STATE.ordinal]?.onMessage(socketState.toString())
        super.connect()
    }

    /**
     * Also used by the reconnect timer and the offline dialog's second button. It repeats
     * connect's bookkeeping so the UI shows "connecting" for each retry.
     */
    override fun reconnect() {
        isLogin=true
        socketState=SOCKET_STATE_ING
        listeners[ViewType.SOCKET_STATE.ordinal]?.onMessage(socketState.toString())
        super.reconnect()
    }

    /**
     * Marks the link as up. isLogin is set again so a connection that opened without connect()
     * still retries after a drop.
     */
    override fun onOpen(handshake: ServerHandshake) {
        println("new connection opened")
        isLogin = true
        socketState=SOCKET_STATE_SUCCESS
        listeners[ViewType.SOCKET_STATE.ordinal]?.onMessage(socketState.toString())
    }

    /**
     * Any text frame, even an empty one, counts as proof the link is alive and re-reports SUCCESS
     * before parsing.
     */
    override fun onMessage(message: String) {
        socketState=SOCKET_STATE_SUCCESS
        listeners[ViewType.SOCKET_STATE.ordinal]?.onMessage(socketState.toString())
        if (message.isEmpty()) {
            return
        }
        // This decoded text replaces the parameter. It is what gets parsed and what is forwarded
        // to the listeners.
        val message = APIUtils.unicode2String(message)!!
        println("received message: $message")
        // An exception thrown while parsing or dispatching in this method is printed and the push
        // is dropped, so one malformed frame does not end the callback.
        try {
            val jsonObject = JSONObject(message)
            // A frame without a "type" field is ignored entirely.
            if (jsonObject.has("type")) {
                val type = jsonObject.getString("type")
                // The handshake reply carries a channel id in "data". The client fetches its
                // terminal id, then registers that terminal on the channel. If either request's
                // onConnect reports false, the socket is closed, and onClose then retries while
                // isLogin is true.
                if (type == PushType.CONNECT_SUCCESS.type) {
                    val channel = jsonObject.getString("data")
                    val iUserModel: IUserModel = UserModel()
                    request(
                        iUserModel.getTerminalId(),
                        isFlow = false,
                        onConnect = { connect ->
                            if (!connect) {
                                close()
                            }
                        },
                        onNext = { registerId ->
                            request(
                                iUserModel.registerSocket(channel, registerId.terminalid),
                                isFlow = false,
                                onConnect = { connect ->
                                    if (!connect) {
                                        close()
                                    }
                                })
                        })
                } else if (type == PushType.PING.type) {//心跳
                    // Answers the server's heartbeat with {"type":"ping"} so the server sees the
                    // client as alive.
                    send("{\"type\":\"" + PushType.PING.type + "\"}")
                } else if (type == PushType.LOGOUT.type) {//强制下线
                    // This callback runs on the socket's thread, so the dialog is built on the top
                    // activity's UI thread. logout() runs first so the forced close does not
                    // trigger an automatic reconnect.
                    val activity = ActivityUtils.getTopActivity()
                    if (activity != null) {
                        activity.runOnUiThread {
                            logout()
                            // The first button signs the user out through DataUtils.logout. The
                            // second button reconnects, which sets isLogin again.
                            NormalDialog(activity).title("下线通知")
                                .content(jsonObject.optString("msg") ?: "")
                                .style(1)
                                .btnText("退出", "重连")
                                .btnTextColor(0x8A000000.toInt(), activity.getColorRes(R.color.colorPrimary))
                                .apply {
                                    setOnBtnClickL(OnBtnClickL {
                                        dismiss()
                                        DataUtils.logout(activity)
                                    }, OnBtnClickL {
                                        dismiss()
                                        WebSocketSingle.reconnect()
                                    })
                                    // The dialog cannot be cancelled, so the user must pick one of
                                    // the two buttons.
                                    setCancelable(false)
                                }
                                .show()
                        }
                    } else {
                        // With no visible activity there is nothing to show a dialog on, so the
                        // user is logged out directly with the application context.
                        DataUtils.logout(Utils.getApp())
                    }
                } else if (type == PushType.MESSAGE_FRIEND.type) {//好友消息
                    //转发给聊天页面
                    listeners[ViewType.CHAT_SINGLE.ordinal]?.onMessage(message)

                    // The chat screen already has the raw text. This parse is only used to decide
                    // on a system notification.
                    val messageInfo =
                        jsonObject.optJSONObject("data").toString().toInfo(MessageInfo::class.java)
                    // The user's own messages, echoed back from the server, never raise a
                    // notification.
                    if (messageInfo.sendOpenId != DataUtils.getUserInfo().openid) {
                        val notificationManager =
                            Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        if (notificationManager != null) {
                            val notificationIntent = Intent(Utils.getApp(), MainActivity::class.java)
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            // Request code 1 and the same MainActivity intent are used here and in
                            // the group branch, so tapping any message notification opens the main
                            // screen.
                            val mResultIntent =
                                PendingIntent.getActivity(Utils.getApp(), 1, notificationIntent, 0)

                            // msgId is the notification id. A repeated push with the same msgId
                            // replaces its notification instead of adding a second one.
                            notificationManager.notify(
                                messageInfo.msgId,
                                Notification.Builder(Utils.getApp()).setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle("轻餐饮").setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                                    .setContentText(messageInfo.getShowText()).setTicker("您有新消息还未阅读")
                                    .setContentIntent(mResultIntent).setAutoCancel(true).build()
                            )
                        }
                    }

                } else if (type == PushType.MESSAGE_GROUP.type) {//群聊消息
                    //转发给聊天页面
                    listeners[ViewType.CHAT_SINGLE.ordinal]?.onMessage(message)

                    val messageInfo =
                        jsonObject.optJSONObject("data").toString().toInfo(MessageInfo::class.java)
                    if (messageInfo.sendOpenId != DataUtils.getUserInfo().openid) {
                        // Only groups already cached in DataUtils can notify. An unknown group, or
                        // one whose messageModel is not 1, stays silent.
                        val groupInfo = DataUtils.getGroupInfo(messageInfo.groupCode)
                        if (groupInfo != null && groupInfo.messageModel == 1) {
                            val notificationManager =
                                Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                            if (notificationManager != null) {
                                val notificationIntent =
                                    Intent(Utils.getApp(), MainActivity::class.java)
                                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                val mResultIntent = PendingIntent.getActivity(
                                    Utils.getApp(),
                                    1,
                                    notificationIntent,
                                    0
                                )

                                // Built the same way as the friend notification: sound and
                                // vibration, auto-cancel on tap, and the message's getShowText()
                                // as the body.
                                notificationManager.notify(
                                    messageInfo.msgId,
                                    Notification.Builder(Utils.getApp())
                                        .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("轻餐饮")
                                        .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                                        .setContentText(messageInfo.getShowText())
                                        .setTicker("您有新消息还未阅读").setContentIntent(mResultIntent)
                                        .setAutoCancel(true).build()
                                )
                            }
                        }
                    }

                } else if (type == PushType.MESSAGE_FRIEND_STATE.type) {//好友消息已读
                    //转发给聊天页面
                    listeners[ViewType.CHAT_SINGLE.ordinal]?.onMessage(message)

                } else if (type == PushType.MESSAGE_GROUP_STATE.type) {//群聊已读未读
                    //转发给聊天页面
                    listeners[ViewType.CHAT_SINGLE.ordinal]?.onMessage(message)

                } else if (type == PushType.MESSAGE_FRIEND_BACK.type) {//消息撤回
                    //转发给聊天页面
                    listeners[ViewType.CHAT_SINGLE.ordinal]?.onMessage(message)
                } else if (type == PushType.UPDATE_LATEST_MSG_LIST.type) {//校验最新消息列表
                    // The server sends the full latest-chat list. Rows whose lmid is missing from
                    // it are deleted, then the list is inserted, so the table mirrors the push.
                    val chatList = jsonObject.getJSONArray("data").toString()
                        .toList(ChatInfo::class.java)

                    UserDB.userDB.chatDao().let { dao ->
                        dao.deleteChatNotIn(chatList.map { it.lmid })

                        dao.insertChat(chatList)
                    }

                    // The listener is called after the chat table has been rewritten, so a screen
                    // that reloads on this signal reads the new rows.
                    listeners[ViewType.CHAT_UPDATE_LATEST_LIST.ordinal]?.onMessage(message)
                } else if (type == PushType.REFRESH_APPLY_LIST.type) {
                    // The apply list is fetched on the io scheduler. It is then reconciled like
                    // the chat list: applies whose id is absent are deleted, and the fetched list
                    // is inserted.
                    val userModel: UserModel = UserModel()

                    request(
                        userModel.applyList().subscribeOn(Schedulers.io()), isFlow = false,
                        onNext = { list ->
                            UserDB.userDB.chatDao().let { dao ->
                                dao.deleteApplyNotIn(list.map { it.id })

                                dao.insertApply(list)
                            }
                        })
                } else if (type == PushType.REFRESH_FRIEND_LIST.type) {
                    // Friends are replaced wholesale: every stored friend is deleted, then the
                    // fetched contact list is inserted.
                    val addressBookModel: AddressBookModel = AddressBookModel()

                    request(addressBookModel.getContactList(), isFlow = false,
                        onNext = { list ->
                            UserDB.userDB.userDao().let { dao ->
                                dao.deleteFriends()

                                dao.insertFriends(list)
                            }
                        })
                } else if (type == PushType.REFRESH_FRIEND_INFO.type) {
                    // Only this user's record is refetched and saved through DataUtils.saveUser;
                    // the friend list itself is not touched.
                    val openId = jsonObject.optJSONObject("data").optString("openId")
                    if (openId != null) {
                        val userModel: IUserModel = UserModel()

                        request(userModel.getUserInfo(openId), isFlow = false,
                            onNext = { userInfo ->
                                DataUtils.saveUser(userInfo)
                            })
                    }
                } else if (type == PushType.REFRESH_GROUP_LIST.type) {
                    // Groups are replaced wholesale, in the same delete-all-then-insert order as
                    // friends.
                    val addressBookModel: AddressBookModel = AddressBookModel()

                    request(addressBookModel.getGroupList(), isFlow = false,
                        onNext = { list ->
                            UserDB.userDB.userDao().let { dao ->
                                dao.deleteGroups()

                                dao.insertGroups(list)
                            }
                        })
                } else if (type == PushType.REFRESH_GROUP_INFO.type) {
                    // optInt yields 0 when the key is missing or not a number. 0 is therefore
                    // treated as "no group given", and no request is sent.
                    val groupCode = jsonObject.optJSONObject("data").optInt("groupCode")
                    if (groupCode != 0) {
                        val groupModel: GroupModel = GroupModel()

                        request(groupModel.getGroupInfo(groupCode), isFlow = false,
                            onNext = { groupInfo ->
                                DataUtils.saveGroupInfo(groupInfo)
                            })
                    }
                } else if (type == PushType.REFRESH_GROUP_MEMBER_INFO.type) {
                } else if (type == PushType.UPDATE_BUSINESS_LIST.type) {
                    // Fetches the business list for the signed-in user's openid and replaces every
                    // stored business row with it.
                    val businessModel: BusinessModel = BusinessModel()

                    request(businessModel.getUserBusinessList(
                        DataUtils.getUserInfo().openid), isFlow = false,
                        onNext = { list ->
                            UserDB.userDB.businessDao().let { dao ->
                                dao.deleteBusiness()
                                dao.insertBusiness(list)
                            }
                        })
                } else if (type == PushType.UPDATE_STORE_LIST.type) {
                    // Only the stores of business sid are deleted and replaced; other businesses'
                    // stores stay. A sid of 0 skips the refresh.
                    val sid = jsonObject.optJSONObject("data").optInt("sid")
                    if (sid != 0) {
                        val businessModel: BusinessModel = BusinessModel()

                        request(businessModel.getBusinessStoreList(sid), isFlow = false,
                            onNext = { list ->
                                UserDB.userDB.businessDao().let { dao ->
                                    dao.deleteStore(sid)
                                    dao.insertStore(list)
                                }
                            })
                    }
                } else if (type == PushType.UPDATE_BUSINESS_MENU.type) {
                    // The business-level menu is keyed by sid alone. A missing sid, read as 0,
                    // skips the refresh.
                    val sid = jsonObject.optJSONObject("data").optInt("sid")
                    if (sid != 0) {
                        val businessModel: BusinessModel = BusinessModel()

                        // A store id of 0 marks the business's own menu.
                        request(businessModel.getBusinessMenu(sid), isFlow = false,
                            onNext = { list ->
                                UserDB.replaceMenu(sid, 0, list)
                            })
                    }
                } else if (type == PushType.UPDATE_STORE_MENU.type) {
                    // Both ids are required. For example, sid=5 with no "storeid" gives storeId 0,
                    // and nothing is fetched.
                    val data = jsonObject.optJSONObject("data")
                    val sid = data.optInt("sid")
                    val storeId = data.optInt("storeid")
                    if (sid != 0 && storeId != 0) {
                        val businessModel: BusinessModel = BusinessModel()

                        request(businessModel.getBusinessStoreMenu(sid, storeId), isFlow = false,
                            onNext = { list ->
                                UserDB.replaceMenu(sid, storeId, list)
                            })
                    }
                } else if (type == PushType.UPDATE_BUSINESS.type) {
                    // Refreshes the origin data of business sid. Origin users and origins for that
                    // sid are both deleted before the fetched list is flattened and inserted
                    // again.
                    val sid = jsonObject.optJSONObject("data").optInt("sid")
                    if (sid != 0) {
                        val addressBookModel: AddressBookModel = AddressBookModel()

                        request(addressBookModel.getOriginList(sid), isFlow = false,
                            onNext = { list ->
                                UserDB.userDB.userDao().let { dao ->
                                    dao.deleteOriginUser(sid)
                                    dao.deleteOrigin(sid)

                                    // getOriginInfo fills originList from the fetched list, and
                                    // getOriginUsers derives the user rows from the same list.
                                    // Both are inserted under the sid just cleared.
                                    val originList = ArrayList<OriginInfo>()
                                    MainAddressOriginFragment.getOriginInfo(list, originList)

                                    dao.insertOrigin(originList)
                                    dao.insertOriginUser(MainAddressOriginFragment.getOriginUsers(list))
                                }
                            })
                    }
                } else {
                    //主界面
                    listeners[ViewType.MAIN.ordinal]?.onMessage(message)

                }
            }
        } catch (e: Exception) {
            // Failures are only printed. The socket stays open and the next frame is handled
            // normally.
            e.printStackTrace()
        }
    }

    /**
     * Mirrors onClose: it cancels the pending timer, reports FAIL and retries while isLogin holds.
     * If onClose also runs for the same failure, the earlier timer is disposed, so only one retry
     * stays pending.
     */
    override fun onError(e: Exception) {
        if (reconnectDisposable != null && !reconnectDisposable!!.isDisposed) {
            reconnectDisposable!!.dispose()
        }

        socketState= SOCKET_STATE_FAIL
        listeners[ViewType.SOCKET_STATE.ordinal]?.onMessage(socketState.toString())
        if (isLogin) {
            reconnectDisposable = reconnectObservable.subscribe(reconnectConsumer)
        }
    }

    /**
     * 添加监听
     */
    fun registerListener(viewType: ViewType, onMessageListener: OnMessageListener?) {
        // A second registration for the same type replaces the first, so only the latest screen
        // receives that type.
        listeners.put(viewType.ordinal, onMessageListener)
    }

    /**
     * 依据需求自行解绑
     * @param viewType 监听类型
     */
    fun unregisterListener(viewType: ViewType) {
        // Removes whatever listener is held for the type, even one registered by another screen.
        listeners.delete(viewType.ordinal)
    }

    /**
     * Removes the listener only while it is still the one registered for the type.
     */
    fun unregisterListener(viewType: ViewType, onMessageListener: OnMessageListener) {
        // Compares by identity, so a screen that is shutting down cannot remove a newer screen's
        // listener for the same type.
        if (listeners[viewType.ordinal] === onMessageListener) unregisterListener(viewType)
    }

    /**
     * The string is either a state code (SOCKET_STATE) or the decoded push JSON (every other
     * ViewType). The receiver must know which one its type gets.
     */
    interface OnMessageListener {
        fun onMessage(message: String)
    }
}
