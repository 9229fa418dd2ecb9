/*
 * Runs one conversation, either with a friend (extra openId) or with a group (extra groupCode).
 * The presenter loads and appends messages into chatSingleList, the same list the
 * ChatMessageAdapter shows, and reports back through the IChatSingleActivityView callbacks, which
 * notify the adapter and scroll. Pushed messages from WebSocketSingle are handed to the presenter
 * on the UI thread. Incoming messages not yet reported as read collect in unReadList until
 * chatRead sends their ids. The input bar switches among the emotion, more and voice panels,
 * records voice with MediaRecorder, and sends pictures, files, locations and cards returned by the
 * activities it starts for a result.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.SystemClock
import android.provider.OpenableColumns
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.message.MessageData
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import cn.alvidor.qingcanyin.mvp.presenter.ChatSingleActivityPresenter
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IChatSingleActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IChatSingleActivityView
import cn.alvidor.qingcanyin.toList
import cn.alvidor.qingcanyin.ui.activity.UserSelectionActivity.Selection.isSingle
import cn.alvidor.qingcanyin.ui.adapter.ChatEmotionAdapter
import cn.alvidor.qingcanyin.ui.adapter.ChatMessageAdapter
import cn.alvidor.qingcanyin.ui.fragment.MainChatFragment
import cn.alvidor.qingcanyin.ui.other.WebSocketSingle
import cn.alvidor.qingcanyin.utils.CacheUtils
import cn.alvidor.qingcanyin.utils.ChatFileUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.utils.EmojiUtils
import cn.alvidor.qingcanyin.utils.PermissionUtils
import cn.alvidor.qingcanyin.xyToast

import com.blankj.utilcode.util.KeyboardUtils
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia

import java.io.File
import java.io.FileOutputStream

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.chat_activity_single.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 单聊、群聊页面：extra "openId" 为好友单聊，"groupCode" 为群聊。
 * 关闭时以 resultCode 0 带回 "friendId"，MainChatFragment 据此清零未读数。
 */
class ChatSingleActivity : BaseActivity(), IChatSingleActivityView {
    /**
     * onActivityResult matches these codes together with PictureConfig.CHOOSE_REQUEST,
     * WebViewLocationActivity.CODE and UserSelectionActivity.CODE in one when, where the first
     * matching branch wins.
     */
    companion object {
        const val REQUEST_TAKE_PHOTO = 1
        const val REQUEST_FILE = 2
    }

    /**
     * Picks IChatSingleActivityView's implementation of getInterface from among the inherited
     * ones.
     */
    override fun <T> getInterface(): T = super<IChatSingleActivityView>.getInterface()

    /**
     * Created in init only after the friend-or-group check has passed.
     */
    private lateinit var iChatSingleActivityPresenter: IChatSingleActivityPresenter

    /** 好友openId，群聊时为空 */
    private var friendOpenId: String? = null
    /** 群号，单聊时为0 */
    private var groupCode = 0

    /** 消息列表，presenter直接往里加消息，adapter持有同一个实例 */
    private val chatSingleList = ArrayList<MessageInfo>()
    /**
     * Built in init because it takes this activity as its second argument.
     */
    private lateinit var chatMessageAdapter: ChatMessageAdapter

    /**
     * The adapter is built on this same list, so an item position indexes emotionList directly.
     */
    private val emotionList = EmojiUtils.get().toMutableList()
    private val chatEmotionAdapter = ChatEmotionAdapter(emotionList)

    /** 还没上报已读的对方消息 */
    private val unReadList = ArrayList<MessageInfo>()
    /** 列表不在底部时收到的新消息数，显示在tv_new_message */
    var unReadMsg = 0

