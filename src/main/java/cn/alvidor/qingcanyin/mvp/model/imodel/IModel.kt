/*
 * Gives every model one way to build signed request parameters: the caller's pairs go into a fresh
 * map, fixed fields are added, all entries are MD5-hashed in sorted key order, and the hash is
 * kept under sign.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import android.app.Activity
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.utils.DataUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils

interface IModel {
    fun login(activity: Activity) {
        DataUtils.logout(activity)
    }

    fun requestSign(method: String, list: List<Pair<String, Any>>) : Map<String, Any> {
        val signMap: MutableMap<String, Any> = mutableMapOf()
        signMap.putAll(list)
        return buildMap(signMap, method)
    }

    fun requestSign(method: String, vararg pairs: Pair<String, Any>) : Map<String, Any> {
        val signMap: MutableMap<String, Any> = mutableMapOf()
        signMap.putAll(pairs)
        return buildMap(signMap, method)
    }

    private fun buildMap(signMap: MutableMap<String, Any>, method: String): MutableMap<String, Any> {
        // These are written after the caller's pairs, so any caller key with one of these five
        // names is overwritten.
        signMap["appid"] = Utils.getApp().resources.getString(R.string.appid)
        // Seconds, because integer division drops the milliseconds.
        signMap["timestamp"] = System.currentTimeMillis()/1000
        signMap["method"] = method
        signMap["version"] = 1.0
        // Hashed along with the rest, then removed in sign before the map is returned.
        signMap["secret"] = Utils.getApp().resources.getString(R.string.secret)
        return sign(signMap)
    }

    private fun sign(list: MutableMap<String, Any>): MutableMap<String, Any> {
        val keys = ArrayList(list.keys)
        keys.sort()
        val signBuilder = StringBuilder()
        for (key in keys) {
            signBuilder.append(key).append("=").append(list[key]).append("&")
        }
        // The five fixed keys keep the builder non-empty, so the substring drops only the trailing
        // &.
        val sign: String = EncryptUtils.encryptMD5ToString(signBuilder.substring(0, signBuilder.length - 1)).toLowerCase()
        list["sign"] = sign
        list.remove("secret")
        return list
    }


    companion object {
        const val CLIENT_TYPE: String = "qingcanyinmobile.android"
    }
}
