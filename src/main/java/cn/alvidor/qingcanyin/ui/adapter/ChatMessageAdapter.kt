/*
 * Binds a chat conversation's list of MessageInfo rows into a RecyclerView, choosing a layout per
 * message type and placing each bubble on the end side for the signed-in user and on the start
 * side for others. The convert method first sets what every row shares: the time header, avatar,
 * name, bubble direction, and send or read state. It then hands off to one private setter per
 * message type. The init block registers the layouts and installs the click and long-click
 * handlers, which act on the same data list. Those handlers start playback, downloads, resends,
 * deletes and recalls, then refresh rows through notifyItemChanged or notifyItemRemoved.
 */
package cn.alvidor.qingcanyin.ui.adapter

import cn.alvidor.qingcanyin.api.APIUtils
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.support.v7.widget.CardView
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.getColorRes
import cn.alvidor.qingcanyin.getPopupMenuTextColor
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.urlDecode
import cn.alvidor.qingcanyin.xyToast
import cn.alvidor.qingcanyin.entity.FileDownLoadInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import cn.alvidor.qingcanyin.entity.message.MessageSendAny
import cn.alvidor.qingcanyin.entity.message.MsgDataImagesText
import cn.alvidor.qingcanyin.mvp.model.ChatModel
import cn.alvidor.qingcanyin.mvp.presenter.ChatSingleActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IChatSingleActivityView
import cn.alvidor.qingcanyin.entity.LocalInfo
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.activity.ChatSingleAudioActivity
import cn.alvidor.qingcanyin.ui.activity.ChatSingleDownloadActivity
import cn.alvidor.qingcanyin.ui.activity.ChatSinglePictureActivity
import cn.alvidor.qingcanyin.ui.activity.GroupMsgReadDetails
import cn.alvidor.qingcanyin.ui.activity.UserDetailsActivity
import cn.alvidor.qingcanyin.ui.activity.UserDetailsSelfActivity
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import cn.alvidor.qingcanyin.ui.other.DownLoadFileCallback
import cn.alvidor.qingcanyin.ui.other.DownloadTask
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.utils.ExecutorServiceUtils
import cn.alvidor.qingcanyin.utils.VideoThumbLoaderUtils

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daasuu.bl.ArrowDirection
import com.daasuu.bl.BubbleLayout
import com.lqr.audio.AudioPlayManager
import com.lqr.audio.IAudioPlayListener
import com.scwang.smartrefresh.layout.internal.ProgressDrawable

import org.jetbrains.anko.startActivity

/**
 * mList is the backing list shared with the base adapter, and the click handler reads it by
 * position. lifecycle is the hosting activity, which is passed on to the presenter when a message
 * is resent.
 */
class ChatMessageAdapter(mList: MutableList<MessageInfo>, val lifecycle: BaseActivity) : BaseMultiItemQuickAdapter<MessageInfo, ChatMessageAdapter.ViewHolder>(mList) {

