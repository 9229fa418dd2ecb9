/*
 * Presenter contract for refreshing a menu by sid, with store_id defaulting to 0.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

interface IQcyFunctionMenuActivityPresenter : IPresenter {
    fun refreshMenu(sid:Int, store_id: Int = 0)
}
