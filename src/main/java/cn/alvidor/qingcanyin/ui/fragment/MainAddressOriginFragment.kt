/*
 * Shows one level of an organisation tree. The top-level instance has a nonzero `sid` and reads
 * that tree from the local database. Nested instances show a list handed over by `newInstance`.
 * Rows with `ucode` 0 are nodes, and tapping one asks `addFragmentListener` to show a new instance
 * built from that node's `userList`. Tapping any other row opens user details. Pull-to-refresh
 * fetches the tree for `sid`, flattens it into nodes and users, and replaces the stored rows; the
 * database observer then updates the list and the header count. `newInstance` sets the fields that
 * `init` later reads.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.arch.lifecycle.Observer
import android.support.v4.app.Fragment

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.OriginUserInfo
import cn.alvidor.qingcanyin.mvp.model.AddressBookModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.toInfo
import cn.alvidor.qingcanyin.ui.activity.UserDetailsActivity
import cn.alvidor.qingcanyin.ui.adapter.OriginAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider

import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.main_fragment_address_origin.*

import org.jetbrains.anko.support.v4.startActivity

/**
 * User list
 */
class MainAddressOriginFragment : BaseFragment() {

    companion object {
        /**
         * Nested instances are built with the default `sid` of 0, so they never observe the
         * database and show only the given list.
         */
        fun newInstance(title: String = "",
                        sid: Int = 0, list: MutableList<OriginInfo>? = null,
                        addFragmentListener: ((Fragment) -> Unit)? = null): MainAddressOriginFragment {
            return MainAddressOriginFragment().apply {
                this.title = title
                this.sid = sid
                this.addFragmentListener = addFragmentListener
                list?.run {
                    originList.addAll(this)
                    originAdapter.notifyDataSetChanged()
                }
            }
        }

        /**
         * Depth-first walk that collects every entry with a nonzero `ucode`, converting each
         * through JSON. For example, a node (ucode 0) holding users A (5) and B (7) yields [A, B].
         * An entry with both a `ucode` and a `userList` contributes itself and its descendants.
         */
        fun getOriginUsers(list: List<OriginInfo>): List<OriginUserInfo> {
            val oUserList = mutableListOf<OriginUserInfo>()
            list.forEach { info ->
                if (info.ucode!= 0) {
                    oUserList.add(toInfo(info.toJson(), OriginUserInfo::class.java))
                }
                info.userList?.run {
                    oUserList.addAll(getOriginUsers(this))
                }
            }
            return oUserList
        }

        /**
         * Adds, in preorder, every entry whose `userList` is non-null; leaves are skipped. For
         * example, root R containing sub-node S and user U gives [R, S].
         */
        fun getOriginInfo(origins: List<OriginInfo>, list: ArrayList<OriginInfo>) {
            origins.forEach {
                it.userList?.run {
                    list.add(it)
                    getOriginInfo(this, list)
                }
            }
        }
    }

    /**
     * Passed down unchanged to each nested instance, so every level can push the next one.
     */
    private var addFragmentListener: ((Fragment) -> Unit)? = null
    private var sid: Int = 0
    private var title = ""
    private val originList = arrayListOf<OriginInfo>()
    private val originAdapter = OriginAdapter(originList)
    private val userDao = UserDB.getUserDB().userDao()

    override fun layoutId() = R.layout.main_fragment_address_origin


    override fun init() {
        toolbar.title = title
        toolbar.setNavigationOnClickListener {
            activity.onBackPressed()
        }
        rv_address_origin.let {
            it.isNestedScrollingEnabled = false
            it.adapter = originAdapter
            it.addItemDecoration(RecyclerViewDivider(context))
        }
        // Only the database-backed level observes `getOrigin(sid)`, and it is the only place where
        // refresh is switched on here.
        if (sid != 0) {
            srl_origin.isEnableRefresh = true
            userDao.getOrigin(sid).observe(this, Observer { result ->
                originList.clear()
                result?.let {
                    originList.addAll(it)
                }
                originAdapter.notifyDataSetChanged()
                refreshCount()
            })
        }
        srl_origin.setOnRefreshListener {
            AddressBookModel()
                    .getOriginList(sid)
                    .subscribeOn(Schedulers.io())
                    .request(complete = { srl_origin.finishRefresh() }) { origins ->
                        userDao.apply {
                            // Users and nodes for `sid` are both cleared before the freshly
                            // flattened tree is inserted, so entries removed on the server do not
                            // linger.
                            deleteOriginUser(sid)
                            deleteOrigin(sid)
                            insertOrigin(arrayListOf<OriginInfo>().apply { getOriginInfo(origins, this) })
                            insertOriginUser(getOriginUsers(origins))
                        }
                    }
        }
        originAdapter.setOnItemClickListener { _, _, position ->
            val originInfo = originList[position]
            // A node with a null `userList` ignores the tap.
            if (originInfo.ucode == 0) {
                val userList = originInfo.userList
                if (userList != null) {
                    addFragmentListener?.invoke(newInstance(originInfo.zname ?: "",
                            list = userList.toMutableList(),
                            addFragmentListener = addFragmentListener
                    ))
                }
            } else {
                startActivity<UserDetailsActivity>("openId" to originInfo.openid)
            }
        }
        // Sets the count for lists given through `newInstance`, which have no observer to do it.
        refreshCount()
    }

    private fun refreshCount() {
        // Counts users across the whole visible subtree, including those nested under sub-nodes,
        // not just the top-level rows.
        tv_count.text = "共${getOriginUsers(originList).size}人"
    }

}
