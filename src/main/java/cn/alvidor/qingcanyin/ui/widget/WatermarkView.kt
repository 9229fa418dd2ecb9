/*
 * Fills a white view with repeated light-gray text that is tilted upward. The text is set once in
 * init from the user's nickname plus the last four digits of an 11-digit phone number. onDraw
 * rotates the canvas by -30 degrees and draws a row every height/7 pixels. Each row repeats the
 * text every two text widths, and alternate rows are shifted by one text width, which gives a
 * staggered pattern.
 */
package cn.alvidor.qingcanyin.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import cn.alvidor.qingcanyin.utils.DataUtils

class WatermarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private var logo: String = ""

    init {
        // 获取手机号后四位
        val phone: String = if (DataUtils.userInfo.phone.length == 11) {
            // substring(7) of an 11-character number keeps indices 7 to 10, the last four digits.
            // Any other length adds nothing.
            DataUtils.userInfo.phone.substring(7)
        } else {
            ""
        }

        // A null nickname becomes empty, so the text can be the digits alone or empty. Empty text
        // draws nothing in onDraw.
        setWatermark((DataUtils.userInfo.nickname ?: "") + phone)

        paint.color = Color.parseColor("#FFEEEEEE")
        //开启抗锯齿
        paint.isAntiAlias = true
        //设置画笔的文本大小
        paint.textSize = 30f
    }


    //设置水印
    private fun setWatermark(watermark: String) {
        this.logo = watermark
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        canvas.save()
        //旋转绘制
        canvas.rotate(-30f)
        // An empty logo measures 0, which would give a zero step in the inner loop and never end
        // it.
        val textWidth = paint.measureText(logo)
        // 文字宽度为0时无法横向推进
        if (textWidth <= 0f) {
            canvas.restore()
            return
        }
        var index = 0//计数器(目的：偶数行和奇数错开)
        // 高度不足7像素时无法纵向推进
        if (height < 7) {
            canvas.restore()
            return
        }
        // Integer division, so any height below 7 gives a step of 0 and loops forever, which the
        // check above prevents. For a height of 700, the rows fall at y=100, 200, up to 700.
        var positionY = height / 7//从控件的距离显示顶部7分之一的位置开始
        while (positionY <= height) {
            //从布局的左边开始显示(下面的语句保证每行都重新开始计数器，这样就可以错开)
            var positionX = -width.toFloat() + index++ % 2 * textWidth
            while (positionX < width) {
                //画布上下文，字符串，文字横坐标，文字纵坐标，画笔
                canvas.drawText(logo, positionX, positionY.toFloat(), paint)
                //每个止付间的距离
                positionX += 2 * textWidth
            }
            //每行的距离
            positionY += height / 7
        }
        canvas.restore()
    }
}
