/*
 * Shows the user's business list from the local database on the main address-book screen, and
 * tracks the fragments that are opened on top of it. The list is filled only by a database
 * observer. Pull-to-refresh fetches from the network and rewrites the table, so the screen updates
 * through that observer rather than directly. Tapping a row builds an origin fragment and hands it
 * to the listener given to newInstance. The host records opened fragments through addFragment, so
 * that hiding, clearing and back presses act on them.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.arch.lifecycle.Observer
import android.support.v4.app.Fragment
import android.view.View

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.mvp.model.BusinessModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.ui.activity.GroupListActivity
import cn.alvidor.qingcanyin.ui.activity.UserApplyActivity
import cn.alvidor.qingcanyin.ui.activity.UserExternalContactActivity
import cn.alvidor.qingcanyin.ui.activity.UserSearchOnlineActivity
import cn.alvidor.qingcanyin.ui.adapter.BusinessAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.utils.DataUtils

import com.blankj.utilcode.util.FragmentUtils

import kotlinx.android.synthetic.main.main_fragment_address_book.*

import org.jetbrains.anko.support.v4.startActivity

/**
 * 主页通讯录fragment
 */
class MainAddressBookFragment : BaseFragment() {

    /**
     * The adapter wraps this same list instance, so the list is changed in place and never
     * reassigned.
     */
    private val businessList = arrayListOf<BusinessInfo>()
    private val businessAdapter = BusinessAdapter(businessList)

    companion object {
        // The listener is stored on the fragment before init runs; when it is null, a row tap
        // builds a fragment that nothing shows.
        fun newInstance(addFragmentListener: ((fragment: Fragment) -> Unit)? = null): MainAddressBookFragment {
            val fragment = MainAddressBookFragment()
            fragment.addFragmentListener = addFragmentListener
            return fragment
        }
    }

    override fun init() {
        rv_address_book.isNestedScrollingEnabled = false
        rv_address_book.adapter = businessAdapter
        rv_address_book.addItemDecoration(RecyclerViewDivider(context!!))
        // Each emission clears the list and then refills it, so a null emission leaves the list
        // empty.
        UserDB.userDB.businessDao().getBusiness().observe(this, Observer {
            businessList.clear()
            it?.let {
                businessList.addAll(it)
            }
            businessAdapter.notifyDataSetChanged()
        })

        srl_business.setOnRefreshListener {
            // On success the old rows are deleted before the fetched ones are inserted, and that
            // work goes to UserDB.executorService rather than running in the callback;
            // finishRefresh sits in doOnTerminate, so the spinner stops whether the request
            // succeeds or fails.
            request(BusinessModel().getUserBusinessList(DataUtils.getUserInfo().openid, this), doOnTerminate = {
                srl_business.finishRefresh()
            }, onSuccess = { businessList ->
                UserDB.executorService.execute {
                    UserDB.userDB.businessDao().deleteBusiness()
                    UserDB.userDB.businessDao().insertBusiness(businessList)
                }
            })
        }

        tv_new_friend.setOnClickListener(this)
        tv_group_owner.setOnClickListener(this)
        tv_add_friend_or_group.setOnClickListener(this)
        ll_external_contact.setOnClickListener(this)
        businessAdapter.setOnItemClickListener { _, _, position ->
            val title = businessList[position].bname
            val id = businessList[position].sid
            // The same listener is passed down, so the opened fragment can open further fragments
            // the same way.
            val fragment = MainAddressOriginFragment.newInstance(title, id, addFragmentListener = addFragmentListener)
            addFragmentListener?.invoke(fragment)
        }
    }

    private var addFragmentListener: ((fragment: Fragment) -> Unit)? = null

    override fun layoutId(): Int {
        return R.layout.main_fragment_address_book
    }

    override fun onButtonClick(view: View) {
        when (view.id) {
            R.id.tv_new_friend -> {//新朋友
                startActivity<UserApplyActivity>()
            }
            R.id.tv_group_owner -> {//群主
                startActivity<GroupListActivity>()
            }
            R.id.tv_add_friend_or_group -> {//添加好友或群
                startActivity<UserSearchOnlineActivity>()
            }
            R.id.ll_external_contact -> {//外部联系人
                startActivity<UserExternalContactActivity>()
            }
        }
    }

    private val originFragments = arrayListOf<Fragment>()
    /**
     * Copies this fragment's hidden state onto every tracked fragment, so they hide and show
     * together with it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            originFragments.forEach {
                FragmentUtils.hide(it)
            }
        } else {
            originFragments.forEach {
                FragmentUtils.show(it)
            }
        }
    }

    /**
     * Removes each tracked fragment, then empties the list, so later back presses find nothing to
     * pop.
     */
    fun clearFragments() {
        originFragments.forEach {
            FragmentUtils.remove(it)
        }
        originFragments.clear()
    }

    fun addFragment(fragment: Fragment) {
        originFragments.add(fragment)
    }

    /**
     * Returns true when nothing is tracked or this fragment is hidden; otherwise it drops the last
     * tracked entry and returns false. With two fragments tracked and this one visible, the first
     * two calls return false and the third returns true.
     */
    fun isBackAll(): Boolean {
        return if (originFragments.isEmpty() || isHidden) {
            true
        } else {
            originFragments.removeAt(originFragments.lastIndex)
            false
        }
    }
}
