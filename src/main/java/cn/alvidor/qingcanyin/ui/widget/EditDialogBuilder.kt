/*
 * A text dialog builder that adds one plain EditText to the dialog's content when it is
 * constructed.
 */
package cn.alvidor.qingcanyin.ui.widget

import android.content.Context
import android.widget.EditText
import cn.zt.common.dialog.custom.TextDialogBuilder

/**
 * 带输入框的弹框
 *
 */
class EditDialogBuilder(context: Context) : TextDialogBuilder(context) {
    init {
        addView(EditText(context))
    }
}
