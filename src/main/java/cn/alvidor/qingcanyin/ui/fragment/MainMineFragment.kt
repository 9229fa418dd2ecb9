/*
 * Shows the user's own profile page, sends taps on its rows to the matching screen or action, and
 * checks for an app update. init wires every clickable view to onButtonClick, and onButtonClick
 * tells them apart by comparing the tapped view with fresh view lookups. The header (avatar, name,
 * signature) is filled by initInfo. initInfo runs from init and again on every resume, and it
 * keeps the last shown values in fields so that only changed ones touch the views. The update
 * check runs once per init through a simulated click. It shows a dialog and can download and
 * install a new package, with progress drawn on the clicked view.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.graphics.drawable.ClipDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.getColorRes
import cn.alvidor.qingcanyin.mvp.model.UserModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.ui.activity.LoginOtherActivity
import cn.alvidor.qingcanyin.ui.activity.UserDetailsSelfActivity
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import cn.alvidor.qingcanyin.ui.activity.XinyiAboutActivity
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.utils.DownloadEntity
import cn.alvidor.qingcanyin.utils.DownloadListener
import cn.alvidor.qingcanyin.utils.DownloadManager
import cn.zt.common.widget.ImageView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PhoneUtils
import com.bumptech.glide.Glide
import com.flyco.dialog.listener.OnBtnClickL
import com.flyco.dialog.widget.NormalDialog
import org.jetbrains.anko.startActivity

class MainMineFragment: BaseFragment() {

    /**
     * These hold the last values shown in the header. They start as null, so the first initInfo
     * call fills each view whose user info value is non-null.
     */
    private var iconUrl:String? = null
    private var nickname:String? = null
    private var signature:String? = null

    override fun layoutId() = R.layout.main_fragment_mine

    override fun init() {
        initInfo()
        view!!.findViewById<TextView>(R.id.tv_phone_num)!!.text = DataUtils.getUserInfo().phone
        view!!.findViewById<TextView>(R.id.tv_change_password)!!.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_phone_num)!!.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_service_phone)!!.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_website_xy)!!.setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_about_xy)!!.setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_logout)!!.setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.rl_mine)!!.setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_update)!!.setOnClickListener(this)
        // The simulated click sends the update check through onButtonClick each time init runs,
        // before any real tap.
        view!!.findViewById<TextView>(R.id.tv_update)!!.performClick()
    }

    /**
     * The branches are tried in order and the first view that is the same object as v wins. Any
     * other view does nothing.
     */
    override fun onButtonClick(v: View) {
        if(view!!.findViewById<LinearLayout>(R.id.ll_service_phone) == v){
            // Dials whatever number text the layout currently displays.
            PhoneUtils.dial(view!!.findViewById<TextView>(R.id.tv_service_phone)!!.text.toString())
        }else if(view!!.findViewById<LinearLayout>(R.id.ll_website_xy) == v){
            activity!!.startActivity<WebViewActivity>("url" to "http://" + view!!.findViewById<TextView>(R.id.tv_website_xy)!!.text)
        }else if(view!!.findViewById<TextView>(R.id.tv_change_password) == v){
            activity!!.startActivity<LoginOtherActivity>("type" to 2)
        }else if(view!!.findViewById<RelativeLayout>(R.id.rl_mine) == v){
            activity!!.startActivity<UserDetailsSelfActivity>(
            )
        }else if(view!!.findViewById<TextView>(R.id.tv_about_xy) == v){
            activity!!.startActivity<XinyiAboutActivity>()
        }else if(view!!.findViewById<TextView>(R.id.tv_logout) == v){
            val dialog = NormalDialog(context)
            dialog.title("提示")
                .content("确定退出?")
                .style(1)
                .show()
            // The first button only closes the dialog. The second button closes it and then logs
            // out through DataUtils.logout with the host activity.
            dialog.setOnBtnClickL(
                OnBtnClickL {
                    dialog.dismiss()
                },
                OnBtnClickL {
                    dialog.dismiss()
                    DataUtils.logout(activity!!)
                })
        }else if(view!!.findViewById<TextView>(R.id.tv_update) == v){
            // The callback receives the update info as it, and its remarks, downloadurl and
            // filesize are all used below.
            request(UserModel().terminalUpdate(this)) {
                val normalDialog = NormalDialog(context)
                normalDialog
                    .title("提示")
                    .content(it.remarks)
                    .btnTextColor(0x8A000000.toInt(), getColorRes(context!!, R.color.colorPrimary))
                    .btnText("取消", "升级")
                    .apply {
                    setOnBtnClickL(OnBtnClickL {
                        normalDialog.dismiss()
                    }, OnBtnClickL {
                        normalDialog.dismiss()
                        // The download starts only after the second button is pressed. Each
                        // listener step is posted with runOnUiThread, and activity?. skips the
                        // step once the fragment has no activity.
                        DownloadManager.startNewDownload(it.downloadurl, object :
                            DownloadListener {
                            override fun progress(progress: Long) {
                                activity?.runOnUiThread {
                                    // The clicked view's clip background shows the download progress
                                    var clipLevel = (progress * 10000f / it.filesize).toInt()
                                    // 10000 is the ClipDrawable maximum. With filesize 2000000 and
                                    // progress 500000 the level is 2500, so a quarter is shown. A
                                    // full or overshooting value resets to 0, which clears the
                                    // bar.
                                    if (clipLevel >= 10000) {
                                        clipLevel = 0
                                    }
                                    (v.background as? ClipDrawable)?.level = clipLevel
                                }
                            }

                            override fun success(entity: DownloadEntity) {
                                activity?.runOnUiThread {
                                    // Installs the downloaded file from entity.path, passing the
                                    // authority string resource.
                                    AppUtils.installApp(entity.path, getString(R.string.authority))
                                }
                            }

                            override fun fail() {
                            }
                        })
                    })
                    }.show()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Refreshes the header after the user comes back, for example from
        // UserDetailsSelfActivity, where the profile may have changed.
        initInfo()
    }

    /**
     * Each field is compared with the stored user info. Only a changed value is stored and pushed
     * to its view, so the avatar is not reloaded by Glide on every resume.
     */
    private fun initInfo() {
        if (iconUrl != DataUtils.getUserInfo().iconUrl) {
            iconUrl = DataUtils.getUserInfo().iconUrl
            Glide.with(context!!).load(iconUrl).apply(ConstUtils.userRequestOptions)
                .into(view!!.findViewById<ImageView>(R.id.iv_head)!!)
        }
        if (nickname != DataUtils.getUserInfo().nickname) {
            nickname = DataUtils.getUserInfo().nickname
            view!!.findViewById<TextView>(R.id.tv_name)!!.text = nickname
        }
        if (signature != DataUtils.getUserInfo().signature) {
            signature = DataUtils.getUserInfo().signature
            view!!.findViewById<TextView>(R.id.tv_achievement)!!.text = signature
        }
    }


}
