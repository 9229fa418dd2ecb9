/*
 * Builds a loading dialog with the default dialog style, the loading layout and its title view,
 * and lets the user cancel it. getThis returns the builder itself, so inherited chained setters
 * keep this subtype.
 */
package cn.alvidor.qingcanyin.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.alvidor.qingcanyin.R;
import cn.zt.common.dialog.simple.SimpleDialogBuilder;

/**
 * 加载等待对话框的Builder
 */
public class LoadingDialogBuilder extends SimpleDialogBuilder<LoadingDialogBuilder> {

    @Override
    public LoadingDialogBuilder getThis() {
        return this;
    }

    public LoadingDialogBuilder(@NonNull Context context) {
        super(context, R.style.Dialog_Default);
        //初始化初始化dialog样式
        params(newParamsBuilder()
                .layout(R.layout.dialog_loading)
                .titleId(R.id.tv_dialogTitle)
                .cancelable(true)
                .params());

    }
}
