/*
 * Base presenter contract that holds the view and casts what the view's getInterface returns to an
 * activity or a fragment.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment

interface IPresenter {

    var iView: IView

    /**
     * Each read casts again, and a view that is not a BaseActivity throws ClassCastException here,
     * as getFragment does for a non-fragment view.
     */
    val activity: BaseActivity
        get() = iView.getInterface() as BaseActivity
    fun getFragment(): BaseFragment {
        return iView.getInterface() as BaseFragment
    }
}