    /**
     * Views are recycled, so every visibility flag and layout rule is set again here for each bind
     * instead of relying on the layout's defaults. Anything a branch leaves untouched keeps the
     * value from the row's previous use.
     */
    override fun convert(helper: ChatMessageAdapter.ViewHolder?, item: MessageInfo?) {
        if (helper != null && item != null) {
            val info = item
            // The adapter position is compared with the previous item to decide whether this row
            // needs its own time header.
            val layoutPosition = helper.adapterPosition
            val tvMessageTime = helper.getView<TextView>(R.id.tv_messageTime)
            if (tvMessageTime != null) {
                tvMessageTime.text = TimeUtils.getFriendlyTimeSpanByNow(info.time)
                if (layoutPosition == 0) {
                    tvMessageTime.visibility = View.VISIBLE
                } else {
                    // Only reached when the position is above 0, so the previous item always
                    // exists.
                    val lastInfo = data[layoutPosition - 1]
                    // span in minutes
                    val timeSpan = TimeUtils.getTimeSpan(info.time, lastInfo.time, 60000)
                    // The header is hidden when the previous message shows the same relative time
                    // text, so a run of messages gets one header.
                    if (TimeUtils.getFriendlyTimeSpanByNow(lastInfo.time) == tvMessageTime.text) {
                        tvMessageTime.visibility = View.GONE
                    } else {
                        // Otherwise the header shows only if the two messages are more than 2
                        // minutes apart. For example, messages at 10:00 and 10:05 give a span of 5
                        // and show the header, while 10:00 and 10:01 give 1 and hide it.
                        if (timeSpan > 2) {
                            tvMessageTime.visibility = View.VISIBLE
                        } else {
                            tvMessageTime.visibility = View.GONE
                        }
                    }
                }
            }
            val cardViewUserIcon = helper.getView<CardView>(R.id.cardView_userIcon)
            val tvUserName = helper.getView<TextView>(R.id.tv_userName)
            val llContent = helper.getView<LinearLayout>(R.id.ll_content)
            var userInfo: UserInfo? = null
            // A serviceCode of 0 marks a message between users. Any other value is laid out on the
            // start side with no avatar and no name (see the else branch).
            if (info.serviceCode == 0) {
                // When sendOpenId is null, none of the sender binding below runs, and the row
                // keeps the side and avatar from its previous bind.
                info.sendOpenId?.let { openId ->
                    val isSelf = openId == DataUtils.userInfo.openid
                    if (isSelf) {
                        if (cardViewUserIcon != null && tvUserName != null && llContent != null) {
                            // The opposite alignment rule is removed before the new one is added.
                            // A recycled holder may have been bound as the other side, and
                            // RelativeLayout would otherwise hold both START and END rules at
                            // once.
                            val layoutParams = cardViewUserIcon.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                            // The bubble content is moved to sit before the avatar and is
                            // end-aligned, which mirrors the incoming layout.
                            val contentLayoutParams = llContent.layoutParams as RelativeLayout.LayoutParams
                            contentLayoutParams.removeRule(RelativeLayout.END_OF)
                            contentLayoutParams.addRule(RelativeLayout.START_OF, cardViewUserIcon.id)
                            llContent.gravity = Gravity.END
                            helper.getView<BubbleLayout>(R.id.bubbleLayout_content)?.arrowDirection = ArrowDirection.RIGHT

                            val tvReadState = helper.getView<TextView>(R.id.tv_readState)
                            if (tvReadState != null) {
                                // A groupCode of 0 is a one-to-one chat, where isRead == 2 shows
                                // the read label and any other value shows unread.
                                if (info.groupCode == 0) {
                                    tvReadState.text = if (info.isRead == 2) "已读" else "未读"
                                } else {
                                    // The read-state click is registered only for group messages.
                                    // Its handler opens the per-member read list.
                                    helper.addOnClickListener(R.id.tv_readState)
                                    // Group label priority: all-read first, then "N people read"
                                    // when readCount is above 0, then unread. For example,
                                    // readCount 3 with isAllRead 0 shows the count of 3.
                                    tvReadState.text = if (info.isAllRead == 1) "全部已读" else if (info.readCount > 0) "${info.readCount}人已读" else "未读"
                                }
                            }
                            val ivSendState = helper.getView<ImageView>(R.id.iv_sendState)
                            if (ivSendState != null) {
                                // sendState -1 shows the error icon (tapping it resends), 0 shows
                                // the shared spinner while sending, and 1 hides the icon and shows
                                // the read label. Any other value leaves both views as they were.
                                when (info.sendState) {
                                    -1 -> {
                                        ivSendState.setImageResource(R.drawable.chat_ic_error)
                                        ivSendState.visibility = View.VISIBLE
                                        tvReadState?.visibility = View.GONE
                                    }
                                    0 -> {
                                        // Every row that is still sending shows the same
                                        // ProgressDrawable instance, the adapter's
                                        // progressDrawable field.
                                        ivSendState.setImageDrawable(progressDrawable)
                                        ivSendState.visibility = View.VISIBLE
                                        tvReadState?.visibility = View.GONE
                                    }
                                    1 -> {
                                        ivSendState.visibility = View.GONE
                                        tvReadState?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                        // Own messages show no avatar. The sender info still comes from
                        // DataUtils.userInfo for the name and icon binding below.
                        cardViewUserIcon.visibility = View.GONE
                        userInfo = DataUtils.userInfo
                    } else {
                        // This mirrors the self branch for other users, swapping the rules back to
                        // the start side.
                        if (cardViewUserIcon != null && tvUserName != null && llContent != null) {
                            val layoutParams = cardViewUserIcon.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                            val contentLayoutParams = llContent.layoutParams as RelativeLayout.LayoutParams
                            contentLayoutParams.removeRule(RelativeLayout.START_OF)
                            contentLayoutParams.addRule(RelativeLayout.END_OF, cardViewUserIcon.id)
                            llContent.gravity = Gravity.START
                            helper.getView<BubbleLayout>(R.id.bubbleLayout_content)?.arrowDirection = ArrowDirection.LEFT

                            helper.getView<TextView>(R.id.tv_readState)?.visibility = View.GONE
                            helper.getView<ImageView>(R.id.iv_sendState)?.visibility = View.GONE
                            // Incoming audio rows get the receiver background. That background
                            // must stay an AnimationDrawable, because setAudio and the audio click
                            // handler cast it.
                            if (helper.itemViewType == MessageInfo.MessageType.AUDIO.ordinal) {
                                helper.getView<ImageView>(R.id.iv_audio).setBackgroundResource(R.drawable.chat_single_receiver_audio_bg)
                            }
                        }
                        cardViewUserIcon.visibility = View.VISIBLE
                        // Another user's profile is looked up by openId. A null result leaves the
                        // name empty and passes an empty string to Glide for the icon.
                        userInfo = DataUtils.getUserInfo(openId)
                    }
                    val ivUserIcon = helper.getView<ImageView>(R.id.iv_userIcon)
                    if (ivUserIcon != null) {
                        Glide.with(mContext).load(userInfo?.iconUrl ?: "").apply(ConstUtils.userRequestOptions).into(ivUserIcon)
                    }

                    if (tvUserName != null) {
                        tvUserName.text = userInfo?.nickname ?: ""
                        // The sender's name is shown only in group chats and only for other users'
                        // messages.
                        if (info.groupCode != 0 && !isSelf) { //群聊
                            tvUserName.visibility = View.VISIBLE
                        } else {
                            tvUserName.visibility = View.GONE
                        }
                    }

                }
            } else {
                // Service messages use the same start-side layout as incoming user messages, but
                // avatar and name are hidden further down.
                if (cardViewUserIcon != null && tvUserName != null && llContent != null) {
                    val layoutParams = cardViewUserIcon.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    val contentLayoutParams = llContent.layoutParams as RelativeLayout.LayoutParams
                    contentLayoutParams.removeRule(RelativeLayout.START_OF)
                    contentLayoutParams.addRule(RelativeLayout.END_OF, cardViewUserIcon.id)
                    llContent.gravity = Gravity.START
                    helper.getView<BubbleLayout>(R.id.bubbleLayout_content)?.arrowDirection = ArrowDirection.LEFT

                    helper.getView<TextView>(R.id.tv_readState)?.visibility = View.GONE
                    helper.getView<ImageView>(R.id.iv_sendState)?.visibility = View.GONE
                    if (helper.itemViewType == MessageInfo.MessageType.AUDIO.ordinal) {
                        helper.getView<ImageView>(R.id.iv_audio).setBackgroundResource(R.drawable.chat_single_receiver_audio_bg)
                    }
                }
                tvUserName?.visibility = View.GONE
                cardViewUserIcon?.visibility = View.GONE
            }
            // This dispatch is on the view type registered in init. APPLY and CUSTOM have layouts
            // but no branch here, so they get only the shared binding above.
            when (helper.itemViewType) {
                MessageInfo.MessageType.TIP.ordinal -> setTip(helper, info)
                MessageInfo.MessageType.TEXT.ordinal -> setText(helper, info)
                MessageInfo.MessageType.PICTURE.ordinal -> setPicture(helper, info)
                MessageInfo.MessageType.AUDIO.ordinal -> setAudio(helper, info)
                MessageInfo.MessageType.VIDEO.ordinal -> setVideo(helper, info)
                MessageInfo.MessageType.FILE.ordinal -> setFile(helper, info)
                MessageInfo.MessageType.CARD.ordinal -> setCard(helper, info)
                MessageInfo.MessageType.LOCATION.ordinal -> setLocation(helper, info)
                MessageInfo.MessageType.IMAGE_TEXT.ordinal -> setImageText(helper, info)
                MessageInfo.MessageType.IMAGES_TEXT.ordinal -> setImagesText(helper, info)
            }
        }
    }

    /**
     * Binds a file message's name and size. Tapping the file row opens the download screen for its
     * fileKey.
     */
    private fun setFile(helper: BaseViewHolder, messageInfo: MessageInfo) {
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        val tvSize = helper.getView<TextView>(R.id.tv_size)
        tvTitle.text = messageInfo.data?.toFile()?.fileName
        // The raw fileSize is divided by 1024 twice. If data or the file view is null, the text
        // becomes the string "null".
        tvSize.text = "${messageInfo.data?.toFile()?.fileSize?.div(1024)?.div(1024)}"

        helper.getView<RelativeLayout>(R.id.rl_file).setOnClickListener {
            messageInfo.data?.apply {
                // A null fileKey is passed as an empty string, not omitted.
                mContext.startActivity<ChatSingleDownloadActivity>("fileKey" to (fileKey ?: ""))
            }
        }
    }

    /**
     * Finds a thumbnail source in this order: the message's video filePath, then the locally
     * recorded file for its fileKey, then the server URL built from the fileKey.
     */
    private fun setVideo(helper: BaseViewHolder, messageInfo: MessageInfo) {
        val ivPicture = helper.getView<ImageView>(R.id.iv_picture)
        messageInfo.data?.apply {
            var path = messageInfo.data?.toVideo()?.filePath;

            if (path == null || path.isEmpty()) {
                // This lookup needs a non-null fileKey, since !! throws when the message has no
                // key and no local path.
                path = DataUtils.getFileInfo(fileKey!!)?.filePath
            }
            // Thumbnails are requested at 100 by 180 dp, converted to pixels for the device.
            VideoThumbLoaderUtils.instance.showThumb(path ?: "${APIUtils.URL_FILE}${messageInfo.data?.toVideo()?.fileKey}", ivPicture, SizeUtils.dp2px(100f), SizeUtils.dp2px(180f))
        }
        val ivPlay = helper.getView<ImageView>(R.id.iv_play)
        val tvProgress = helper.getView<TextView>(R.id.tv_progress)
        // While sending, the upload percentage replaces the play button. A sent video shows the
        // play button, and a failed one shows neither.
        if (messageInfo.sendState == 0) {
            tvProgress.visibility = View.VISIBLE
            ivPlay.visibility = View.GONE
            tvProgress.text = "${messageInfo.sendSchedule}%"
        } else if (messageInfo.sendState == 1) {
            tvProgress.visibility = View.GONE
            ivPlay.visibility = View.VISIBLE
        } else if (messageInfo.sendState == -1) {
            tvProgress.visibility = View.GONE
            ivPlay.visibility = View.GONE
        }
    }

    /**
     * Shows the duration followed by two apostrophes.
     */
    private fun setAudio(helper: BaseViewHolder, messageInfo: MessageInfo) {
        val ivAudio = helper.getView<ImageView>(R.id.iv_audio)
        val tvDuration = helper.getView<TextView>(R.id.tv_duration)
        tvDuration.text = "${messageInfo.data?.duration}''"
        // The background must be an AnimationDrawable, which it is in the audio layout and in the
        // receiver background set in convert.
        val drawable = ivAudio.background as AnimationDrawable
        // The playing row is marked by storing its position in the icon's tag (set in the audio
        // click's onStart). A recycled view bound to another position has its animation stopped,
        // so only the playing row animates.
        if (ivAudio.tag == null || ivAudio.tag != helper.adapterPosition) {
            drawable.stop()
        }
    }

    /**
     * Loads the picture at a size capped at 500 px on the longer side, with an upload percentage
     * overlay while sending.
     */
    private fun setPicture(helper: BaseViewHolder, messageInfo: MessageInfo) {
        val imageView = helper.getView<ImageView>(R.id.iv_picture)
        val tvProgress = helper.getView<TextView>(R.id.tv_progress)
        messageInfo.data?.apply {
            // A local filePath is preferred. Without one, the image is loaded from the server URL
            // for its fileKey.
            val path = if (filePath.isNullOrEmpty()) {
                "${APIUtils.URL_FILE}$fileKey"
            } else {
                filePath
            }
            // The resolved path is written back into the message data, so the picture click
            // handler later opens the same source that was shown here.
            filePath = path

            val pictureInfo = toPicture()
            // Scales to keep the aspect ratio. Multiplying before dividing keeps integer
            // precision.
            var imgWidth = pictureInfo.width.toInt()
            var imgHeight = pictureInfo.height.toInt()
            val maxLength = 500
            // Landscape or square: 1000×600 becomes height 600×500/1000 = 300 and width 500.
            // Images with both sides at or under 500 are left unscaled.
            if (imgWidth >= imgHeight) {
                if (imgWidth > maxLength) {
                    imgHeight *= maxLength
                    imgHeight /= imgWidth
                    imgWidth = maxLength
                }
            } else {
                // Portrait: 400×800 becomes width 400×500/800 = 250 and height 500.
                if (imgHeight > imgWidth) {
                    if (imgHeight > maxLength) {
                        imgWidth *= maxLength
                        imgWidth /= imgHeight
                        imgHeight = maxLength
                    }
                }
            }
            // A 20% size thumbnail loads first, and the full image uses the shared options with
            // this row's size override.
            Glide.with(mContext).load(path).thumbnail(0.2f).apply(requestOptions.override(imgWidth, imgHeight)).into(imageView)
        }
        // Only sendState 0 shows the percentage. Sent and failed pictures both hide it.
        if (messageInfo.sendState == 0) {
            tvProgress.visibility = View.VISIBLE
            tvProgress.text = "${messageInfo.sendSchedule}%"
        } else {
            tvProgress.visibility = View.GONE
        }
    }

    /**
     * Message text is stored URL-encoded and is decoded for display. The copy menu decodes it the
     * same way.
     */
    private fun setText(helper: BaseViewHolder, messageInfo: MessageInfo) {
        messageInfo.data?.toText()?.apply {
            helper.setText(R.id.tv_text, urlDecode(text))
        }
    }

    /**
     * Builds the tip line as plain text followed by optional link text in the primary color.
     * Either part may be missing.
     */
    private fun setTip(helper: BaseViewHolder, messageInfo: MessageInfo) {
        messageInfo.data?.toTip()?.apply {
            val spanUtils = SpanUtils()
            this.text?.let { spanUtils.append(it) }
            this.linkText?.let { spanUtils.append(it).setForegroundColor(getColorRes(mContext, R.color.colorPrimary)) }
            helper.setText(R.id.tv_tipText, spanUtils.create())
            val ivTipIcon = helper.getView<ImageView>(R.id.iv_tipIcon)
            // The icon view is hidden when there is no icon, so a recycled row does not show a
            // stale image.
            if (this.icon.isNullOrEmpty()) {
                ivTipIcon.visibility = View.GONE
            } else {
                Glide.with(ivTipIcon).load(this.icon).into(ivTipIcon)
                ivTipIcon.visibility = View.VISIBLE
            }
        }
    }

    private fun setImageText(helper: BaseViewHolder, messageInfo: MessageInfo) {
    }

    /**
     * Shows a news-style message: the first item is the headline with an image, and the remaining
     * items go into a nested list.
     */
    private fun setImagesText(helper: BaseViewHolder, messageInfo: MessageInfo) {
        messageInfo.data?.toImagesText()?.apply {
            val tvText = helper.getView<TextView>(R.id.tv_text)
            val tvTitle = helper.getView<TextView>(R.id.tv_title)
            val tvContent = helper.getView<TextView>(R.id.tv_content)
            val ivImg = helper.getView<ImageView>(R.id.iv_img)

            // With zero or one item, the headline's title and content are shown. With more, only a
            // single title line is shown above the nested list.
            if ((items?.size ?: 0) <= 1) {
                tvText.visibility = View.GONE
                tvTitle.visibility = View.VISIBLE
                tvContent.visibility = View.VISIBLE
            } else {
                tvText.visibility = View.VISIBLE
                tvTitle.visibility = View.GONE
                tvContent.visibility = View.GONE
            }

            // Nothing below runs for an empty list, so the nested RecyclerView keeps whatever
            // adapter it had before.
            if ((items?.size ?: 0) > 0) {
                Glide.with(mContext).load(items?.get(0)?.icon).into(ivImg)
                tvText.text = items?.get(0)?.title
                tvTitle.text = items?.get(0)?.title
                tvContent.text = items?.get(0)?.content

                val rvItems = helper.getView<RecyclerView>(R.id.rv_items)
                // The nested list skips index 0, because that item is already shown as the
                // headline. For example, 4 items produce a nested list of 3.
                val list = ArrayList<MsgDataImagesText.Item>()
                items?.let {
                    list.addAll(it.filterIndexed { index, _ -> index != 0 })
                }

                // Tapping the headline image opens the first item's link in the web view.
                ivImg.setOnClickListener {
                    mContext.startActivity<WebViewActivity>("url" to items?.get(0)?.link)
                }

                // A new nested adapter is created on every bind and reads its own copy of the
                // items.
                val imagesAdapter = object : BaseQuickAdapter<MsgDataImagesText.Item, BaseViewHolder>(R.layout.service_item_img_text, list) {
                    override fun convert(helper: BaseViewHolder?, item: MsgDataImagesText.Item?) {
                        if (helper != null && item != null) {
                            val info = item
                            helper.setText(R.id.tv_newsTitle, info.content)
                            Glide.with(mContext).load(info.icon).into(helper.getView<ImageView>(R.id.iv_img))
                        }
                    }
                }
                // position indexes the filtered list, so position 0 here is the original item 1.
                imagesAdapter.setOnItemClickListener { _, _, position ->
                    mContext.startActivity<WebViewActivity>("url" to list[position].link)
                }
                rvItems.adapter = imagesAdapter
            }
        }
    }

    /**
     * Binds a card: title, content and sub-content are each hidden when null instead of showing
     * empty text.
     */
    private fun setCard(helper: BaseViewHolder, messageInfo: MessageInfo) {
        messageInfo.data?.toCard()?.apply {
            val tvTitle = helper.getView<TextView>(R.id.tv_title)
            if (this.title == null) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = this.title
            }
            Glide.with(mContext).load(this.icon).into(helper.getView<ImageView>(R.id.iv_icon))
            val tvContent = helper.getView<TextView>(R.id.tv_content)
            if (this.content == null) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                tvContent.text = this.content
            }
            val tvSubContent = helper.getView<TextView>(R.id.tv_subContent)
            if (this.subContent == null) {
                tvSubContent.visibility = View.GONE
            } else {
                tvSubContent.visibility = View.VISIBLE
                tvSubContent.text = this.subContent
            }
            helper.setText(R.id.tv_description, this.description)
            Glide.with(mContext).load(this.descriptionIcon).into(helper.getView<ImageView>(R.id.iv_descriptionIcon))
            // setGone(id, true) shows the view in BaseViewHolder, so the description block shows
            // exactly when an icon or a description is present.
            helper.setGone(R.id.fl_description, this.descriptionIcon != null || this.description != null)
        }

    }

    /**
     * Shows only the place name. Opening the map is handled by the child click on
     * cardView_location.
     */
    private fun setLocation(helper: ViewHolder, messageInfo: MessageInfo) {
        messageInfo.data?.toLocation()?.apply {
            helper.setText(R.id.tv_location, name)
        }
    }

    /**
     * A single spinner drawable shared by all rows in the sending state.
     */
    private val progressDrawable = ProgressDrawable()

    /**
     * Caches the transformed image on disk and turns off the fade. setPicture adds a per-image
     * size override.
     */
    private val requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).dontAnimate()

    /**
     * Property initializers above run before this block, so progressDrawable and requestOptions
     * exist before any listener or bind uses them.
     */
    init {
        // Each MessageType ordinal is mapped to its layout. convert relies on these same ordinals
        // as view types.
        addItemType(MessageInfo.MessageType.TIP.ordinal, R.layout.message_item_type_tip)
        addItemType(MessageInfo.MessageType.TEXT.ordinal, R.layout.message_item_type_text)
        addItemType(MessageInfo.MessageType.PICTURE.ordinal, R.layout.message_item_type_picture)
        addItemType(MessageInfo.MessageType.AUDIO.ordinal, R.layout.message_item_type_audio)
        addItemType(MessageInfo.MessageType.VIDEO.ordinal, R.layout.message_item_type_video)
        addItemType(MessageInfo.MessageType.FILE.ordinal, R.layout.message_item_type_file)
        addItemType(MessageInfo.MessageType.LOCATION.ordinal, R.layout.message_item_type_location)
        addItemType(MessageInfo.MessageType.IMAGE_TEXT.ordinal, R.layout.message_item_type_image_text)
        addItemType(MessageInfo.MessageType.IMAGES_TEXT.ordinal, R.layout.message_item_type_images_text)
        addItemType(MessageInfo.MessageType.CARD.ordinal, R.layout.message_item_type_card)
        addItemType(MessageInfo.MessageType.APPLY.ordinal, R.layout.message_item_type_apply)
        addItemType(MessageInfo.MessageType.CUSTOM.ordinal, R.layout.message_item_type_custom)

        // Receives clicks from the child ids registered in ViewHolder, plus tv_readState, which
        // convert registers for group rows.
        setOnItemChildClickListener { _, view, position ->
            val info = mList[position]
            when (view.id) {
                // Opens a map web page marked with the location's coordinates and name, using
                // ACTION_VIEW.
                R.id.cardView_location -> {
                    val location = info.data?.toLocation()
                    if (location != null) {
                        val url = "http://apis.map.qq.com/tools/poimarker?type=0&marker=coord:" +
                                " ${location.latitude},${location.longitude};title: ${location.name};addr: ${location.name}" +
                                "&key=YOUR_MAP_KEY&referer=轻餐饮"
                        val uri = Uri.parse(url)
                        val webView = Intent(Intent.ACTION_VIEW, uri)
                        mContext.startActivity(webView)
                    }
                }

                // A card can carry a web link, an in-app action, or both. Both run when both are
                // present.
                R.id.cardView_card -> {
                    val card = info.data?.toCard()
                    card?.apply {
                        //网页
                        if (!this.link.isNullOrEmpty()) {
                            mContext.startActivity<WebViewActivity>("url" to link)
                        }
                        //本地跳转
                        this.local?.apply {
                            // Runs the card's in-app action through LocalInfo.execute.
                            LocalInfo.execute(mContext, this)
                        }
                    }
                }

                // Tapping an audio bubble first makes sure the file is local through a
                // DownloadTask on the shared executor, then plays it.
                R.id.fl_audio -> {
                    // Without audio data, the click does nothing.
                    val audio = info.data?.toAudio() ?: return@setOnItemChildClickListener
                    val ivAudio = view.findViewById<ImageView>(R.id.iv_audio)
                    val drawable = ivAudio.background as AnimationDrawable

                    // The task is keyed by the audio fileKey, which !! requires to be non-null,
                    // along with the chat peer and group code.
                    ExecutorServiceUtils.execute(DownloadTask(audio.fileKey!!,
                            info.friendOpenId,
                            info.groupCode.toLong(),
                            object : DownLoadFileCallback {
                                override fun onFinish(isSuccess: Boolean, downLoadInfo: FileDownLoadInfo) {
                                    // A failed download plays nothing and shows no message.
                                    if (isSuccess) {
                                        info.data.let {
                                            // The message's own filePath is used if present.
                                            // Otherwise the path reported by the download is used.
                                            var path = it?.filePath ?: ""
                                            if (info.data?.filePath.isNullOrEmpty()) {
                                                path = downLoadInfo.filePath ?: ""
                                            }
                                            if (!path.isNullOrEmpty()) {
                                                // Playback and its animation are bound to the
                                                // ImageView and drawable captured at click time.
                                                AudioPlayManager.getInstance().startPlay(mContext, Uri.fromFile(FileUtils.getFileByPath(path)), object : IAudioPlayListener {
                                                    override fun onStart(uri: Uri?) {//开始播放音频
                                                        // Marks this position as playing, so setAudio leaves
                                                        // its animation running when the row is bound again.
                                                        ivAudio.tag = position
                                                        drawable.start()
                                                    }

                                                    override fun onStop(uri: Uri?) {//停止播放音频
                                                        // Resets the animation to its first frame, so the
                                                        // icon looks idle again.
                                                        drawable.stop()
                                                        drawable.selectDrawable(0)
                                                    }

                                                    override fun onComplete(uri: Uri?) {//完成播放音频
                                                        // Clears the tag, so a later bind of this view stops
                                                        // the animation.
                                                        ivAudio.tag = null
                                                        drawable.stop()
                                                        drawable.selectDrawable(0)
                                                        AudioPlayManager.getInstance().stopPlay()
                                                    }
                                                })
                                            }
                                        }

                                    }
                                }

                            }))
                }

                // One child id serves both picture and video bubbles, and the stored type decides
                // which viewer opens.
                R.id.iv_picture -> {
                    if (info.type == MessageInfo.MessageType.PICTURE.type) {
                        // filePath was filled in by setPicture with either the local path or the
                        // server URL.
                        mContext.startActivity<ChatSinglePictureActivity>("picturePath" to info.data?.filePath)
                    } else if (info.type == MessageInfo.MessageType.VIDEO.type) {
                        // Uses the same lookup order as setVideo's thumbnail: video filePath, then
                        // the locally recorded file, then the server URL.
                        var path = info.data?.toVideo()?.filePath

                        if (path.isNullOrEmpty()) {
                            // fileKey must be non-null here, because !! throws otherwise.
                            path = DataUtils.getFileInfo(info.data?.fileKey!!)?.filePath
                        }
                        if (path.isNullOrEmpty()) {
                            path = "${APIUtils.URL_FILE}${info.data?.toVideo()?.fileKey}"
                        }
                        mContext.startActivity<ChatSingleAudioActivity>("filePath" to path)
                    }
                }

                // Tapping an avatar opens your own profile screen or the other user's profile,
                // matched by openId.
                R.id.iv_userIcon -> {
                    info.sendOpenId?.let { openId ->
                        if (DataUtils.userInfo.openid == openId) {
                            mContext.startActivity<UserDetailsSelfActivity>()
                        } else {
                            mContext.startActivity<UserDetailsActivity>("openId" to openId)
                        }
                    }
                }

                // Tips with a local action only show a toast with the 1-based row number.
                R.id.tv_tipText -> {
                    info.data?.toTip()?.let {
                        if (it.local != null) {
                            xyToast("第${position + 1}条tip测试点击")
                        }
                    }
                }

                // Resend is only possible from the failed state (-1).
                R.id.iv_sendState -> {
                    //重新发送消息
                    if (info.sendState == -1) {
                        // The row is moved to sending (0) and redrawn first, so the spinner
                        // replaces the error icon before the request starts.
                        info.sendState = 0
                        notifyItemChanged(position)
                        val sendAny = MessageSendAny()
                        sendAny.type = info.type
                        sendAny.data = info.data
                        // Only the type and data are serialized. The same MessageInfo and position
                        // are passed along so the presenter can update that row.
                        val msg = sendAny.toJson()
                        val groupCode = info.groupCode
                        val friendOpenId = info.friendOpenId ?: ""
                        // lifecycle must implement IChatSingleActivityView, or this cast throws.
                        ChatSingleActivityPresenter.sendMsg(groupCode, friendOpenId, msg, info, position, lifecycle, lifecycle as IChatSingleActivityView)
                    }
                }

                // The read details open only for group messages that are not fully read and have
                // at least one reader.
                R.id.tv_readState -> {
                    //群消息查看已读明细
                    if (info.groupCode != 0 && info.isAllRead != 1) {
                        if (info.readCount > 0) {
                            mContext.startActivity<GroupMsgReadDetails>("groupCode" to info.groupCode, "msgId" to info.msgId)
                        }
                    }
                }
            }
        }
        // Builds a popup menu for the long-pressed bubble. Which items appear depends on the chat
        // peer, the sender, the message's age and its type.
        setOnItemChildLongClickListener { _, view, position ->
            val info = data[position]
            // The menu is anchored to the hosting activity's downView, so mContext must be a
            // BaseActivity.
            val popupMenu = PopupMenu(mContext, (mContext as BaseActivity).downView)
            // Delete is offered only when friendOpenId is set, including for group messages.
            if (info.friendOpenId != null) {
                popupMenu.menu.add(getPopupMenuTextColor(mContext, "删除"))
                        .setOnMenuItemClickListener {
                            // Status 2 requests deletion. One-to-one messages go through the
                            // friend endpoint and group messages through the group endpoint.
                            if (info.groupCode == 0) {
                                info.friendOpenId?.let { openId ->
                                    ChatModel().setFriendMsgStatus(openId, info.msgId, 2, mContext as? BaseActivity)
                                            .request(mContext) {
                                                // The row is looked up after the network round
                                                // trip, since rows may have moved meanwhile.
                                                val index = data.indexOf(info)
                                                if (index < 0) return@request
                                                data.removeAt(index)
                                                notifyItemRemoved(index)
                                            }
                                }
                            } else {
                                // The group delete path removes the row the same way as the friend
                                // path once the request succeeds.
                                ChatModel().setGroupMsgStatus(info.groupCode, info.msgId, 2, mContext as? BaseActivity)
                                        .request(mContext) {
                                            val index = data.indexOf(info)
                                            if (index < 0) return@request
                                            data.removeAt(index)
                                            notifyItemRemoved(index)
                                        }
                            }
                            // Returning false lets the menu's normal item handling continue.
                            false
                        }
            }

            // span in minutes
            val timeSpan = TimeUtils.getTimeSpan(TimeUtils.getNowString(), info.time, 60000)
            // Recall is offered only for your own messages sent less than 3 minutes ago. For
            // example, a message sent 2 minutes ago qualifies and one sent 3 minutes ago does not.
            if (info.sendOpenId == DataUtils.userInfo.openid && timeSpan < 3) {
                popupMenu.menu.add(getPopupMenuTextColor(mContext, "撤回"))
                        .setOnMenuItemClickListener {
                            if (info.groupCode == 0) {
                                info.friendOpenId?.let { openId ->
                                    ChatModel().setFriendMsgStatus(openId, info.msgId, 1, mContext as? BaseActivity)
                                            .request(mContext) {
                                                // After a successful recall (status 1), the message
                                                // is turned into a tip in place. Its row is redrawn
                                                // at the message's current index.
                                                info.type = MessageInfo.MessageType.TIP.type
                                                info.data?.text = "你撤回了一条消息"
                                                notifyItemChanged(data.indexOf(info))
                                            }
                                }
                            } else {
                                // A group recall applies the same change in place after the group
                                // status request succeeds.
                                ChatModel().setGroupMsgStatus(info.groupCode, info.msgId, 1, mContext as? BaseActivity)
                                        .request(mContext) {
                                            info.type = MessageInfo.MessageType.TIP.type
                                            info.data?.text = "你撤回了一条消息"
                                            notifyItemChanged(data.indexOf(info))
                                        }
                            }
                            false
                        }
            }
            // Copy is offered only for text messages and copies the URL-decoded text.
            if (info.type == MessageInfo.MessageType.TEXT.type) {
                popupMenu.menu.add(getPopupMenuTextColor(mContext, "复制"))
                        .setOnMenuItemClickListener {
                            val clip = mContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager
                            if (clip != null) {
                                clip.primaryClip = android.content.ClipData.newPlainText("test", urlDecode(info.data?.toText()?.text))
                            }
                            // The success toast is shown even when no clipboard service was
                            // returned.
                            xyToast("复制成功")
                            false
                        }
            }

            popupMenu.show()
            // Returning true consumes the long click, so the bubble's click does not also fire.
            true
        }
    }

    /**
     * Registers which child views send clicks and long clicks to the listeners in init. Views
     * missing from a given layout are not bound for that row.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        init {
            addOnClickListener(R.id.tv_tipText)
            addOnClickListener(R.id.iv_picture)
            addOnClickListener(R.id.cardView_card)
            addOnClickListener(R.id.cardView_location)
            addOnClickListener(R.id.fl_audio)
            addOnClickListener(R.id.iv_userIcon)
            addOnClickListener(R.id.iv_sendState)

            // Long clicks come from the bubble content of text, picture, audio, file, location and
            // card rows. Tips and other types get no menu.
            addOnLongClickListener(R.id.tv_text)
            addOnLongClickListener(R.id.iv_picture)
            addOnLongClickListener(R.id.fl_audio)
            addOnLongClickListener(R.id.rl_file)
            addOnLongClickListener(R.id.cardView_location)
            addOnLongClickListener(R.id.cardView_card)
        }
    }
}
