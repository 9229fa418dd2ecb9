/*
 * Fetches daily business data and the function menu from the remote model, either account-wide
 * when storeId is 0 or for one store, and caches both in the local database on a background
 * executor. refreshMenu(sid, storeId) starts two independent requests, and their success callbacks
 * pass results to private helpers keyed by the same sid/storeId pair.
 */
package cn.alvidor.qingcanyin.mvp.presenter

import cn.alvidor.qingcanyin.db.BusinessDao
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.DailyInfo
import cn.alvidor.qingcanyin.entity.FunctionMenuInfo
import cn.alvidor.qingcanyin.mvp.model.BusinessModel
import cn.alvidor.qingcanyin.mvp.model.imodel.IBusinessModel
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IQcyFunctionMenuActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IQcyFunctionMenuActivityView
import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.request

class QcyFunctionMenuActivityPresenter(
    override var iView: IView
) : IQcyFunctionMenuActivityPresenter {

    private val iBusinessModel: IBusinessModel = BusinessModel()
    /**
     * Constructing the presenter throws ClassCastException if iView.getInterface() is not an
     * IQcyFunctionMenuActivityView.
     */
    private val iQcyFunctionMenuActivityView = iView.getInterface() as IQcyFunctionMenuActivityView
    private val businessDao: BusinessDao = UserDB.userDB.businessDao()

    override fun refreshMenu(sid: Int, storeId: Int) {
        // A storeId of 0 selects the account-level calls, and any other value selects the
        // store-scoped ones.
        if (storeId == 0) {
            //获取经营日数据
            iBusinessModel.getDailyInfo(sid, activity)
                .request(success = { refreshDaily(sid, storeId, it) })

            // Only the menu request reports completion, so refreshComplete does not wait for the
            // daily data.
            iBusinessModel.getBusinessMenu(sid, activity)
                .request(success = { refreshMenu(sid, storeId, it) },
                    complete = { iQcyFunctionMenuActivityView.refreshComplete() })

        } else {
            //获取经营日数据
            iBusinessModel.getStoreDailyInfo(sid, storeId, activity)
                .request(success = {
                    refreshDaily(sid, storeId, it)
                })

            iBusinessModel.getBusinessStoreMenu(sid, storeId, activity)
                .request(success = { refreshMenu(sid, storeId, it) },
                    complete = { iQcyFunctionMenuActivityView.refreshComplete() })

        }
    }


    //刷新经营日
    private fun refreshDaily(sid: Int, storeId: Int, dailyList: List<DailyInfo>) {
        UserDB.executorService.execute {
            // Deleting first replaces the whole cached set for this sid/storeId, so days absent
            // from the new list are dropped.
            businessDao.deleteDaily(sid, storeId)
            // Each item is stamped with sid and storeId in place so the inserted rows match the
            // key just cleared.
            businessDao.insertDaily(dailyList.apply {
                this.forEach {
                    it.sid = sid
                    it.storeId = storeId
                }
            })
        }
    }

    //刷新功能菜单缓存
    private fun refreshMenu(sid: Int, storeId: Int, menuList: List<FunctionMenuInfo>) {
        // The database write runs on the executor, off the callback's thread.
        UserDB.executorService.execute {
            UserDB.replaceMenu(sid, storeId, menuList)
        }
    }
}
