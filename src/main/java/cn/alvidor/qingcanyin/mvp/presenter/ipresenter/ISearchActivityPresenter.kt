/*
 * Presenter contract with one search method per kind of item, each taking the same query string,
 * where users and groups have both Local and non-Local variants.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

interface ISearchActivityPresenter : IPresenter {
    fun searchLocalOrigin(query: String)
    fun searchLocalBusiness(query: String)
    fun searchLocalMenu(query: String)
    fun searchLocalStore(query: String)
    fun searchUser(query: String)
    fun searchLocalUser(query: String)
    fun searchLocalGroup(query: String)
    fun searchGroup(query: String)
}
