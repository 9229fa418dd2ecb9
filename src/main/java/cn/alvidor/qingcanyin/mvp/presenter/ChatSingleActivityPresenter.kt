/*
 * Runs one chat screen, single or group, where groupCode 0 selects single chat and any other value
 * selects that group. Each send method first adds a MessageInfo with sendState 0 to the caller's
 * chatSingleList and shows it, then sends it. Audio, picture, video and file messages are first
 * uploaded through FileModel, and the message goes out only once a fileKey comes back. The result
 * is written back as sendState 1 with the server msgId, or as -1. getFriendMsg can prepend history
 * to the same list while an upload is running, so the upload callbacks look up the row again with
 * indexOf instead of keeping a stored index.
 */
package cn.alvidor.qingcanyin.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.widget.EditText
import cn.alvidor.qingcanyin.entity.LocalInfo
import cn.alvidor.qingcanyin.entity.message.MessageData
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import cn.alvidor.qingcanyin.entity.message.MessageSend
import cn.alvidor.qingcanyin.entity.message.MsgDataInfo
import cn.alvidor.qingcanyin.entity.message.MsgDataPicture
import cn.alvidor.qingcanyin.mvp.model.ChatModel
import cn.alvidor.qingcanyin.mvp.model.FileModel
import cn.alvidor.qingcanyin.mvp.model.UserModel
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IChatSingleActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IChatSingleActivityView
import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment
import cn.alvidor.qingcanyin.utils.ChatFileUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.utils.Utils
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.urlEncode
import cn.alvidor.qingcanyin.getMimeType
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one ChatModel and one FileModel for all calls made on this presenter; the screen state
 * lives in the list the caller passes in, not here.
 */
class ChatSingleActivityPresenter(override var iView: IView) : IChatSingleActivityPresenter {
    private val chatModel: ChatModel = ChatModel()
    private val iFileModel: FileModel = FileModel()
    /**
     * The cast runs once, at construction, and throws ClassCastException if iView.getInterface()
     * is not an IChatSingleActivityView.
     */
    internal val view = iView.getInterface() as IChatSingleActivityView

    /**
     * 发送消息，群聊和单聊共用，这里将View 和 lifecycle以参数的形式传进来
     */
    companion object {
        /**
         * Static so a caller without a presenter can send, by passing the lifecycle owner and view
         * in. On success it stores messageid as msgId and sets sendState 1; on a failed completion
         * it sets -1. Either way it redraws the index passed in, which is not looked up again when
         * the reply arrives.
         */
        fun sendMsg(groupCode: Int, friendOpenId: String, msg: String, messageInfo: MessageInfo, index: Int, lifecycle: BaseActivity, view: IChatSingleActivityView) {
            if (groupCode == 0)//单聊
                // Single chat sends from the current user's openid to friendOpenId; the group
                // branch below passes friendOpenId as the fourth argument of sendToGroup.
                ChatModel().sendToFriend(DataUtils.userInfo.openid, friendOpenId, msg, lifecycle)
                    .request(complete = { if (!it) { messageInfo.sendState = -1;view.refreshItem(index); } }) {
                        // Runs only when the request returns a result; the complete callback above
                        // handles only the failed case (it == false).
                        messageInfo.msgId = it.messageid
                        messageInfo.sendState = 1
                        view.refreshItem(index)
                    }
            else//群聊
                ChatModel().sendToGroup(groupCode, DataUtils.userInfo.openid, msg, friendOpenId, lifecycle)
                    .request(complete = { if (!it) { messageInfo.sendState = -1;view.refreshItem(index); } }) {
                        messageInfo.msgId = it.messageid
                        messageInfo.sendState = 1
                        view.refreshItem(index)
                    }
        }
    }

    /**
     * Forwards to the interface's default implementation; this class adds nothing here.
     */
    override val activity: BaseActivity
        get() = super.activity

    /**
     * Forwards to the interface's default implementation unchanged.
     */
    override fun getFragment(): BaseFragment {
        return super.getFragment()
    }

