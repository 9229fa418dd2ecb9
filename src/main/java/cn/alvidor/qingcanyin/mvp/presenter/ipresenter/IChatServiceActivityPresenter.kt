/*
 * Presenter contract for fetching and refreshing message lists and fetching service info, each
 * keyed by an integer serviceCode.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

interface IChatServiceActivityPresenter : IPresenter {
    fun getMessageList(serviceCode:Int,msgId:Int)
    fun refreshMessageList(serviceCode:Int)
    fun getServiceInfo(serviceCode:Int)
}
