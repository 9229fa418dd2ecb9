package cn.alvidor.qingcanyin.ui.activity

import android.arch.lifecycle.Observer
import android.support.v7.widget.PopupMenu
import android.view.MenuItem
import android.widget.ImageView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.NewFriendsInfo
import cn.alvidor.qingcanyin.getPopupMenuTextColor
import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.mvp.model.UserModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.utils.CacheUtils
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.user_activity_apply.*

import org.jetbrains.anko.startActivity

/**
 * 新朋友：好友申请与入群申请
 */
class UserApplyActivity : BaseActivity() {

    private val applyList = arrayListOf<NewFriendsInfo>()
    private val applyAdapter = ApplyAdapter(applyList)
    /**
     * All apply rows are read and written through this DAO; the observer in init redraws from it.
     */
    private val chatDao = UserDB.getUserDB().chatDao()

    override fun layoutId() = R.layout.user_activity_apply

    override fun init() {
        rv_apply.addItemDecoration(RecyclerViewDivider(this))
        applyAdapter.setOnItemClickListener { _, _, position ->
            startActivity<UserDetailsActivity>("openId" to applyList[position].applyOpenid)
        }
        // Agree sends status 2 and refuse sends status 3; both go through setApply.
        applyAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_agree -> setApply(applyList[position], 2)
                R.id.btn_refuse -> setApply(applyList[position], 3)
            }
        }
        // Returning true consumes the long press, so no item click follows it.
        applyAdapter.setOnItemLongClickListener { _, _, position ->
            val info = applyList[position]
            val popupMenu = PopupMenu(this, downView)
            popupMenu.menu.add(getPopupMenuTextColor("删除"))
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setOnMenuItemClickListener {
                        deleteApply(info)
                        // Marks the menu click as handled.
                        true
                    }
            popupMenu.show()
            true
        }
        rv_apply.adapter = applyAdapter

        // The ApplyInfo table drives the list; refresh, accept, refuse and delete only write the
        // table and this observer redraws. A null emission leaves the list empty.
        chatDao.getApply().observe(this, Observer {
            applyList.clear()
            it?.let {
                applyList.addAll(it)
            }
            applyAdapter.notifyDataSetChanged()
            // Applicants (and groups) not yet cached are fetched; each finished row is redrawn.
            CacheUtils.getApplyList(applyList) { index ->
                if (index < applyList.size) {
                    applyAdapter.notifyItemChanged(index)
                }
            }
        })

        srl_apply.setOnRefreshListener {
            refresh()
        }
        // Loads once on open as well as on pull to refresh.
        refresh()
    }

    private fun refresh() {
        // applyList() has no schedulers of its own, so init puts it on io and answers on main; the
        // rows are written on UserDB.executorService because Room rejects main-thread writes.
        // Stale rows are pruned by id before the fresh ones are inserted.
        request(UserModel().applyList().init(this), doOnTerminate = {
            srl_apply.finishRefresh()
        }, onSuccess = { list ->
            UserDB.executorService.execute {
                chatDao.deleteApplyNotIn(list.map { it.id })
                chatDao.insertApply(list)
            }
        })
    }

    /**
     * status 2=接受, 3=拒绝. The model takes a BaseFragment lifecycle; from an activity null is
     * passed, so the request is not bound to this screen.
     */
    private fun setApply(info: NewFriendsInfo, status: Int) {
        // Only on success is the status set in memory and the list redrawn at once. The row is
        // then saved off the main thread, and the observer redraws it again from the table.
        UserModel().setApplyFriend(info.id, status, null).request(this) {
            info.status = status
            applyAdapter.notifyDataSetChanged()
            UserDB.executorService.execute {
                chatDao.updateApply(info)
            }
        }
    }

    private fun deleteApply(info: NewFriendsInfo) {
        // Nothing changes locally until the server call succeeds.
        UserModel().deleteApply(info.id, null).request(this) {
            // The observer drops the row once the table changes.
            UserDB.executorService.execute {
                chatDao.deleteApplyWithId(info.id)
            }
        }
    }

    /**
     * One row per application: applicant icon and name, what is asked, then either the two
     * buttons (status 1) or the outcome.
     */
    class ApplyAdapter(list: List<NewFriendsInfo>) : BaseQuickAdapter<NewFriendsInfo, BaseViewHolder>(R.layout.user_item_apply, list) {
        override fun convert(helper: BaseViewHolder?, item: NewFriendsInfo?) {
            // A null holder or item draws nothing.
            if (helper == null || item == null)
                return
            // Name and icon come from the cache, which CacheUtils.getApplyList fills.
            val userInfo = DataUtils.getUserInfo(item.applyOpenid)
            // A user not yet cached loads an empty path and shows the error image of
            // userRequestOptions.
            Glide.with(mContext).load(userInfo?.iconUrl ?: "").apply(ConstUtils.userRequestOptions)
                    .into(helper.getView<ImageView>(R.id.iv_icon))
            helper.setText(R.id.tv_name, userInfo?.nickname ?: "")
            // 类型 2=被邀请加好友,3=申请加好友,4=被邀请入群,5=申请入群
            val groupName = DataUtils.getGroupInfo(item.applyGroupCode)?.groupName ?: ""
            // Only types 4 and 5 name a group; every other type reads as a friend request. The
            // group name is empty until it is cached.
            val message = when (item.type) {
                4 -> "邀请你加入群 $groupName"
                5 -> "申请加入群 $groupName"
                else -> "请求添加你为好友"
            }
            // Remarks are appended after a full-width colon only when they are not blank.
            helper.setText(R.id.tv_message, if (item.remarks.isBlank()) message else "$message：${item.remarks}")
            // 状态 1=未处理,2=接受,3=拒绝
            val pending = item.status == 1
            // A pending row shows both buttons and hides the state. Otherwise status 2 reads as
            // accepted and any other status as refused. The buttons' clicks reach the child
            // listener set in init.
            helper.setGone(R.id.btn_agree, pending)
                    .setGone(R.id.btn_refuse, pending)
                    .setGone(R.id.tv_state, !pending)
                    .setText(R.id.tv_state, if (item.status == 2) "已同意" else "已拒绝")
                    .addOnClickListener(R.id.btn_agree, R.id.btn_refuse)
        }
    }
}
