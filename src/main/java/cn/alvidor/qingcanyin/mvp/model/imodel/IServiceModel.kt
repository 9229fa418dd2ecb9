/*
 * Declares a model that fetches service info by code and that service's messages, with msgId
 * defaulting to 0 and order to "asc" when not given.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.ServiceInfo
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import cn.alvidor.qingcanyin.ui.activity.BaseActivity

import io.reactivex.Observable

interface IServiceModel:IModel {

    fun getServiceInfo(serviceCode:Int,lifecycle: BaseActivity? = null):Observable<Response<ServiceInfo>>

    fun getMessage(serviceCode:Int,msgId:Int = 0,order:String = "asc",lifecycle: BaseActivity? = null):Observable<Response<List<MessageInfo>>>
}