    /**
     * The Intent overload is left to the interface default; the filePath overload further down is
     * the one this class implements.
     */
    override fun startImagePickerResult(context: Context, intent: Intent, chatSingleList: ArrayList<MessageInfo>, friendOpenId: String?, groupCode: Int) {
        super.startImagePickerResult(context, intent, chatSingleList, friendOpenId, groupCode)
    }

    /**
     * 拉取历史消息，先判断是单聊还是群聊
     */
    override fun getFriendMsg(friendOpenId: String?, groupCode: Int, messageId: String?, chatSingleList: ArrayList<MessageInfo>, isFirstLoad: Boolean) {
        // messageId is force-unwrapped in both branches, so a null messageId throws before any
        // request is made.
        if (groupCode == 0) {
            chatModel.getFriendSendMsgList(friendOpenId!!, DataUtils.userInfo.openid, messageId!!, "", activity)
                .request(complete = { if (!it) view.getFriendListSuccess(chatSingleList, 0, isFirstLoad) }) {
                    // Prepending moves every existing row down by the number of messages loaded:
                    // with 20 older messages, a pending row at index 5 becomes index 25. Upload
                    // callbacks use indexOf for this reason.
                    chatSingleList.addAll(0, it)
                    view.getFriendListSuccess(chatSingleList, it.size, isFirstLoad)
                }
        } else {
            chatModel.getGroupSendMsgList(groupCode, messageId!!, "", activity)
                .request(complete = { if (!it) view.getFriendListSuccess(chatSingleList, 0, isFirstLoad) }) {
                    chatSingleList.addAll(0, it)
                    view.getFriendListSuccess(chatSingleList, it.size, isFirstLoad)
                }
        }
    }

    /**
     * 设置消息已读
     */
    override fun setChatRead(friendOpenId: String?, groupCode: Int, messageIds: String?) {
        // friendOpenId takes priority; the group read is sent only when there is no friend and
        // messageIds is set, and nothing is sent if both are null.
        if (friendOpenId != null)
            chatModel.setChatRead(friendOpenId, activity).request()
        else if (messageIds != null)
            chatModel.setGroupRead(groupCode, messageIds, activity).request()
    }

    /**
     * 发送文字消息
     */
    override fun sendTextMsg(friendOpenId: String?, groupCode: Int, et_message: EditText, imageUri: String, chatSingleList: ArrayList<MessageInfo>) {
        // The row is built and shown before the network call, so the text appears at once with
        // sendState 0.
        val messageInfo = MessageInfo()
        messageInfo.sendState = 0
        messageInfo.type = MessageInfo.MessageType.TEXT.type
        messageInfo.sendOpenId = DataUtils.userInfo.openid
        messageInfo.friendOpenId = friendOpenId
        messageInfo.groupCode = groupCode

        val msgData = MessageData()
        // Stored URL-encoded, so the same encoded text is what gets rendered locally and what
        // toText() sends.
        msgData.text = et_message.text.toString().urlEncode()//url编码
        if (groupCode != 0)//群聊@功能，数据定义为集合
            // Group messages carry an empty appoint list, so the field is present even when no one
            // is mentioned.
            msgData.appoint = listOf()
        messageInfo.data = msgData
        chatSingleList.add(messageInfo)
        // The index is taken right after add, so it is the new last row, e.g. size 8 after the add
        // gives index 7.
        val index = chatSingleList.size - 1
        view.notifyChatSingleItem(index)


        val msgSend = MessageSend<MsgDataInfo>()
        msgSend.type = MessageInfo.MessageType.TEXT.type

        msgSend.data = messageInfo.data?.toText()
        val msg = msgSend.toJson()

        // A null friendOpenId becomes an empty string, as the companion sendMsg does not accept
        // null.
        sendMsg(groupCode, friendOpenId ?: "", msg, messageInfo, index)

        // The field is cleared only after its text has been copied into msgData above.
        et_message.text.clear()
    }

