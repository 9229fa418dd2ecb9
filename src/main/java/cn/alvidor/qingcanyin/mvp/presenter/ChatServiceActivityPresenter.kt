/*
 * Loads a service's info and message pages through ServiceModel and sends results to the view.
 * Each call uses request: the success callback passes the data to the view. When complete gets
 * false, the view's no-argument callback runs instead.
 */
package cn.alvidor.qingcanyin.mvp.presenter

import cn.alvidor.qingcanyin.mvp.model.ServiceModel
import cn.alvidor.qingcanyin.mvp.model.imodel.IServiceModel
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IChatServiceActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IChatServiceActivityView
import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.request

class ChatServiceActivityPresenter(override var iView: IView) : IChatServiceActivityPresenter {
    private val serviceModel: IServiceModel = ServiceModel()
    private val view = iView.run { getInterface<IChatServiceActivityView>() }
    override fun getServiceInfo(serviceCode: Int) {
        // Only this call passes activity to the model. On success the info is first saved through
        // DataUtils, then given to the view.
        serviceModel.getServiceInfo(serviceCode, activity).request(
                complete = {
                    if (!it) view.getInfoComplete()
                },
                success = {
                    DataUtils.saveServiceInfo(it)
                    view.getInfoComplete(it)
                }
        )
    }

    override fun getMessageList(serviceCode: Int, msgId: Int) {
        // Passes msgId to getMessage to choose which page of messages to load.
        serviceModel.getMessage(serviceCode, msgId).request(
                complete = {
                    if (!it) view.getMessageComplete()
                },
                success = {
                    view.getMessageComplete(it)
                }
        )
    }

    override fun refreshMessageList(serviceCode: Int) {
        // Calls getMessage without msgId, so the model's default for that argument applies.
        serviceModel.getMessage(serviceCode).request(
                complete = {
                    if (!it) view.refreshMessageComplete()
                },
                success = {
                    view.refreshMessageComplete(it)
                }
        )
    }
}