    /** 按住删除键时为true */
    var mDelEmotion = false
    /**
     * 删除一个字符或表情，按住期间每100ms重复一次
     */
    val mRunnable: Runnable = object : Runnable {
        // Keeps going by reposting itself every 100 ms while mDelEmotion stays true and the field
        // still has text; clearing the flag or emptying the field ends the chain.
        override fun run() {
            if (mDelEmotion) {
                deleteEmotion()
                if (et_message.text?.isNotEmpty() == true) {
                    iv_delete_emotion.postDelayed(this, 100)
                }
            }
        }
    }

    /**
     * mediaRecorder is non-null only while a recording runs; recordFile and recordStartTime belong
     * to that same recording.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var recordFile: File? = null
    private var recordStartTime = 0L

    /**
     * Kept in a field so that the same instance is registered in onResume and unregistered in
     * onDestroy.
     */
    private val onMessageListener = object : WebSocketSingle.OnMessageListener {
        override fun onMessage(message: String) {
            // socket线程回调，切到主线程处理
            runOnUiThread {
                // An exception from handling one pushed message is printed and dropped rather than
                // ending the UI thread.
                try {
                    iChatSingleActivityPresenter.getFriendSendMsg(message, friendOpenId, groupCode)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun layoutId(): Int = R.layout.chat_activity_single

    override fun init() {
        friendOpenId = intent.getStringExtra("openId")
        groupCode = intent.getIntExtra("groupCode", 0)
        // 既没有好友也没有群，无法聊天
        if (friendOpenId == null && groupCode == 0) {
            // finish() still goes through this class's override, so the caller gets
            // START_CHAT_SINGLE_RESULT with a null friendId.
            finish()
            return
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The up arrow goes through onBackPressed, which ends in the same finish override as the
        // back key.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        iChatSingleActivityPresenter = ChatSingleActivityPresenter(this)

        //消息列表
        chatMessageAdapter = ChatMessageAdapter(chatSingleList, this)
        rv_chat_single.layoutManager = LinearLayoutManager(this)
        rv_chat_single.adapter = chatMessageAdapter
        rv_chat_single.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 手动滑到底部，新消息提示消失并上报已读
                if (unReadMsg > 0 && !recyclerView.canScrollVertically(1)) {
                    // Fires only while there are unseen new messages and the list cannot scroll
                    // down any further.
                    JumpToNewMessagesRunnable(chatMessageAdapter, this@ChatSingleActivity).run()
                }
            }
        })
        // Posted to the list's queue rather than run at once, so it runs after the click has been
        // handled.
        tv_new_message.setOnClickListener {
            rv_chat_single.post(JumpToNewMessagesRunnable(chatMessageAdapter, this))
        }
        //下拉加载更早的消息
        srl_chat_single.setOnRefreshListener {
            // Asks for messages older than the oldest one that has a server id; the last argument
            // is true for this pull-down load.
            iChatSingleActivityPresenter.getFriendMsg(friendOpenId, groupCode, oldestMsgId(), chatSingleList, true)
        }

        //表情
        rv_emotion.layoutManager = GridLayoutManager(this, 8)
        rv_emotion.adapter = chatEmotionAdapter
        chatEmotionAdapter.setOnItemClickListener { _, _, position ->
            insertEmotion(emotionList[position])
        }
        // A plain tap deletes one character or emoji before the cursor, or the selection.
        iv_delete_emotion.setOnClickListener { deleteEmotion() }
        iv_delete_emotion.setOnTouchListener(EmotionDeleteTouchListener(this))

        //按住说话
        tv_record.setOnTouchListener { _, event ->
            when (event.action) {
                // startRecord may only request the permission and return, in which case
                // mediaRecorder stays null and the later events do nothing.
                MotionEvent.ACTION_DOWN -> startRecord()
                // y is relative to the button, so a negative value means the finger is above its
                // top edge and release would cancel.
                MotionEvent.ACTION_MOVE -> if (mediaRecorder != null) {
                    tv_record.text = if (event.y < 0) "松开手指，取消发送" else "松开 发送"
                }
                // 手指移出按钮上方松开则取消
                MotionEvent.ACTION_UP -> stopRecord(event.y >= 0)
                // A release above the top edge, or a cancelled gesture, discards the recording;
                // stopRecord returns at once if nothing is recording.
                MotionEvent.ACTION_CANCEL -> stopRecord(false)
            }
            // Returning true consumes ACTION_DOWN, so the rest of the gesture keeps coming to this
            // listener.
            true
        }

        // 点输入框时收起面板，键盘照常弹出
        et_message.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) showPanel(null)
            // false lets the EditText handle the touch itself, so focus and the keyboard work as
            // usual.
            false
        }
        btn_send.setOnClickListener(this)
        btn_emotion.setOnClickListener(this)
        btn_more.setOnClickListener(this)
        tv_more_voice.setOnClickListener(this)
        tv_more_album.setOnClickListener(this)
        tv_more_camera.setOnClickListener(this)
        tv_more_file.setOnClickListener(this)
        tv_more_location.setOnClickListener(this)
        tv_more_card.setOnClickListener(this)

        //首次加载最新一页
        iChatSingleActivityPresenter.getFriendMsg(friendOpenId, groupCode, "", chatSingleList, false)
    }

