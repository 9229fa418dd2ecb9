/*
 * Base view contract; getInterface returns this view cast unchecked to the caller's type T.
 */
package cn.alvidor.qingcanyin.mvp.view

interface IView {
    @Suppress("UNCHECKED_CAST")
    fun <T> getInterface(): T {
        return this as T
    }
}
