/*
 * A DividerItemDecoration that draws the given drawable between RecyclerView items. By default it
 * is vertical and uses shape_divider_left_icon, and JvmOverloads lets Java callers leave out the
 * trailing arguments.
 */
package cn.alvidor.qingcanyin.ui.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import cn.alvidor.qingcanyin.R

/**
 * 设置RecyclerView的分割线
 *
 */
class RecyclerViewDivider @JvmOverloads constructor(context: Context, orientation: Int = DividerItemDecoration.VERTICAL, @DrawableRes drawableId: Int = R.drawable.shape_divider_left_icon) : DividerItemDecoration(context, orientation) {
    init {
        setDrawable(ContextCompat.getDrawable(context, drawableId))
    }
}
