/*
 * Turns a form and body pair into navigation. execute compares form with each LocalForm type
 * string and opens the apply screen, or opens user details with body passed as the openId extra.
 */
package cn.alvidor.qingcanyin.entity

import android.content.Context

import cn.alvidor.qingcanyin.ui.activity.UserApplyActivity
import cn.alvidor.qingcanyin.ui.activity.UserDetailsActivity

import org.jetbrains.anko.startActivity

class LocalInfo : BaseInfo() {
    var form: String = ""
    var body: String = ""

    enum class LocalForm(var type: String) {
        APPLY("apply"),         // 跳转到申请页面，无附加body内容
        USER("user"),           // 跳转到个人界面，body为openId
    }

    companion object {
        /**
         * A null info or an unmatched form does nothing; for example, form "user" with body "abc"
         * opens user details with openId "abc".
         */
        fun execute(context: Context, localInfo: LocalInfo?) {
            localInfo?.let {
                with(it) {
                    when (form) {
                        LocalForm.APPLY.type -> {
                            context.startActivity<UserApplyActivity>()
                        }
                        LocalForm.USER.type -> {
                            context.startActivity<UserDetailsActivity>("openId" to body)
                        }
                    }
                }
            }
        }
    }
}