    /**
     * 接收好友推送消息
     */
    @Throws(JSONException::class)
    override fun getFriendSendMsg(message: String, friendOpenId: String?, groupCode: Int) {
        // Malformed push text throws JSONException out of this method, as the @Throws declaration
        // states.
        val jsonObject = JSONObject(message)
        val type = jsonObject.optString("type")
        // Friend and group pushes share one path: the data object is parsed into a MessageInfo and
        // shown only if it belongs to the open conversation.
        if (type == "messageFriend" || type == "messageGroup") {// 好友信息推送
            val dataJson = jsonObject.optJSONObject("data")
            val messageInfo = Gson().fromJson<MessageInfo>(dataJson.toString(), MessageInfo::class.java)
            // A push for another friend or group is dropped here, e.g. friendOpenId "a" with a
            // message for "b" and groupCode 0 matches neither test.
            if ((friendOpenId != null && friendOpenId == messageInfo.friendOpenId)
                    || (groupCode != 0 && groupCode == messageInfo.groupCode)) {
                view.getFriendSendMessage(messageInfo, friendOpenId, groupCode)
            }
        } else if (type == "messageFriendState") {//好友状态改变，如：[对方已读]
            // getJSONObject and getString throw JSONException if data or openId is missing, unlike
            // the opt calls used for normal messages.
            val openId = jsonObject.getJSONObject("data").getString("openId")
            if (openId == friendOpenId)//推送的openId和当前好友是同一个用户
                view.setFriendListState()
        } else if (type == "messageGroupState") {//群已读推送
            val dataJson = jsonObject.getJSONObject("data")
            // Read as a long and compared with groupCode widened to long, so the Int groupCode is
            // never narrowed.
            val groupCodeL = dataJson.getLong("groupCode")
            if (groupCodeL == groupCode.toLong()) {//返回的groupCode和现在的groupCode是同一个值
                val msgId = dataJson.getInt("msgId")
                val readCount = dataJson.getInt("readCount")
                val allRead = dataJson.getInt("allRead")
                view.setGroupMessageState(msgId, readCount, allRead)
            }
        } else if (type == "messageFriendBack") {//撤回消息
            val dataJson = jsonObject.getJSONObject("data")
            val openId = dataJson.getString("openId")
            if (openId == friendOpenId) { //推送的openId和当前好友是同一个用户
                val msgId = dataJson.getInt("msgId")
                view.setFriendMessageBack(msgId)
            }
        }
    }

    /**
     * 发送语音
     */
    override fun sendAudioFile(audioPath: Uri, duration: Int, chatSingleList: ArrayList<MessageInfo>, friendOpenId: String?, groupCode: Int) {
        // The path of the recorded Uri is used as a local file path for the size check, the stored
        // filePath and the upload.
        val file = File(audioPath.path)
        // A missing or empty file is only logged; no row is added and nothing is uploaded.
        if (file.exists() && file.length() != 0L) {
            val messageInfo = MessageInfo()
            messageInfo.type = MessageInfo.MessageType.AUDIO.type
            messageInfo.sendOpenId = DataUtils.userInfo.openid
            messageInfo.friendOpenId = friendOpenId
            messageInfo.groupCode = groupCode
            messageInfo.sendState = 0

            val msgData = MessageData()
            msgData.duration = duration
            msgData.filePath = audioPath.path//本地路径
            // Integer division by 1000, so 25 600 bytes is stored as 25 and any file under 1000
            // bytes as 0.
            msgData.fileSize = file.length() / 1000

            messageInfo.data = msgData
            chatSingleList.add(messageInfo)
            view.notifyChatSingleItem(chatSingleList.lastIndex)

            //开始上传
            iFileModel.uploadFile(audioPath.path, object : FileModel.UploadFileCallback {
                override fun onSuccess(fileKey: String) {
                    Log.e("uploadFile", fileKey)
                    messageInfo.data?.fileKey = fileKey

                    val msgSend = MessageSend<MsgDataInfo>()
                    msgSend.type = MessageInfo.MessageType.AUDIO.type
                    // toAudio() is called after fileKey is set on the same MessageData, so the
                    // sent payload includes the key.
                    msgSend.data = messageInfo.data?.toAudio()
                    val msg = msgSend.toJson()//包装好的消息

                    sendData(groupCode, friendOpenId, msg, messageInfo, fileKey, chatSingleList)
                }

                override fun onProgress(progress: Double) {
                    super.onProgress(progress)
                    Log.e("uploadFile", progress.toString())
                }

                // Here onFinish only logs; for audio, sendState changes only inside sendData.
                override fun onFinish(isSuccess: Boolean) {
                    Log.e("uploadFile", "$isSuccess")
                }

            })
        } else Log.e("sendAudioFile", "发送语音失败，文件长度为0或语音权限没有开启")

    }

