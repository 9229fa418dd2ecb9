/*
 * Shows the blacklist in a pull-to-refresh list. init wires the adapter and loads once, and
 * refresh replaces the whole list from AddressBookModel. A tap opens the user's details, and a
 * long press opens a one-item menu whose action removes that user through unbind. blackList is the
 * list the adapter shows, so it is changed in place and the adapter is notified afterwards.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.support.v7.widget.PopupMenu
import android.view.MenuItem

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.getPopupMenuTextColor
import cn.alvidor.qingcanyin.mvp.model.AddressBookModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.ui.adapter.UserListAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider

import kotlinx.android.synthetic.main.user_activity_blacklist.*

import org.jetbrains.anko.startActivity

/**
 * 黑名单
 */
class BlackListActivity : BaseActivity() {

    private val blackList = arrayListOf<UserInfo>()
    private val blackAdapter = UserListAdapter(blackList)

    override fun layoutId() = R.layout.user_activity_blacklist

    override fun init() {
        rv_blacklist.addItemDecoration(RecyclerViewDivider(this))
        blackAdapter.setOnItemClickListener { _, _, position ->
            startActivity<UserDetailsActivity>("openId" to blackList[position].openid)
        }
        blackAdapter.setOnItemLongClickListener { _, _, position ->
            val openId = blackList[position].openid
            // downView is moved to the last touch-down point in BaseActivity, so the menu opens
            // where the finger went down.
            val popupMenu = PopupMenu(this, downView)
            popupMenu.menu.add(getPopupMenuTextColor("移出黑名单"))
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setOnMenuItemClickListener {
                        unbind(openId)
                        true
                    }
            popupMenu.show()
            true
        }
        rv_blacklist.adapter = blackAdapter

        srl_blacklist.setOnRefreshListener {
            refresh()
        }
        refresh()
    }

    /**
     * The blacklist is not stored locally, so each load replaces the whole list.
     */
    private fun refresh() {
        request(AddressBookModel().getBlackList(this), doOnTerminate = {
            srl_blacklist.finishRefresh()
        }, onSuccess = {
            blackList.clear()
            blackList.addAll(it)
            blackAdapter.refreshList()
        })
    }

    private fun unbind(openId: String) {
        AddressBookModel().unbindBlacklist(openId, this).request(this) {
            // The row is found again by openid, since a refresh may have reordered the list while
            // the request ran.
            val index = blackList.indexOfFirst { it.openid == openId }
            // A user who is no longer in the list, for example after a refresh dropped them, is
            // left alone.
            if (index >= 0) {
                blackList.removeAt(index)
                blackAdapter.notifyItemRemoved(index)
            }
        }
    }
}
