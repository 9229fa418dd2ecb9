/*
 * Reserves a strip as thick as the divider to the right of and below each grid cell, and paints
 * the divider drawable into both strips.
 */
package cn.alvidor.qingcanyin.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.alvidor.qingcanyin.R

/**
 * Grid divider: a line on the right and at the bottom of every cell.
 */
class DividerGridItemDecoration @JvmOverloads constructor(
    context: Context,
    @DrawableRes drawableId: Int = R.drawable.shape_divider
) : RecyclerView.ItemDecoration() {

    private val divider: Drawable = ContextCompat.getDrawable(context, drawableId)!!
    /**
     * A drawable with no intrinsic height reports -1, so the thickness falls back to 1 px.
     */
    private val size: Int = Math.max(divider.intrinsicHeight, 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, size, size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The bottom line runs size px past the right edge to fill the corner where the two
            // lines meet; e.g. a cell from x 0 to 100 with size 2 gets a bottom line from 0 to
            // 102.
            divider.setBounds(child.left, child.bottom, child.right + size, child.bottom + size)
            divider.draw(c)
            divider.setBounds(child.right, child.top, child.right + size, child.bottom)
            divider.draw(c)
        }
    }
}