    /**
     * 选择图片视频，设置参数的方法
     */
    override fun startImagePicker(activity: Activity, requestCode: Int, selectList: ArrayList<LocalMedia>) {
        // The chosen media come back to the activity under requestCode, and each path is then
        // passed to startImagePickerResult or a related send method by the caller.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage() and PictureMimeType.ofVideo())// 全部
            .maxSelectNum(9)// 最大图片选择数量
            .minSelectNum(0)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.MULTIPLE)// 多选
            .previewImage(true)// 是否可预览图片
            .isCamera(true)// 是否显示拍照按钮
            .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
            .setOutputCameraPath(ChatFileUtils.PHOTO_SAVE_DIR)// 自定义拍照保存路径
            .enableCrop(false)// 是否裁剪
            .compress(true)// 是否压缩
            .glideOverride(100, 100)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
            .withAspectRatio(1, 1)// int 裁剪比例
            .hideBottomControls(true)// 是否显示uCrop工具栏
            .isGif(true)// 是否显示gif图片
            .compressSavePath(ChatFileUtils.PHOTO_SAVE_DIR)//压缩图片保存地址
            .openClickSound(false)// 是否开启点击声音
            .selectionMedia(selectList)// 传入已选图片
            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(requestCode)
    }

    /**
     * 发送选择的图片：先读取原图的宽高用于展示，
     * 再上传到文件服务器，拿到key后组合成一个对象发送到服务器
     */
    override fun startImagePickerResult(context: Context, filePath: String, chatSingleList: ArrayList<MessageInfo>, friendOpenId: String?, groupCode: Int) {
        // The picture row is shown before upload, using the local file and the size read below.
        val messageInfo = MessageInfo()
        messageInfo.sendState = 0
        messageInfo.sendOpenId = DataUtils.userInfo.openid
        messageInfo.friendOpenId = friendOpenId
        messageInfo.groupCode = groupCode
        messageInfo.type = MessageInfo.MessageType.PICTURE.type

        val msgData = MessageData()
        msgData.filePath = filePath//本地路径
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, which Android sets to -1 if the file cannot be decoded.
        options.inJustDecodeBounds = true//只拿宽高
        BitmapFactory.decodeFile(filePath, options)
        msgData.width = options.outWidth.toFloat()
        msgData.height = options.outHeight.toFloat()

        messageInfo.data = msgData
        chatSingleList.add(messageInfo)
        view.notifyChatSingleItem(chatSingleList.lastIndex)

        iFileModel.uploadFile(filePath, object : FileModel.UploadFileCallback {
            override fun onSuccess(fileKey: String) {
                messageInfo.data?.fileKey = fileKey
                // After upload the image is decoded in full by Glide to get its real size; the
                // message is sent only from onResourceReady, so no message is sent if Glide cannot
                // load the file.
                Glide.with(context).asBitmap().load(filePath).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val width = resource.width
                        val height = resource.height

                        //发送消息到消息服务器
                        val msgSend = MessageSend<MsgDataInfo>()
                        msgSend.type = MessageInfo.MessageType.PICTURE.type
                        val msgDataPicture = MsgDataPicture()
                        msgDataPicture.fileKey = fileKey
                        // The sent size comes from the Glide bitmap, not from the bounds read
                        // before upload.
                        msgDataPicture.width = width.toFloat()
                        msgDataPicture.height = height.toFloat()
                        msgSend.data = msgDataPicture
                        val msg = msgSend.toJson() //包装好的消息

                        // The row is looked up now, since getFriendMsg may have inserted older
                        // history at position 0 during the upload.
                        sendMsg(groupCode, friendOpenId ?: "", msg, messageInfo, chatSingleList.indexOf(messageInfo))

                    }
                })
            }

            override fun onProgress(progress: Double) {
                super.onProgress(progress)
                // The progress value is stored on the message so the row can draw it when redrawn.
                messageInfo.sendSchedule = progress
                // The row is looked up where the message stands now; it is gone (-1) if the list
                // was cleared while the upload was running.
                val index = chatSingleList.indexOf(messageInfo)
                // The bare return leaves only onProgress; a message that is no longer in the list
                // is not redrawn.
                if (index < 0) return
                view.refreshItem(index)
            }

            override fun onFinish(isSuccess: Boolean) {
                // Only a failed upload is handled here; after success, sendMsg sets the final
                // state.
                if (!isSuccess) {
                    messageInfo.sendState = -1
                    val index = chatSingleList.indexOf(messageInfo)
                    if (index < 0) return
                    view.refreshItem(index)
                }
            }
        })
    }


    /**
     * Despite its name, this method builds a VIDEO message from the captured file at path.
     */
    override fun startTakePhotoResult(context: Context, path: String, chatSingleList: ArrayList<MessageInfo>, friendOpenId: String?, groupCode: Int) {
        val messageInfo = MessageInfo()
        messageInfo.sendState = 0
        messageInfo.sendOpenId = DataUtils.userInfo.openid
        messageInfo.friendOpenId = friendOpenId
        messageInfo.groupCode = groupCode
        messageInfo.type = MessageInfo.MessageType.VIDEO.type


        val msgData = MessageData()
        msgData.filePath = path//本地路径
        // Size in thousands of bytes by integer division, as for audio; sendFileMessage keeps raw
        // bytes instead.
        msgData.fileSize = File(msgData.filePath).length() / 1000
        msgData.duration = Utils.getVideoDuration(msgData.filePath)

        messageInfo.data = msgData
        chatSingleList.add(messageInfo)
        view.notifyChatSingleItem(chatSingleList.lastIndex)


        iFileModel.uploadFile(path, object : FileModel.UploadFileCallback {
            override fun onSuccess(fileKey: String) {
                messageInfo.data?.fileKey = fileKey
                // The loaded bitmap is not used; sending waits until Glide has decoded the file.
                Glide.with(context).asBitmap().load(path).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        //发送消息到消息服务器
                        val msgSend = MessageSend<MsgDataInfo>()
                        msgSend.type = MessageInfo.MessageType.VIDEO.type
                        // toVideo() runs after fileKey was set in onSuccess, so the key is in the
                        // payload.
                        msgSend.data = messageInfo.data?.toVideo()

                        val msg = msgSend.toJson()//包装好的消息

                        sendData(groupCode, friendOpenId, msg, messageInfo, fileKey, chatSingleList)

                    }
                })

            }

            override fun onProgress(progress: Double) {
                super.onProgress(progress)
                messageInfo.sendSchedule = progress
                // let is inline, so the return inside it leaves onProgress itself when the message
                // is gone.
                chatSingleList.indexOf(messageInfo).let {
                    if (it < 0) return
                    view.refreshItem(it)
                }

            }

            // On failure the row is marked -1 if it is still in the list; success is handled by
            // sendData.
            override fun onFinish(isSuccess: Boolean) {
                if (!isSuccess) {
                    messageInfo.sendState = -1
                    chatSingleList.indexOf(messageInfo).let {
                        if (it < 0) return
                        view.refreshItem(it)
                    }
                }
            }
        })
    }


    /**
     * Shared send step for uploaded audio, video and files: marks the item 1 or -1, keeps the
     * fileKey on both paths, and redraws the row where the message stands now.
     */
    fun sendData(groupCode: Int, friendOpenId: String?, messageData: String, messageInfo: MessageInfo, fileKey: String, chatSingleList: ArrayList<MessageInfo>) {
        // In single chat with a null friendOpenId nothing is sent, so the row keeps sendState 0.
        if (groupCode == 0) {//单聊
            if (friendOpenId != null) {
                //发送给好友
                chatModel.sendToFriend(DataUtils.userInfo.openid, friendOpenId, messageData, activity)
                    .request(complete = { if (it) return@request
                        messageInfo.sendState = -1;
                        messageInfo.data?.fileKey = fileKey
                        chatSingleList.indexOf(messageInfo).let {
                            // return@request leaves only this callback, not sendData.
                            if (it < 0) return@request
                            // The row is found again at callback time, since history may have been
                            // prepended since the upload started.
                            view.refreshItem(it)
                        }
                    }) {
                        // Success stores the server messageid and writes the fileKey again, so the
                        // row holds it on either outcome.
                        messageInfo.sendState = 1
                        messageInfo.msgId = it.messageid
                        messageInfo.data?.fileKey = fileKey
                        chatSingleList.indexOf(messageInfo).let {
                            if (it < 0) return@request
                            view.refreshItem(it)
                        }
                    }
            }
        } else {//群聊
            // Group sends pass an empty string as the fourth argument, where the companion sendMsg
            // passes friendOpenId.
            chatModel.sendToGroup(groupCode, DataUtils.userInfo.openid, messageData, "", activity)
                .request(complete = { if (it) return@request
                    messageInfo.sendState = -1;

                    messageInfo.data?.fileKey = fileKey
                    chatSingleList.indexOf(messageInfo).let {
                        if (it < 0) return@request
                        view.refreshItem(it)
                    }
                }) {
                    // Same writes as the single-chat branch; only the order of fileKey and msgId
                    // differs.
                    messageInfo.sendState = 1
                    messageInfo.data?.fileKey = fileKey
                    messageInfo.msgId = it.messageid

                    chatSingleList.indexOf(messageInfo).let {
                        if (it < 0) return@request
                        view.refreshItem(it)
                    }
                }
        }
    }

    /**
     * Files follow the same path as video: add the row, upload, then sendData with the returned
     * fileKey.
     */
    override fun sendFileMessage(path: String, chatSingleList: ArrayList<MessageInfo>, friendOpenId: String?, groupCode: Int) {
        val messageInfo = MessageInfo()
        messageInfo.sendState = 0
        messageInfo.sendOpenId = DataUtils.userInfo.openid
        messageInfo.friendOpenId = friendOpenId
        messageInfo.groupCode = groupCode
        messageInfo.type = MessageInfo.MessageType.FILE.type

        val msgData = MessageData()
        msgData.filePath = path//本地路径
        msgData.fileName = FileUtils.getFileName(path)
        // Raw byte count, unlike audio and video, which store thousands of bytes.
        msgData.fileSize = File(path).length()
        // The MIME type comes from the path through the getMimeType extension, not from the file's
        // contents.
        msgData.fileType = path.getMimeType()


        messageInfo.data = msgData
        chatSingleList.add(messageInfo)
        view.notifyChatSingleItem(chatSingleList.lastIndex)


        iFileModel.uploadFile(path, object : FileModel.UploadFileCallback {
            override fun onSuccess(fileKey: String) {
                Log.e("uploadFile", fileKey)
                messageInfo.data?.fileKey = fileKey

                val msgSend = MessageSend<MsgDataInfo>()
                // The type is read back from messageInfo, which was set to FILE above.
                msgSend.type = messageInfo.type
                msgSend.data = messageInfo.data?.toFile()

                val msg = msgSend.toJson()

                sendData(groupCode, friendOpenId, msg, messageInfo, fileKey, chatSingleList)

            }

            override fun onProgress(progress: Double) {
                super.onProgress(progress)
                Log.e("uploadFile", progress.toString())

                messageInfo.sendSchedule = progress
                chatSingleList.indexOf(messageInfo).let {
                    // When the message is no longer in the list, onProgress returns without
                    // redrawing.
                    if (it < 0) return
                    view.refreshItem(it)
                }
            }

            // The result is logged; on failure the row is marked -1 if it is still shown.
            override fun onFinish(isSuccess: Boolean) {
                Log.e("uploadFile", "$isSuccess")
                if (!isSuccess) {
                    messageInfo.sendState = -1
                    chatSingleList.indexOf(messageInfo).let {
                        if (it < 0) return
                        view.refreshItem(it)
                    }
                }
            }
        })
    }

    /**
     * Location needs no upload, so the message is sent right after the row is added.
     */
    override fun sendLocation(location: String, friendOpenId: String?, groupCode: Int, chatSingleList: ArrayList<MessageInfo>) {
        val messageInfo = MessageInfo()
        messageInfo.sendState = 0
        messageInfo.type = MessageInfo.MessageType.LOCATION.type
        messageInfo.sendOpenId = DataUtils.userInfo.openid
        messageInfo.friendOpenId = friendOpenId
        messageInfo.groupCode = groupCode


        val msgData = MessageData()
        // A location string that is not valid JSON throws JSONException before any row is added.
        val json = JSONObject(location)
        // Without a latlng object, latitude and longitude keep MessageData's defaults.
        val latlng = json.optJSONObject("latlng")
        if (latlng != null) {
            msgData.latitude = latlng.optDouble("lat")
            msgData.longitude = latlng.optDouble("lng")
        }

        // optString gives an empty string when poiaddress is missing.
        msgData.name = json.optString("poiaddress")

        messageInfo.data = msgData
        // Taken before add, so it equals the new row's index: size 4 here means the card lands at
        // 4.
        val index = chatSingleList.size
        chatSingleList.add(messageInfo)
        view.notifyChatSingleItem(index)


        val msgSend = MessageSend<MsgDataInfo>()
        msgSend.type = MessageInfo.MessageType.LOCATION.type
        msgSend.data = messageInfo.data?.toLocation()


        val msg = msgSend.toJson()//包装好的消息

        //发送消息到消息服务器
        sendMsg(groupCode, friendOpenId ?: "", msg, messageInfo, index)
    }

    /**
     * Sends another user's profile as a card, fetching that profile first if it is not stored
     * locally.
     */
    override fun sendCard(openId: String, friendOpenId: String?, groupCode: Int, chatSingleList: ArrayList<MessageInfo>) {
        // The lambda reads the user from DataUtils again when it runs, so after a fetch it sees
        // the saved profile.
        val sendUserCard = {
            val messageInfo = MessageInfo()
            messageInfo.sendState = 0
            messageInfo.type = MessageInfo.MessageType.CARD.type
            messageInfo.sendOpenId = DataUtils.userInfo.openid
            messageInfo.friendOpenId = friendOpenId
            messageInfo.groupCode = groupCode

            val msgData = MessageData()


            val user = DataUtils.getUserInfo(openId)
            if (user != null) {
                // If the user is still not found, the card is still added and sent, with an empty
                // MessageData.
                msgData.icon = user.iconUrl
                msgData.content = user.nickname
                // ucode is turned into a string by concatenation with an empty string.
                msgData.subContent = "" + user.ucode
                msgData.description = "个人名片"

                val localInfo = LocalInfo()
                localInfo.form = LocalInfo.LocalForm.USER.type
                localInfo.body = user.openid ?: ""

                msgData.local = localInfo
            }


            messageInfo.data = msgData
            val index = chatSingleList.size
            chatSingleList.add(messageInfo)
            view.notifyChatSingleItem(index)


            val msgSend = MessageSend<MsgDataInfo>()
            msgSend.type = MessageInfo.MessageType.CARD.type
            msgSend.data = messageInfo.data?.toCard()


            val msg = msgSend.toJson()//包装好的消息

            //发送消息到消息服务器
            sendMsg(groupCode, friendOpenId ?: "", msg, messageInfo, index)
        }

        // A stored profile means the card is built and sent at once, with no network call.
        val user = DataUtils.getUserInfo(openId)
        if (user == null) {
            // A failed profile fetch never calls sendUserCard, so no card is added or sent.
            UserModel().getUserInfo(openId, activity).request(context = activity) {
                // The user is saved first so that the getUserInfo lookup inside sendUserCard finds
                // it.
                DataUtils.saveUser(it)
                sendUserCard()
            }
        } else sendUserCard()
    }

    /**
     * 发送消息，群聊和单聊共用，交给companion中的sendMsg处理
     */
    internal fun sendMsg(groupCode: Int, friendOpenId: String, msg: String, messageInfo: MessageInfo, index: Int) {
        // Supplies this presenter's activity and view to the shared companion routine.
        Companion.sendMsg(groupCode, friendOpenId, msg, messageInfo, index, activity, view)
    }

}
