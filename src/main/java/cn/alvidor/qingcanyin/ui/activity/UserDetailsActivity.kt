/*
 * Shows another user's profile, or hands off to UserDetailsSelfActivity when the "openId" extra
 * matches the signed-in user. Otherwise init asks the presenter for the user, and the presenter
 * reports back through getUserInfoSuccess, getOriginComplete and getUserInfoComplete. The first
 * two store what they receive and call refreshIsFriend. That method uses the friend flag and the
 * shared-enterprise lists to choose the menu visibility, the button label and which detail rows
 * show. The button label then decides whether a tap opens the chat or the add-friend dialog.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.Layout
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.getColorRes
import cn.alvidor.qingcanyin.entity.ImageViewInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.mvp.presenter.UserDetailsActivityPresenter
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IUserDetailsActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IUserDetailsActivityView
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.zt.common.dialog.custom.TextDialogBuilder
import cn.zt.common.dialog.simple.SimpleDialogBtnClickListener

import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.previewlibrary.GPreviewBuilder

import kotlinx.android.synthetic.main.user_activity_details.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.startActivity

class UserDetailsActivity : BaseActivity(), IUserDetailsActivityView {

    /**
     * Starts as an empty UserInfo, so refreshIsFriend and the click handlers can read it before
     * the presenter answers.
     */
    private var userInfo = UserInfo()
    /**
     * Replaced wholesale by getOriginComplete; strList supplies the lines shown in the enterprise
     * row.
     */
    private var sidList = arrayListOf<Int>()
    private var uOidList = arrayListOf<List<Int>>()
    private var strList: ArrayList<String> = arrayListOf()
    private lateinit var iUserDetailsActivityPresenter: IUserDetailsActivityPresenter
    /**
     * Set in init from the intent extra and reused by both menu actions.
     */
    private lateinit var openId: String

    override fun layoutId(): Int {
        return R.layout.user_activity_details
    }

    override fun init() {
        iUserDetailsActivityPresenter = UserDetailsActivityPresenter(this)
        setSupportActionBar(toolbar_userDetails)
        toolbar_userDetails.setNavigationOnClickListener { finish() }
        tv_phone.setOnClickListener(this)
        tv_origin.setOnClickListener(this)
        iv_icon.setOnClickListener(this)
        openId = intent.getStringExtra("openId")
        // For one's own profile nothing is loaded here: the self screen opens and this one closes.
        if (openId == DataUtils.userInfo.openid) {
            startActivity<UserDetailsSelfActivity>()
            finish()
        } else {
            // Pull-to-refresh only; the refresh spinner is stopped in getUserInfoComplete once the
            // presenter finishes.
            srl_userDetails.setEnableLoadMore(false)
            srl_userDetails.setOnRefreshListener { iUserDetailsActivityPresenter.refreshUserInfo(openId) }
            iUserDetailsActivityPresenter.getUserInfo(openId)
        }
    }

    override fun getUserInfoSuccess(userInfo: UserInfo) {
        this.userInfo = userInfo
        tv_name.text = userInfo.nickname
        // sex 1 gives the boy icon and 2 the girl icon; any other value gives 0, which
        // setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
        val sexIcon = when (userInfo.sex) {
            1 -> R.drawable.user_ic_boy
            2 -> R.drawable.user_ic_girl
            else -> 0
        }
        tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, sexIcon, 0)
        // The avatar is cached on disk as the decoded resource, and the launcher icon shows if
        // loading fails.
        Glide.with(this).load(userInfo.iconUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).error(R.mipmap.ic_launcher)).into(iv_icon)
        tv_sign.text = userInfo.signature
        refreshIsFriend()
    }

    /**
     * Three cases. If friend is 1, the menu is visible, the label is send message, and the phone
     * and enterprise rows show when they have data. If friend is not 1 but sidList is non-empty,
     * it is the same except the menu is hidden. Otherwise the label is add friend and both rows
     * are hidden.
     */
    private fun refreshIsFriend() {
        when {
            userInfo.friend == 1 -> {
                // The menu may not exist yet, so the safe calls skip it; onCreateOptionsMenu runs
                // this method again once the menu is inflated.
                toolbar_userDetails.menu?.findItem(R.id.menu_userDetails)?.isVisible = true
                btn_confirm.text = "发送消息"
                isShowPhone()
                isShowOrigin()
            }
            sidList.size > 0//是在同一个绑定统一号下的同一个企业 不是好友
            -> {
                toolbar_userDetails.menu?.findItem(R.id.menu_userDetails)?.isVisible = false
                btn_confirm.text = "发送消息"
                isShowPhone()
                isShowOrigin()
            }
            else -> {
                toolbar_userDetails.menu?.findItem(R.id.menu_userDetails)?.isVisible = false
                btn_confirm.text = "加好友"
                tv_phone.visibility = View.GONE
                tv_origin.visibility = View.GONE
            }
        }
    }

    private fun isShowPhone() {
        // An empty phone hides the row instead of showing a bare label.
        if (userInfo.phone.isNotEmpty()) {
            tv_phone.text = SpanUtils().append("手机      ").append(userInfo.phone).setForegroundColor(getColorRes(R.color.colorPrimary)).create()
            tv_phone.visibility = View.VISIBLE
        } else {
            tv_phone.visibility = View.GONE
        }
    }

    private fun isShowOrigin() {
        // With strList of two names, the span is the enterprise heading followed by two coloured
        // lines, each aligned to the opposite side.
        if (strList.size > 0) {
            val span = SpanUtils().append("企业")
            strList.forEach {
                span.appendLine().append(it).setForegroundColor(getColorRes(R.color.colorPrimary)).setAlign(Layout.Alignment.ALIGN_OPPOSITE)
            }
            tv_origin.text = span.create()
            tv_origin.visibility = View.VISIBLE
        } else {
            tv_origin.visibility = View.GONE
        }
    }

    /**
     * Runs after the user info arrives and re-evaluates the relationship with the new lists.
     */
    override fun getOriginComplete(sidList: ArrayList<Int>, uOidList: ArrayList<List<Int>>, strList: ArrayList<String>) {
        this.sidList = sidList
        this.uOidList = uOidList
        this.strList = strList
        refreshIsFriend()
    }

    override fun getUserInfoComplete() {
        srl_userDetails.finishRefresh()
    }

    override fun onButtonClick(view: View) {
        when (view) {
            tv_phone -> PhoneUtils.dial(userInfo.phone)
            iv_icon -> {
                val builder = GPreviewBuilder.from(this)
                ImageViewInfo(userInfo.iconUrl).also { info: ImageViewInfo ->
                    iv_icon.getGlobalVisibleRect(info.bounds)
                    builder.setData(listOf(info)).setCurrentIndex(0).setSingleFling(true).setDrag(false).setType(GPreviewBuilder.IndicatorType.Dot).start()
                }
            }
            tv_origin -> {

            }
            btn_confirm -> {
                // The label set by refreshIsFriend doubles as state here, so the two strings must
                // stay identical.
                if (btn_confirm.text == "发送消息") {
                    startActivity<ChatSingleActivity>("openId" to userInfo.openid)
                } else {
                    // Assigned inside the layout builder before the dialog is shown, so it is
                    // initialised by the time the confirm button is clicked.
                    lateinit var input: EditText
                    TextDialogBuilder(this).addView((this as Context).frameLayout {
                        setPadding(dip(10), dip(20), dip(20), dip(10))
                        input = editText {
                            padding = dip(10)
                            filters = ConstUtils.noEmojiFilters
                        }
                    }).title("添加好友")
                            .message("请填写备注信息")
                            .addButton("取消")
                            .addButton(SpanUtils().append("确定").setForegroundColor(getColorRes(R.color.colorPrimary)).create(), object : SimpleDialogBtnClickListener {
                                override fun click(view: View, dialog: AlertDialog) {
                                    // 备注为空时以空格提交
                                    iUserDetailsActivityPresenter.applyFriend(userInfo.openid, input.text.toString().takeIf { it.isNotEmpty() }
                                            ?: " ")
                                }
                            }).show()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_user_edit, menu)
        // Reapplies the menu item visibility now that the menu exists, in case the data arrived
        // first.
        refreshIsFriend()
        return true
    }

    /**
     * Both actions target the openId from the intent, and every selection is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_userBlack -> {
                iUserDetailsActivityPresenter.setFriendToBlacklist(openId)
            }
            R.id.menu_userDelete -> {
                iUserDetailsActivityPresenter.unbindFriend(openId)
            }
        }
        return true
    }
}
