/*
 * Extends the simple dialog builder with one message line of 15 sp text, created on first use and
 * reused afterwards.
 */
package cn.zt.common.dialog.custom;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import cn.zt.common.dialog.simple.SimpleDialogBuilder;

/**
 * Dialog with a title, a message and buttons. The message can still be changed after show().
 */
public class TextDialogBuilder extends SimpleDialogBuilder<TextDialogBuilder> {

    private TextView mMessage;

    public TextDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public TextDialogBuilder getThis() {
        return this;
    }

    public TextDialogBuilder message(CharSequence message) {
        if (mMessage == null) {
            mMessage = new TextView(mContext);
            mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Index 0 puts the message above any views added to the content before it.
            getContent().addView(mMessage, 0);
        }
        mMessage.setText(message);
        return this;
    }
}
