/*
 * Property delegate that stores an Int as an Intent extra under the given key or the property
 * name; a missing extra reads as 0.
 */
package cn.alvidor.qingcanyin.ui

import android.content.Intent
import kotlin.reflect.KProperty

class IntentExtraInt(private val key: String? = null) {
    private fun getExtraName(property: KProperty<*>) = key ?: property.name

    operator fun getValue(intent: Intent, property: KProperty<*>): Int {
        return intent.getIntExtra(getExtraName(property), 0)
    }

    operator fun setValue(intent: Intent, property: KProperty<*>, value: Int) {
        intent.putExtra(getExtraName(property), value)
    }

}
