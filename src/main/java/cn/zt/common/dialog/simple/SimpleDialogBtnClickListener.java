/*
 * Callback for a dialog button click, given the clicked view and its dialog.
 */
package cn.zt.common.dialog.simple;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 对话框中按钮的点击回调
 */
public interface SimpleDialogBtnClickListener {
    void click(View v, AlertDialog dialog);
}
