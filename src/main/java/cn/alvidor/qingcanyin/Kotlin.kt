/*
 * Top-level helpers for an Android app: Rx thread and lifecycle wiring, a wrapper that unpacks
 * server Response objects, Gson conversion, string and span utilities, and a full-screen dialog.
 * In the request path, the extension request shows an optional loading dialog and subscribes. It
 * then routes each emitted Response by success() to the toast, success and complete callbacks, and
 * cancels the dialog after each emission or error. The @JvmName functions repeat the extensions as
 * plain functions under distinct JVM names, and the top-level request maps its own callback set
 * onto the extension.
 */
package cn.alvidor.qingcanyin

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.ui.widget.LoadingDialogBuilder
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.FragmentEvent
import ikidou.reflect.TypeBuilder
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.URLConnection
import java.util.ArrayList
import java.util.regex.Pattern

/**
 * Integer division drops the remainder, so 12999 ms gives 12 seconds.
 */
fun getSystemSeconds(): Long {
    return System.currentTimeMillis()/1000
}

// 获取颜色 getColorRes(R.color.xx)
@ColorInt
fun Context.getColorRes(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this,id)
}

/**
 * With a lifecycle, the stream is disposed at DESTROY; without one it is never disposed
 * automatically. Upstream work runs on the io scheduler and results arrive on the main thread.
 */
