// Stand-in written for this project for the Anko library (commons and layouts), which no registry
// serves here: only the members the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewManager
import android.widget.EditText
import android.widget.FrameLayout
import java.io.Serializable

/**
 * An intent for T carrying the given extras.
 */
fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(ctx, clazz)
    // Anko also handles arrays, FloatArray, DoubleArray, CharArray and ShortArray, and throws
    // AnkoException, not IllegalArgumentException, for other types.
    params.forEach { (key, value) ->
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is BooleanArray -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    return intent
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(createIntent(this, T::class.java, params), requestCode)

inline fun <reified T : Service> Context.stopService(vararg params: Pair<String, Any?>) =
    stopService(createIntent(this, T::class.java, params))

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

/**
 * Here the getter returns paddingLeft; Anko's getter is deprecated at error level and throws.
 */
var View.padding: Int
    get() = paddingLeft
    set(value) = setPadding(value, value, value, value)

inline fun Context.frameLayout(init: FrameLayout.() -> Unit): FrameLayout = FrameLayout(this).apply(init)

/**
 * Adds a new EditText to this view group.
 */
inline fun ViewManager.editText(init: EditText.() -> Unit): EditText {
    // Only ViewGroup receivers work; Anko also accepts an AnkoContext.
    val group = this as android.view.ViewGroup
    return EditText(group.context).apply(init).also { group.addView(it) }
}
