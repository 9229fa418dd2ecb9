/*
 * Function menu screen callback signalling that a refresh has finished.
 */
package cn.alvidor.qingcanyin.mvp.view

interface IQcyFunctionMenuActivityView : IView {
    fun refreshComplete()
}