    override fun onResume() {
        super.onResume()
        // The chat screen in front takes the pushes, also when it comes back over another chat
        WebSocketSingle.registerListener(WebSocketSingle.ViewType.CHAT_SINGLE, onMessageListener)
        // 昵称、群名可能在详情页改过
        if (friendOpenId != null || groupCode != 0) setChatTitle()
    }

    override fun onButtonClick(view: View) {
        when (view) {
            btn_send -> {
                // Empty or whitespace-only text sends nothing.
                if (et_message.text.isNullOrBlank()) return
                iChatSingleActivityPresenter.sendTextMsg(friendOpenId, groupCode, et_message, "", chatSingleList)
            }
            // The same button toggles its panel, because showPanel hides a panel that is already
            // visible.
            btn_emotion -> showPanel(ll_emotion)
            btn_more -> showPanel(ll_more)
            //语音：先申请录音权限
            tv_more_voice -> {
                PermissionUtils.setSettingPermissionSucceed {
                    // The voice panel is only ever opened here, since calling showPanel on a
                    // visible panel would close it.
                    if (fl_voice.visibility != View.VISIBLE) showPanel(fl_voice)
                }
                // The callback is set before the request so it is in place when the grant arrives;
                // the slot holds one callback at a time and the next request replaces it.
                PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO)
            }
            //相册
            tv_more_album -> {
                showPanel(null)
                iChatSingleActivityPresenter.startImagePicker(this, PictureConfig.CHOOSE_REQUEST, ArrayList<LocalMedia>())
            }
            //拍照、摄像
            tv_more_camera -> {
                showPanel(null)
                // RECORD_AUDIO is requested along with CAMERA, because the capture screen can
                // return a video (result 1002).
                PermissionUtils.setSettingPermissionSucceed {
                    startActivityForResult<ChatSingleTakePhotoActivity>(REQUEST_TAKE_PHOTO)
                }
                PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            }
            //文件
            tv_more_file -> {
                showPanel(null)
                // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream,
                // which getFilePath needs.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                        .setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE)
                try {
                    // On a device with no app that handles the intent, a toast is shown instead.
                    startActivityForResult(intent, REQUEST_FILE)
                } catch (e: ActivityNotFoundException) {
                    xyToast("没有可用的文件管理器")
                }
            }
            //位置
            tv_more_location -> {
                showPanel(null)
                startActivityForResult<WebViewLocationActivity>(WebViewLocationActivity.CODE)
            }
            //名片，单选一个用户
            tv_more_card -> {
                showPanel(null)
                val selectIntent = Intent(this, UserSelectionActivity::class.java)
                // isSingle is set on the intent to limit the picker to one user.
                selectIntent.isSingle = true
                startActivityForResult(selectIntent, UserSelectionActivity.CODE)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Item id 1 is the one that onOptionsItemSelected looks for.
        menu?.add(Menu.NONE, 1, 1, "详情")?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == 1) {
            // A group code wins: with groupCode set, group details open even if an openId was also
            // given.
            if (groupCode != 0) {
                startActivity<GroupDetailsActivity>("groupCode" to groupCode)
            } else {
                friendOpenId?.let { startActivity<UserDetailsActivity>("openId" to it) }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A picked image is sent only on RESULT_OK with data present.
            PictureConfig.CHOOSE_REQUEST -> if (resultCode == Activity.RESULT_OK && data != null) {
                iChatSingleActivityPresenter.startImagePickerResult(this, data, chatSingleList, friendOpenId, groupCode)
            }
            // 拍摄页返回 1001 照片 / 1002 视频 / 1003 相机打开失败
            REQUEST_TAKE_PHOTO -> {
                // The path is read before resultCode is looked at; missing data gives a null path,
                // which both send branches reject.
                val path = data?.getStringExtra("path")
                when (resultCode) {
                    // A photo goes through the same presenter path as a picked image, this time
                    // with a file path.
                    1001 -> if (!path.isNullOrEmpty()) {
                        iChatSingleActivityPresenter.startImagePickerResult(this, path, chatSingleList, friendOpenId, groupCode)
                    }
                    1002 -> if (!path.isNullOrEmpty()) {
                        iChatSingleActivityPresenter.startTakePhotoResult(this, path, chatSingleList, friendOpenId, groupCode)
                    }
                    // The failure code needs no path.
                    1003 -> xyToast("相机打开失败")
                }
            }
            REQUEST_FILE -> {
                val uri = data?.data
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    // content uri 需要先拷贝到本地才能上传
                    thread {
                        // Runs off the UI thread because a content uri is copied in full before
                        // sending.
                        val path = getFilePath(uri)
                        // The result goes back to the UI thread for the toast or the presenter
                        // call.
                        runOnUiThread {
                            if (path == null) {
                                xyToast("无法读取该文件")
                            } else {
                                iChatSingleActivityPresenter.sendFileMessage(path, chatSingleList, friendOpenId, groupCode)
                            }
                        }
                    }
                }
            }
            WebViewLocationActivity.CODE -> {
                val location = data?.getStringExtra("locationInfo")
                if (resultCode == Activity.RESULT_OK && !location.isNullOrEmpty()) {
                    iChatSingleActivityPresenter.sendLocation(location, friendOpenId, groupCode, chatSingleList)
                }
            }
            // The picker signals success with its own CODE as the result code, not with RESULT_OK.
            UserSelectionActivity.CODE -> if (resultCode == UserSelectionActivity.CODE) {
                // Only the first user in the decoded list is sent as a card, and an empty list
                // sends nothing.
                data?.getStringExtra("userList").toList<String>().firstOrNull()?.let {
                    iChatSingleActivityPresenter.sendCard(it, friendOpenId, groupCode, chatSingleList)
                }
            }
        }
    }

