/*
 * Gson model of an upload response, in which the JSON key filekey fills fileKey.
 */
package cn.alvidor.qingcanyin.entity

import com.google.gson.annotations.SerializedName

class FileUploadInfo : BaseInfo() {


    @SerializedName("filekey")
    var fileKey: String = ""
    var status: Int = 0
    var next: Next? = null

    /**
     * Nested progress data; next stays null when the JSON omits it.
     */
    class Next {
        @SerializedName("uploadnumber")
        var uploadnumber: Int = 0
        var start: Int = 0
        var stop: Int = 0
        var percentage: Double = 0.0
    }
}
