/*
 * Property delegate that stores a Boolean as an Intent extra, keyed by the given key or else by
 * the property's name; reading a missing extra yields false.
 */
package cn.alvidor.qingcanyin.ui

import android.content.Intent
import kotlin.reflect.KProperty

class IntentExtraBoolean(private val key: String? = null) {
    private fun getExtraName(property: KProperty<*>) = key ?: property.name

    operator fun getValue(intent: Intent, property: KProperty<*>): Boolean {
        return intent.getBooleanExtra(getExtraName(property), false)
    }

    operator fun setValue(intent: Intent, property: KProperty<*>, value: Boolean) {
        intent.putExtra(getExtraName(property), value)
    }
}