    override fun finish() {
        // Every way out, including the early exit in init and the up arrow, returns
        // START_CHAT_SINGLE_RESULT; in a group chat friendId is null.
        setResult(MainChatFragment.START_CHAT_SINGLE_RESULT, Intent().putExtra("friendId", friendOpenId))
        super.finish()
    }

    override fun onDestroy() {
        WebSocketSingle.unregisterListener(WebSocketSingle.ViewType.CHAT_SINGLE, onMessageListener)
        // Clears the shared permission callback, because the callbacks set in onButtonClick
        // capture this activity.
        PermissionUtils.setSettingPermissionSucceed(null)
        // Stops a delete repeat still in progress, since mRunnable checks this flag before acting.
        mDelEmotion = false
        // Discards a recording that is still running, together with its file.
        stopRecord(false)
        super.onDestroy()
    }

    /**
     * 第三个参数是presenter原样带回的isRefresh：true为下拉加载的更早消息，false为首次加载；
     * position是插在列表前面的条数
     */
    override fun getFriendListSuccess(list: ArrayList<MessageInfo>, position: Int, hasMore: Boolean) {
        srl_chat_single.finishRefresh()
        // The presenter has already changed chatSingleList, so the whole list is redrawn.
        chatMessageAdapter.notifyDataSetChanged()
        // Older rows were inserted at the front. Scrolling to index position with offset 0 keeps
        // the former first message at the top: after 20 older messages are added, it sits at index
        // 20 and stays in view.
        if (hasMore) {
            // 保持原来第一条消息的位置不动
            if (position > 0) {
                (rv_chat_single.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        } else {
            // Posted so the jump to the last row happens after the new rows are laid out.
            rv_chat_single.post(MoveListLastRunnable(chatMessageAdapter, this))
        }
        val selfOpenId = DataUtils.userInfo.openid
        // Only the position rows inserted at the front are checked; those from others that are not
        // yet read (isRead != 2) join unReadList. For example, 20 new rows with 5 unread ones from
        // the friend add 5.
        list.take(position).filterTo(unReadList) { it.sendOpenId != selfOpenId && it.isRead != 2 }
        // Reports them right away, whether or not they are on screen.
        chatRead()
    }

    override fun getFriendSendMessage(messageInfo: MessageInfo, friendOpenId: String?, groupCodeI: Int) {
        // Measured before the add, because once the new row is inserted the list can always scroll
        // further down.
        val isBottom = !rv_chat_single.canScrollVertically(1)
        chatSingleList.add(messageInfo)
        chatMessageAdapter.notifyItemInserted(chatSingleList.lastIndex)
        // 自己在其他设备发的消息
        if (messageInfo.sendOpenId == DataUtils.userInfo.openid) {
            // Your own messages from another device are never counted as unread; they only scroll
            // into view.
            rv_chat_single.post(MoveListLastRunnable(chatMessageAdapter, this))
            return
        }
        unReadList.add(messageInfo)
        // At the bottom, the message is shown and reported as read at once.
        if (isBottom) {
            rv_chat_single.post(MoveListLastRunnable(chatMessageAdapter, this))
            chatRead()
        } else {
            // Otherwise it stays in unReadList and the counter grows; the third such message shows
            // "3条新消息".
            unReadMsg++
            tv_new_message.text = "${unReadMsg}条新消息"
            tv_new_message.visibility = View.VISIBLE
        }
    }

    /**
     * 对方已读，自己发的消息全部标为已读
     */
    override fun setFriendListState() {
        val selfOpenId = DataUtils.userInfo.openid
        for (info in chatSingleList) {
            // Every message you sent in the loaded list is set to 2, not only the newest.
            if (info.sendOpenId == selfOpenId) info.isRead = 2
        }
        chatMessageAdapter.notifyDataSetChanged()
    }

    /**
     * 对方撤回消息，改成提示
     */
    override fun setFriendMessageBack(msgId: Int) {
        val index = chatSingleList.indexOfFirst { it.msgId == msgId }
        // An id not in the loaded list is ignored.
        if (index < 0) return
        val info = chatSingleList[index]
        // The row stays in place and only changes its type to TIP with fixed text, so the
        // positions of the other rows stay the same.
        info.type = MessageInfo.MessageType.TIP.type
        info.data = MessageData().apply { text = "对方撤回了一条消息" }
        // Dropped from the pending list so a recalled message is not reported as read.
        unReadList.remove(info)
        chatMessageAdapter.notifyItemChanged(index)
    }

    override fun refreshItem(position: Int) {
        // Positions outside the list are ignored.
        if (position in 0 until chatSingleList.size) chatMessageAdapter.notifyItemChanged(position)
    }

    /**
     * 自己发出的消息已加入列表
     */
    override fun notifyChatSingleItem(position: Int) {
        chatMessageAdapter.notifyItemInserted(position)
        // The presenter has already added the message to chatSingleList; this only redraws and
        // scrolls to the end.
        rv_chat_single.post(MoveListLastRunnable(chatMessageAdapter, this))
    }

    override fun setGroupMessageState(msgId: Int, readCount: Int, allRead: Int) {
        val index = chatSingleList.indexOfFirst { it.msgId == msgId }
        if (index < 0) return
        // Only the read count and the all-read flag change; the row is redrawn in place.
        chatSingleList[index].readCount = readCount
        chatSingleList[index].isAllRead = allRead
        chatMessageAdapter.notifyItemChanged(index)
    }

    /**
     * 上报已读：单聊按好友，群聊按消息id（逗号分隔）
     */
    fun chatRead() {
        // Nothing pending means no request.
        if (unReadList.isEmpty()) return
        // Each pending message is mapped by ChatReadMsgIdMapper, and the results are joined with
        // commas; if they are 12 and 15, the string is "12,15".
        val ids = unReadList.map(ChatReadMsgIdMapper).joinToString(",")
        // Cleared before the call, so the next call only carries messages added since.
        unReadList.clear()
        iChatSingleActivityPresenter.setChatRead(friendOpenId, groupCode, ids)
    }

    /**
     * 最早一条已发送消息的id，下拉加载比它更早的消息
     */
    private fun oldestMsgId(): String {
        // Rows with msgId 0 are skipped. If no row has an id, the result is "", the same value the
        // first load passes.
        return chatSingleList.firstOrNull { it.msgId != 0 }?.msgId?.toString() ?: ""
    }

    private fun setChatTitle() {
        if (groupCode != 0) {
            // Falls back to "群聊" when the group is not in the local cache.
            tv_chat_title.text = DataUtils.getGroupInfo(groupCode)?.groupName ?: "群聊"
        } else {
            // Neither a group nor a friend means the title is left as it is.
            val openId = friendOpenId ?: return
            val user = DataUtils.getUserInfo(openId)
            if (user != null) {
                tv_chat_title.text = user.nickname
            } else {
                // The title is filled in only when the callback reports true, by reading the cache
                // again.
                CacheUtils.getUserInfo(openId) {
                    if (it) tv_chat_title.text = DataUtils.getUserInfo(openId)?.nickname
                }
            }
        }
    }

    /**
     * 显示表情、更多或语音面板之一；再点一次同一个则收起，传null全部收起
     */
    private fun showPanel(panel: View?) {
        for (v in arrayOf<View>(ll_emotion, ll_more, fl_voice)) {
            // Only the requested panel can become visible, and only if it was hidden. For example,
            // with ll_emotion open, pressing the emotion button again hides it, and the other two
            // panels are always hidden.
            v.visibility = if (v == panel && v.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        }
        // The keyboard is hidden only when a panel was asked for; null, from a touch on the field,
        // leaves the keyboard alone.
        if (panel != null) KeyboardUtils.hideSoftInput(et_message)
    }

    /**
     * 在光标处插入表情
     */
    private fun insertEmotion(emotion: String) {
        val editable = et_message.text ?: return
        val start = et_message.selectionStart
        val end = et_message.selectionEnd
        // A selection value of -1 means there is no cursor, so the emotion goes to the end.
        if (start < 0 || end < 0) {
            editable.append(emotion)
        } else {
            // min and max handle a selection made backwards; selected text is replaced by the
            // emotion.
            editable.replace(minOf(start, end), maxOf(start, end), emotion)
        }
    }

    /**
     * 删除光标前一个字符（表情可能占两个char），有选中则删除选中
     */
    private fun deleteEmotion() {
        val editable = et_message.text ?: return
        var start = et_message.selectionStart
        var end = et_message.selectionEnd
        if (start < 0 || end < 0) {
            start = editable.length
            end = editable.length
        }
        // Swaps the two values so start is never after end.
        if (start > end) start = end.also { end = start }
        if (start == end) {
            // With a cursor at 0, there is nothing before it to delete.
            if (end == 0) return
            // Steps back one code point rather than one char, so an emoji stored as a surrogate
            // pair is removed whole: with end at 5 after such an emoji, start becomes 3.
            start = Character.offsetByCodePoints(editable, end, -1)
        }
        editable.delete(start, end)
    }

    private fun startRecord() {
        // Without permission, the press only requests it and records nothing; the user has to
        // press again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO)
            return
        }
        // Falls back to the app cache directory when no audio directory is set.
        val dir = ChatFileUtils.AUDIO_SAVE_DIR ?: cacheDir.absolutePath
        // The name carries a millisecond timestamp, so each recording gets its own file.
        val file = File(dir, "audio_${System.currentTimeMillis()}.m4a")
        val recorder = MediaRecorder()
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(file.absolutePath)
            // The limit is configured in seconds, while setMaxDuration takes milliseconds.
            recorder.setMaxDuration(ChatFileUtils.DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND * 1000)
            //到最长时间直接发送
            recorder.setOnInfoListener { _, what, _ ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) stopRecord(true)
            }
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the recorder and the file are released, and no field is set, so a later
            // stopRecord does nothing.
            recorder.release()
            file.delete()
            xyToast("录音失败")
            return
        }
        // These fields are set only after start succeeded; stopRecord relies on mediaRecorder
        // being non-null only for a live recording.
        mediaRecorder = recorder
        recordFile = file
        recordStartTime = SystemClock.elapsedRealtime()
        tv_record.text = "松开 发送"
    }

