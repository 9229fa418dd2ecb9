/*
 * Property delegate that stores a nullable String as an Intent extra under the given key or the
 * property name; a missing extra reads as null.
 */
package cn.alvidor.qingcanyin.ui

import android.content.Intent
import kotlin.reflect.KProperty

class IntentExtraString(private val key: String? = null) {
    private fun getExtraName(property: KProperty<*>) = key ?: property.name

    operator fun getValue(intent: Intent, property: KProperty<*>): String? {
        return intent.getStringExtra(getExtraName(property))
    }

    operator fun setValue(intent: Intent, property: KProperty<*>, value: String?) {
        intent.putExtra(getExtraName(property), value)
    }
}