fun <T> Observable<T>.init(lifecycle: LifecycleProvider<ActivityEvent>? = null): Observable<T> {
    val source = lifecycle?.let { compose(it.bindUntilEvent<T>(ActivityEvent.DESTROY)) } ?: this
    return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Fragment counterpart of init, binding until FragmentEvent.DESTROY.
 */
fun <T> Observable<T>.initF(lifecycle: LifecycleProvider<FragmentEvent>? = null): Observable<T> {
    val source = lifecycle?.let { compose(it.bindUntilEvent<T>(FragmentEvent.DESTROY)) } ?: this
    return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Flowable form of init with the same binding and threading.
 */
fun <T> Flowable<T>.init(lifecycle: LifecycleProvider<ActivityEvent>? = null): Flowable<T> {
    val source = lifecycle?.let { compose(it.bindUntilEvent<T>(ActivityEvent.DESTROY)) } ?: this
    return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Flowable form of initF.
 */
fun <T> Flowable<T>.initF(lifecycle: LifecycleProvider<FragmentEvent>? = null): Flowable<T> {
    val source = lifecycle?.let { compose(it.bindUntilEvent<T>(FragmentEvent.DESTROY)) } ?: this
    return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * The response callback sees every emitted Response, failed or not. Complete gets true only when
 * success() holds and data is non-null, and false for every other emission or error.
 */
fun <T> Observable<Response<T>>.request(context: Context? = null
                                         ,message: CharSequence = "加载中···"
                                         , toastType: Int = -1
                                         , response: (Response<T>) -> Unit = {}
                                         , toast: (String) -> Unit = {}
                                         , error: (Throwable) -> Unit = {}
                                         , complete: (Boolean) -> Unit = {}
                                         ,success: (T) -> Unit = {}) {

    // A loading dialog is shown only when a context is passed, before subscribing.
    val dialog = if(context != null) LoadingDialogBuilder(context).title(message).show() else null
    // toastType 0 suppresses error toasts, 1 also toasts the message of successful responses
    val errorToast: ((CharSequence?) -> Unit) = { it: CharSequence? ->
        toast(it?.toString() ?: "")
        if(toastType != 0) {
            // The toast callback has already run at this point, even when toastType 0 suppresses
            // the visible toast.
            it.xyToast()
        }

    }

    subscribe(Consumer<Response<T>> {
        response(it)
        if(it.success()) {
            if(toastType == 1) {
                it.msg.xyToast()
            }
            // A successful response without data is handled as a failure: success is skipped and
            // complete receives false.
            if(it.data == null) {
                errorToast("data is null")
                complete(false)
            } else {
                // let reads data again and hands success a non-null value.
                it.data?.let {
                    success(it)
                }
                complete(true)
            }

        } else {
            errorToast(it.msg)
            complete(false)
        }
        // The dialog closes only after all callbacks for this emission have run.
        dialog?.cancel()
    }
        ,Consumer{
            // Error path: trace printed, prefixed toast, then error before complete(false), then
            // the dialog closes.
            it.printStackTrace()
            errorToast("未知异常\n" + it.message)
            error(it)
            complete(false)
            dialog?.cancel()
        })


}

/**
 * A null receiver shows nothing.
 */
fun CharSequence?.xyToast() {
    this?.run {
        ToastUtils.showLong(this)
    }
}

fun <T> String?.toInfo(cls: Class<T>): T {
    // Null or empty input yields a fresh instance via the no-arg constructor, so cls must have an
    // accessible one or newInstance throws.
    return if (this.isNullOrEmpty()) cls.newInstance() else Gson().fromJson(this, cls)
}

fun <T> String?.toList(cls: Class<T>): ArrayList<T> {
    // TypeBuilder builds List<cls> so Gson keeps the element type; the result is cast to
    // ArrayList.
    return if (this.isNullOrEmpty()) ArrayList() else Gson().fromJson(this,
            TypeBuilder
            .newInstance(List::class.java)
            .addTypeParam(cls)
            .build()) as ArrayList<T>
}

fun <T> List<T>?.toJson(): String {
    // Null gives an empty string, while an empty list serialises to "[]".
    return if (this == null) "" else Gson().toJson(this)
}

fun String.getMimeType(): String {
    return try{
        // The content type comes from the JDK file-name map by extension. An unknown extension, or
        // any exception, gives an empty string.
        URLConnection.getFileNameMap().getContentTypeFor(this) ?: ""
    } catch (e: Exception) {
        ""
    }
}


fun List<String>.joinToString(split: String = ",", start: String = "", end: String = ""): String {
    val sb =  StringBuilder(start)
    // For an empty list 0..-1 is an empty range, so only start and end are appended. ["a","b"]
    // with "," "[" "]" gives "[a,b]".
    for(i in 0..size - 1) {
        sb.append(get(i))
        if(i < size - 1) {
            sb.append(split)
        }
    }
    sb.append(end)
    return sb.toString()
}

fun String?.matcherSearch(keyword: String,@ColorInt color: Int = Color.parseColor("#4691F7")): SpannableString {
    return this?.run {
        // Both text and keyword are lowercased for case-insensitive matching, while the spans go
        // on the original text. Pattern.quote makes the keyword literal. "Hello hello" with "HE"
        // colours 0–2 and 6–8.
        val builderString = toLowerCase()
        val p = Pattern.compile(Pattern.quote(keyword.toLowerCase()))
        val m = p.matcher(builderString)
        val ss = SpannableString(this)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            ss.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        ss
    } ?: SpannableString("")
}

fun String?.urlDecode(): String {
    // Null is treated as an empty string.
    return EncodeUtils.urlDecode(this ?: "")
}

fun String?.urlEncode(): String {
    return EncodeUtils.urlEncode(this ?: "")
}

fun Context.getPopupMenuTextColor(text: String): CharSequence {
    // Wraps the text in a span coloured with colorTextNormal.
    return SpanUtils().append(text).setForegroundColor(getColorRes(R.color.colorTextNormal)).create()
}

fun Context.common() : AlertDialog{

    // Inflated with no parent, since the dialog owns the view.
    val view = LayoutInflater.from(this).inflate(R.layout.main_view_common, null)


    val dialog = android.support.v7.app.AlertDialog
            .Builder(this, R.style.Dialog_Default)
            .setView(view).create()

    // On API 21+ the dialog content lays out behind a transparent status bar; on 19–20 the status
    // bar is made translucent instead.
    if (Build.VERSION.SDK_INT >= 21) {
        dialog.window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        dialog.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog.window.statusBarColor = Color.TRANSPARENT
    } else if(Build.VERSION.SDK_INT >= 19) {
        dialog.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    // A tap anywhere on the content view dismisses the dialog.
    view.setOnClickListener {
        dialog.cancel()
    }
    dialog.show()

    // The window is resized after show() so it fills the screen.
    dialog.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

    // Posting waits for layout so measuredHeight is known. The reveal grows from the top-left
    // corner to a radius equal to the view height.
    view.post {
        if (Build.VERSION.SDK_INT >= 21) {
            val anim = ViewAnimationUtils.createCircularReveal(view, 0, 0, 0f, view.measuredHeight.toFloat())
            anim.duration = 1000
            anim.start()
        }
    }

    return dialog
}

@JvmName("xyToastOf")
fun xyToast(text: CharSequence?) = text.xyToast()

@JvmName("getColorResOf")
@ColorInt
fun getColorRes(context: Context, @ColorRes id: Int): Int = context.getColorRes(id)

@JvmName("getPopupMenuTextColorOf")
fun getPopupMenuTextColor(context: Context, text: String): CharSequence = context.getPopupMenuTextColor(text)

@JvmName("urlDecodeOf")
fun urlDecode(s: String?): String = s.urlDecode()

@JvmName("getMimeTypeOf")
fun getMimeType(path: String): String = path.getMimeType()

@JvmName("toJsonOf")
fun <T> toJson(list: List<T>?): String = list.toJson()

@JvmName("toInfoOf")
fun <T> toInfo(json: String?, cls: Class<T>): T = json.toInfo(cls)

@JvmName("toListOf")
fun <T> toList(json: String?, cls: Class<T>): ArrayList<T> = json.toList(cls)

/**
 * Reified T supplies the class, so callers write json.toInfo<Foo>().
 */
inline fun <reified T> String?.toInfo(): T = toInfo(T::class.java)

/**
 * Only the erased class is available here, so element types that are themselves generic lose their
 * type arguments.
 */
inline fun <reified T> String?.toList(): ArrayList<T> = toList(T::class.java)

@JvmName("matcherSearchOf")
fun matcherSearch(text: String?, keyword: String, @ColorInt color: Int = Color.parseColor("#4691F7")): SpannableString =
        text.matcherSearch(keyword, color)

/**
 * The form of request that takes the observable as its first argument. With isFlow false it shows
 * no dialog and no toast (background work); onConnect tells whether the server was reached. On
 * success the data goes to onNext, onSuccess and result, in that order; doOnTerminate and
 * resultFinally run after every outcome.
 */
fun <T> request(request: Observable<Response<T>>
                , activity: Context? = null
                , message: CharSequence = "加载中···"
                , toastType: Int = -1
                , isFlow: Boolean = true
                , doOnTerminate: () -> Unit = {}
                , onConnect: (Boolean) -> Unit = {}
                , resultFinally: () -> Unit = {}
                , onNext: (T) -> Unit = {}
                , onSuccess: (T) -> Unit = {}
                , result: (T) -> Unit = {}) {
    // Set by the response callback, which runs for every emitted Response. onConnect therefore
    // gets false only when an error arrives before any Response.
    val connected = booleanArrayOf(false)
    // With isFlow false, a null context means no dialog, and toastType 0 keeps errors from being
    // toasted. Complete runs once per emission or error.
    request.request(if (isFlow) activity else null, message, if (isFlow) toastType else 0,
            response = { connected[0] = true },
            complete = {
                onConnect(connected[0])
                doOnTerminate()
                resultFinally()
            }) {
        onNext(it)
        onSuccess(it)
        result(it)
    }
}
