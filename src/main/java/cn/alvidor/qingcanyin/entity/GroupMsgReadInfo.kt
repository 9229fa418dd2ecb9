package cn.alvidor.qingcanyin.entity

/**
 * One side of a group message's read details: type 1 = read, 2 = unread, with the count and the
 * openids.
 */
class GroupMsgReadInfo : BaseInfo() {
    /**
     * 0 until set, which is neither read (1) nor unread (2).
     */
    var type: Int = 0
    var number: Int = 0
    var data: List<String>? = null
}
