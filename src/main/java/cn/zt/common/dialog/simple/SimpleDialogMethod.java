/*
 * Declares the chained builder steps for a simple dialog: setting a title, adding buttons and
 * adding views by layout id or by instance, each returning the builder type C.
 */
package cn.zt.common.dialog.simple;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 添加的行为，泛型构造Builder连续调用
 */
public interface SimpleDialogMethod< C extends SimpleDialogBuilder >{


    //style
    C title(CharSequence title);

    C addButton(CharSequence btnText);

    C addButton(CharSequence btnText, SimpleDialogBtnClickListener listener);

    C addView(@LayoutRes int layoutId, LinearLayout.LayoutParams lp);


    C addView(@LayoutRes int layoutId);

    C addView(View view);

    C addView(View view, LinearLayout.LayoutParams lp);

}