    /**
     * 停止录音，send为true且时长够1秒则发送，否则删除录音文件
     */
    private fun stopRecord(send: Boolean) {
        // The field is cleared first, so a second call, from the max-duration listener and the
        // release together, returns here.
        val recorder = mediaRecorder ?: return
        mediaRecorder = null
        tv_record.text = "按住 说话"
        // Whole seconds, rounded down: 1.8 s gives 1 and is sent, while 0.9 s gives 0 and counts
        // as too short.
        val duration = ((SystemClock.elapsedRealtime() - recordStartTime) / 1000).toInt()
        try {
            // stop can throw when almost nothing was recorded, so the exception is caught and the
            // cleanup goes on.
            recorder.stop()
        } catch (e: RuntimeException) {
            // 录音太短时stop会抛异常
            e.printStackTrace()
        }
        // The recorder is released in every case.
        recorder.release()
        // The file is taken and cleared here as well, so it belongs to this call alone.
        val file = recordFile ?: return
        recordFile = null
        // A cancelled recording deletes its file without a message.
        if (!send) {
            file.delete()
        } else if (duration < 1 || file.length() == 0L) {
            file.delete()
            xyToast("说话时间太短")
        } else {
            iChatSingleActivityPresenter.sendAudioFile(Uri.fromFile(file), duration, chatSingleList, friendOpenId, groupCode)
        }
    }

    /**
     * 选中文件的本地路径：file uri 直接用，content uri 拷贝到 cacheDir/file 下（保留原文件名）
     */
    private fun getFilePath(uri: Uri): String? {
        // A file uri is used as it is, with no copy.
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        return try {
            var name: String? = null
            // DISPLAY_NAME gives the name shown to the user, which is kept for the copy.
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) name = it.getString(0)
            }
            val dir = File(cacheDir, "file")
            dir.mkdirs()
            // Falls back to the last path segment and then to a timestamp. A slash becomes an
            // underscore so the name cannot reach a subfolder: "a/b.pdf" becomes "a_b.pdf". A copy
            // with the same name overwrites the earlier one.
            val fileName = (name ?: uri.lastPathSegment ?: "file_${System.currentTimeMillis()}").replace('/', '_')
            val file = File(dir, fileName)
            // A provider that returns no stream makes the whole call return null.
            val input = contentResolver.openInputStream(uri) ?: return null
            // use closes both streams, even when the copy fails.
            input.use { FileOutputStream(file).use { output -> it.copyTo(output) } }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while querying or copying gives null, which the caller turns into a
            // toast.
            null
        }
    }
}
