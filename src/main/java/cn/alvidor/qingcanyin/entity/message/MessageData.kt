/*
 * Holds, in one flat object, every field that any kind of message payload may use, and turns it
 * into the object for a single kind. Each to* method builds a new result object, copies only the
 * fields that kind uses, and leaves this object unchanged. Fields that were never set keep their
 * defaults: null for objects and 0 for numbers. The list in items is read by two methods.
 * toImagesText takes its icon, title, content and link. toCustom takes its itemKey, itemValue and
 * itemColor.
 */
package cn.alvidor.qingcanyin.entity.message

import cn.alvidor.qingcanyin.entity.LocalInfo

import java.util.ArrayList

class MessageData {
    var text: String? = null
    var appoint: List<String>? = null //		string	@指定消息			N

    var title: String? = null //	string	标题			N
    var icon: String? = null //	string	卡片图标			N
    var content: String? = null //	string	内容			N
    var contentBgColor: String? = null //	string	内容背景色			N
    var subContent: String? = null //	string	副内容			N
    var description: String? = null //	string	描述			N
    var descriptionIcon: String? = null //	string	描述图标			N
    var descriptionBgColor: String? = null //	string	描述背景色			N
    var link: String? = null //	string	卡片链接			N
    var local: LocalInfo? = null //	obj	应用程序内入口			N
    var name: String? = null //	string	申请功能名 / 内容名称			Y
    var url: String? = null //	string	申请地址			Y
    var urlLocal: LocalInfo? = null //	obj	应用程序内地址			N
    var linkTitle: String? = null //	string	连接标题			N
    var linkText: String? = null //	string	连接文字			Y
    var linkLocal: LocalInfo? = null //	obj	应用程序内链接			N
    var contents: MsgDataCustom.Contents? = null //	array<contents>	通用列表1			N
    var descriptions: MsgDataCustom.Contents? = null //	array<contents>	通用列表2			N
    /**
     * Each element has fields for both list shapes. The image-text fields are read by toImagesText
     * and the key/value/color fields by toCustom, and each method ignores the other set.
     */
    var items: List<Companion.ImageTextAndCustom>? = null //	array<itemluInfo>	通用列表3 / 图文列表			N
    var fileKey: String? = null //	string	文件key			Y
    var filePath: String? = null //	string	文件路径			N
    /**
     * Because the default is 0, an unset duration cannot be told apart from a real zero-second
     * duration. The same holds for fileSize, width, height, longitude and latitude below.
     */
    var duration: Int = 0 //	number	媒体时长(秒)			Y或N
    var fileType: String? = null //	string	文件后缀			Y或N
    var fileName: String? = null //	string	文件名字			Y或N
    var fileSize: Long = 0//	number	文件大小(Byte)（视频时必填）			Y或N
    var width: Float = 0f //	number	宽度			Y
    var height: Float = 0f //	number	高度			Y
    var longitude: Double = 0.0 //	number	经度			Y
    var latitude: Double = 0.0 //	number	纬度			Y

    var image: String? = null //		string	图片地址			Y


    companion object {

        /**
         * One element type serves both the image-text list and the custom key/value list, so an
         * element may fill either group of fields, or both.
         */
        class ImageTextAndCustom {
            var icon: String? = null // string	内容图标			Y或N
            var title: String? = null // string	标题			Y或N
            var content: String? = null // string	内容			Y或N
            var link: String? = null  // string	连接			Y或N


            var itemKey: String? = null //	string	项目键			N
            var itemValue: String? = null //	string	项目值			N
            var itemColor: String? = null  //	string	项目颜色			N
        }

    }

    /**
     * The result takes link and linkText but not linkTitle, and it takes local rather than
     * linkLocal.
     */
    fun toTip(): MsgDataTip {
        val msgDataTip = MsgDataTip()
        msgDataTip.icon = icon
        msgDataTip.link = link
        msgDataTip.linkText = linkText
        msgDataTip.text = text
        msgDataTip.local = local
        return msgDataTip
    }

    fun toText(): MsgDataText {
        val msgDataText = MsgDataText()
        msgDataText.text = text
        msgDataText.appoint = appoint
        return msgDataText
    }

    /**
     * Only the file key and the size pass through here; filePath, fileSize and fileName are left
     * out of the picture result.
     */
    fun toPicture(): MsgDataPicture {
        val msgDataPicture = MsgDataPicture()
        msgDataPicture.fileKey = fileKey
        msgDataPicture.width = width
        msgDataPicture.height = height
        return msgDataPicture
    }

