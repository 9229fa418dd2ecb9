/*
 * Builds the signed requests for service accounts. Each method passes a method name and key-value
 * pairs to requestSign, sends the result through the APISService proxy that APIUtils.getService
 * creates once per instance, and attaches the given activity with init before returning the
 * Observable.
 */
package cn.alvidor.qingcanyin.mvp.model

import cn.alvidor.qingcanyin.api.APISService
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.ServiceInfo
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.mvp.model.imodel.IServiceModel
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.utils.DataUtils
import io.reactivex.Observable

class ServiceModel : IServiceModel {

    private val apiSService: APISService = APIUtils.getService(APISService::class.java)

    override fun getServiceInfo(serviceCode: Int, lifecycle: BaseActivity?): Observable<Response<ServiceInfo>> {
        return apiSService
                .getServiceInfo(requestSign("message.Message.getServiceAccountConfig",
                        "sacode" to serviceCode))
                .init(lifecycle)
    }

    /**
     * Needs a stored user: if DataUtils.getUserInfo() returns null, the !! throws a
     * NullPointerException before any request is built. msgId and order are forwarded unchanged.
     */
    override fun getMessage(serviceCode: Int, msgId: Int, order: String, lifecycle: BaseActivity?): Observable<Response<List<MessageInfo>>> {
        return apiSService.getMessage(
                requestSign("message.Message.getServiceSendMsgList",
                        "sacode" to serviceCode,
                        "msgid" to msgId,
                        "order" to order,
                        "openid" to DataUtils.getUserInfo()!!.openid)
        )
                .init(lifecycle)
    }


}
