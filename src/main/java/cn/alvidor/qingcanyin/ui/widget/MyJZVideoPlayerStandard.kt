package cn.alvidor.qingcanyin.ui.widget

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JZVideoPlayerStandard

/**
 * The video player of the chat's video page.
 */
class MyJZVideoPlayerStandard : JZVideoPlayerStandard {
    constructor(context: Context) : super(context)
    /**
     * The attrs constructor lets the player be inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