    fun toAudio(): MsgDataAudio {
        val msgDataAudio = MsgDataAudio()
        msgDataAudio.fileKey = fileKey
        msgDataAudio.duration = duration
        return msgDataAudio
    }


    /**
     * Unlike toAudio, this also carries fileSize and filePath.
     */
    fun toVideo(): MsgDataVideo {
        val msgDataVideo = MsgDataVideo()
        msgDataVideo.fileKey = fileKey
        msgDataVideo.duration = duration
        msgDataVideo.fileSize = fileSize
        msgDataVideo.filePath = filePath
        return msgDataVideo
    }


    fun toFile(): MsgDataFile {
        val msgDataFile = MsgDataFile()
        msgDataFile.fileKey = fileKey
        msgDataFile.fileSize = fileSize
        msgDataFile.fileType = fileType
        msgDataFile.fileName = fileName
        return msgDataFile
    }


    /**
     * The name field, which toApply also reads, is used here as the place name.
     */
    fun toLocation(): MsgDataLocation {
        val msgDataLocation = MsgDataLocation()
        msgDataLocation.longitude = longitude
        msgDataLocation.latitude = latitude
        msgDataLocation.name = name
        return msgDataLocation
    }


    /**
     * The picture comes from image, not icon, so a payload that sets only icon yields an
     * image-text result with a null image.
     */
    fun toImageText(): MsgDataImageText {
        val msgDataImageText = MsgDataImageText()
        msgDataImageText.image = image
        msgDataImageText.title = title
        msgDataImageText.content = content
        msgDataImageText.link = link
        return msgDataImageText
    }


    /**
     * When items is null, the result gets an empty list rather than null. With two elements, the
     * result has two Items in the same order, and any null fields are kept as null.
     */
    fun toImagesText(): MsgDataImagesText {
        val msgDataImagesText = MsgDataImagesText()
        val list = ArrayList<MsgDataImagesText.Item>()
        if (items != null) {
            for (imageText in items!!) {
                val item = MsgDataImagesText.Item()
                item.icon = imageText.icon
                item.title = imageText.title
                item.content = imageText.content
                item.link = imageText.link
                list.add(item)
            }
        }
        msgDataImagesText.items = list
        return msgDataImagesText
    }


    /**
     * Card results keep local as the in-app entry; urlLocal and linkLocal are not copied.
     */
    fun toCard(): MsgDataCard {
        val msgDataCard = MsgDataCard()
        msgDataCard.title = title
        msgDataCard.icon = icon
        msgDataCard.content = content
        msgDataCard.contentBgColor = contentBgColor
        msgDataCard.subContent = subContent
        msgDataCard.description = description
        msgDataCard.descriptionIcon = descriptionIcon
        msgDataCard.descriptionBgColor = descriptionBgColor
        msgDataCard.link = link
        msgDataCard.local = local

        return msgDataCard
    }

    fun toApply(): MsgDataApply {
        val msgDataApply = MsgDataApply()
        msgDataApply.icon = icon
        msgDataApply.name = name
        msgDataApply.title = title
        msgDataApply.content = content
        msgDataApply.url = url
        msgDataApply.urlLocal = urlLocal
        msgDataApply.link = link
        msgDataApply.linkTitle = linkTitle
        msgDataApply.linkLocal = linkLocal
        return msgDataApply
    }


    /**
     * contents and descriptions are handed over as the same values, not rebuilt. items is rebuilt
     * into a new list of MsgDataCustom.Item, which is empty when items is null.
     */
    fun toCustom(): MsgDataCustom {
        val msgDataCustom = MsgDataCustom()
        msgDataCustom.title = title
        msgDataCustom.link = link
        msgDataCustom.local = local
        msgDataCustom.contents = contents
        msgDataCustom.descriptions = descriptions
        val list = ArrayList<MsgDataCustom.Item>()
        if (items != null) {
            for (imageText in items!!) {
                val item = MsgDataCustom.Item()
                item.itemKey = imageText.itemKey
                item.itemValue = imageText.itemValue
                item.itemColor = imageText.itemColor
                list.add(item)
            }
        }
        msgDataCustom.items = list

        return msgDataCustom
    }


}
