/*
 * Shows the user's friends from the local database and refreshes them from the network, both when
 * the screen opens and on pull-to-refresh. Fetched contacts are written to the database, and the
 * list reaches the adapter only through the observer on getFriends. A tap opens that user's
 * details by openid, and the options menu links to online search and to the blacklist.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.arch.lifecycle.Observer
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.db.UserDao
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.mvp.model.AddressBookModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.ui.activity.BlackListActivity
import cn.alvidor.qingcanyin.ui.activity.UserDetailsActivity
import cn.alvidor.qingcanyin.ui.activity.UserSearchOnlineActivity
import cn.alvidor.qingcanyin.ui.adapter.UserListAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider

import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.main_fragment_address_contact.*

import org.jetbrains.anko.support.v4.startActivity

class MainAddressExternalContactFragment : BaseFragment() {

    private val contactList = arrayListOf<UserInfo>()
    private val contactAdapter = UserListAdapter(contactList)

    override fun init() {
        setHasOptionsMenu(true)
        rv_external_contact.adapter = contactAdapter

        rv_external_contact.addItemDecoration(RecyclerViewDivider(context!!))
        val userDao = UserDB.userDB.userDao()
        // Each emission replaces the whole list, and then refreshList updates the adapter.
        userDao.getFriends().observe(this, Observer {
            contactList.clear()
            it?.let {
                contactList.addAll(it)
            }
            contactAdapter.refreshList()
        })
        srl_contact.setOnRefreshListener {
            refresh(userDao)
        }
        contactAdapter.setOnItemClickListener { _, _, position ->
            val openId = contactList[position].openid
            // Passes the tapped row's openid under the key "openId".
            startActivity<UserDetailsActivity>("openId" to openId)
        }
        // Runs once at setup, so the list is fetched without waiting for a pull.
        refresh(userDao)
    }

    private fun refresh(userDao: UserDao) {
        // The call is subscribed on the RxJava io scheduler; onSuccess deletes all friends before
        // inserting the fetched ones, and doOnTerminate stops the refresh spinner on success or
        // failure.
        request(AddressBookModel().getContactList().subscribeOn(Schedulers.io()), doOnTerminate = {
            srl_contact.finishRefresh()
        }, onSuccess = {
            userDao.deleteFriends()
            userDao.insertFriends(it)
        })
    }

    override fun layoutId(): Int {
        return R.layout.main_fragment_address_contact
    }

    /**
     * The setHasOptionsMenu call in init is what lets this run, and menu_add supplies both items
     * handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                R.id.menu_user_search -> {//在线搜索
                    startActivity<UserSearchOnlineActivity>()
                }
                R.id.menu_black_list -> {//黑名单
                    startActivity<BlackListActivity>()
                }
            }
        }
        // Hands off to super even after one of the items above was handled.
        return super.onOptionsItemSelected(item)
    }
}
