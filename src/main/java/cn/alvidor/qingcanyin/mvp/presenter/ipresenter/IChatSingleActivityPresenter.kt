/*
 * Presenter contract for a chat screen that sends text, audio, file, location, card, image and
 * video messages, and that loads history and marks it read. Calls name the conversation by
 * friend_open_id and group_code and pass the screen's chatSingleList of MessageInfo. The one
 * default method unpacks a picture-selector result and forwards each item to startTakePhotoResult
 * or to the path overload of startImagePickerResult. An implementation therefore only supplies
 * those two methods to handle picked media.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.json.JSONException

interface IChatSingleActivityPresenter : IPresenter {
    fun sendTextMsg(
        friend_open_id: String?,
        group_code: Int,
        et_message: EditText,
        imageUri: String,
        chatSingleList: ArrayList<MessageInfo>
    )
    fun sendAudioFile(audioPath: Uri, duration: Int, chatSingleList: ArrayList<MessageInfo>, friend_open_id:String?,group_code:Int)
    fun sendFileMessage(path: String,chatSingleList: ArrayList<MessageInfo>,friend_open_id:String?,group_code:Int)
    fun getFriendMsg(friend_open_id: String?,group_code: Int,msg_id:String?,chatSingleList: ArrayList<MessageInfo>,isRefresh:Boolean)
    @Throws(JSONException::class)
    fun getFriendSendMsg(msg:String,friend_open_id:String?,group_code:Int)
    fun setChatRead(friend_open_id: String?=null,group_code: Int=0,msg_id:String?=null)
    fun sendLocation(
        location: String,
        friend_open_id: String?,
        group_code: Int,
        chatSingleList: ArrayList<MessageInfo>
    )

    /**
     * Handles each item of the selector result in order, so an empty selection sends nothing.
     */
    fun startImagePickerResult(
        context: Context,
        intent: Intent,
        chatSingleList: ArrayList<MessageInfo>,
        friend_open_id: String?,
        group_code: Int
    ){
        val list = PictureSelector.obtainMultipleResult(intent)
        for (media in list) {
            val filetype = media.pictureType
            // pictureType holds a MIME type such as "video/mp4", so a video takes the photo path
            // with its original file.
            if(filetype.startsWith("video")){
                startTakePhotoResult(context,media.path,
                    chatSingleList,
                    friend_open_id,
                    group_code)
            }else{
                // Prefers the compressed file, then the cropped one, else the original, so a media
                // that is both compressed and cropped sends its compressed path.
                val imageUrl =  if (media.isCompressed) {media.compressPath
                } else if (media.isCut) {              // 裁剪过
                    media.cutPath

                } else {                            // 原图
                    media.path

                }
                // The String second argument selects the abstract overload below, not this method,
                // so there is no recursion.
                startImagePickerResult(
                    context,
                    imageUrl,
                    chatSingleList,
                    friend_open_id,
                    group_code)
            }
        }
    }


    fun startImagePickerResult(
        context: Context,
        filePath: String,
        chatSingleList: ArrayList<MessageInfo>,
        friend_open_id: String?,
        group_code: Int
    )

    fun sendCard(
        card_user_open_id: String,
        friend_open_id: String?,
        group_code: Int,
        chatSingleList: ArrayList<MessageInfo>
    )

    fun startTakePhotoResult(
        context: Context,
        mPicturePath: String,
        chatSingleList: ArrayList<MessageInfo>,
        friend_open_id: String?,
        group_code: Int
    )

    fun startImagePicker(
        activity: Activity,
        requestCode: Int,
        mImgList: ArrayList<LocalMedia>
    )


}
