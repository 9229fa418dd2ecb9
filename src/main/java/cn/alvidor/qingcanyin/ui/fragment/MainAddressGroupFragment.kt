/*
 * Shows the list of groups stored in the local user database and lets pull-to-refresh replace that
 * data with the server's list. The observable `getGroups()` query is the only thing that fills
 * `groupList`. A refresh only rewrites the stored rows, and the observer then redraws the list.
 * Tapping a row opens the group's details by its `groupCode`, and the options menu opens group
 * creation.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.arch.lifecycle.Observer
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.mvp.model.AddressBookModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.ui.activity.GroupCreateActivity
import cn.alvidor.qingcanyin.ui.activity.GroupDetailsActivity
import cn.alvidor.qingcanyin.ui.adapter.GroupListAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider

import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.main_fragment_address_group.*

import org.jetbrains.anko.support.v4.startActivity

/**
 * Group list
 */
class MainAddressGroupFragment : BaseFragment() {

    /**
     * The adapter holds this same list, so it must be changed in place (clear, addAll) and never
     * reassigned.
     */
    private val groupList = arrayListOf<GroupInfo>()
    private val groupAdapter = GroupListAdapter(groupList)

    override fun layoutId() = R.layout.main_fragment_address_group

    override fun init() {
        // Without this, `onCreateOptionsMenu` below is never called for this fragment.
        setHasOptionsMenu(true)
        rv_address_group.let {
            it.adapter = groupAdapter
            it.addItemDecoration(RecyclerViewDivider(context))
        }
        val userDao = UserDB.getUserDB().userDao()
        // A null result leaves the list empty, but the adapter is still refreshed, so stale rows
        // are cleared.
        userDao.getGroups().observe(this, Observer { result ->
            groupList.clear()
            result?.let {
                groupList.addAll(it)
            }
            groupAdapter.refreshList()
        })
        srl_group.setOnRefreshListener {
            AddressBookModel()
                    .getGroupList()
                    .subscribeOn(Schedulers.io())
                .request(complete = {
                    srl_group.finishRefresh()
                }) { groups ->
                    userDao.apply {
                        // Deleting before inserting makes the stored groups match the server's
                        // list, so groups removed remotely disappear; the observer above then
                        // redraws.
                        deleteGroups()
                        insertGroups(groups)
                    }
                }
        }
        // `position` indexes `groupList` directly, which works because the adapter shows that same
        // list.
        groupAdapter.setOnItemClickListener { _, _, position ->
            startActivity<GroupDetailsActivity>("groupCode" to groupList[position].groupCode)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_group, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Unmatched or null items fall through, and the result always comes from the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
         when (item?.itemId) {
                R.id.menu_group_create -> {
                    startActivity<GroupCreateActivity>()
                }
         }
        return super.onOptionsItemSelected(item)
    }
}
