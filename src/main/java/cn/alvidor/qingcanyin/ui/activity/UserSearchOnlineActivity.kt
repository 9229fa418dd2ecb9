/*
 * Runs a search screen where each edit to the search box asks the presenter for local matches in
 * six categories and shows them in six stacked RecyclerViews. A popup anchored to the box offers
 * an online lookup of a user or a group, and a hit opens that details screen directly. Results
 * arrive through the ISearchActivityView callbacks, which empty and refill their backing list in
 * place before redrawing. Every adapter was built on that same list instance, so the lists must be
 * mutated, never reassigned. init must run first, since it creates the presenter and popup the
 * listeners use.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.support.v7.widget.ListPopupWindow
import android.text.Editable
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.entity.BusinessStoreInfo
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.MenuChildSecond
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.matcherSearch
import cn.alvidor.qingcanyin.mvp.presenter.SearchActivityPresenter
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.ISearchActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.ISearchActivityView
import cn.alvidor.qingcanyin.toJson
import cn.alvidor.qingcanyin.ui.adapter.GroupListAdapter
import cn.alvidor.qingcanyin.ui.adapter.OriginAdapter
import cn.alvidor.qingcanyin.ui.adapter.UserListAdapter
import cn.alvidor.qingcanyin.ui.other.SimpleTextWatcher
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.xyToast

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.user_activity_search_online.*
import org.jetbrains.anko.startActivity

class UserSearchOnlineActivity : BaseActivity(), ISearchActivityView {
    /**
     * Created in init; the popup and text listeners call it, so they can only fire after init has
     * run.
     */
    private lateinit var iSearchActivityPresenter: ISearchActivityPresenter
    private lateinit var searchPopupWindow: ListPopupWindow
    /**
     * Each list is owned by the activity and handed to the adapter built below it; the search
     * callbacks clear and refill it in place so the adapter keeps reading the same instance.
     */
    private val userList = arrayListOf<UserInfo>()
    private val groupList = arrayListOf<GroupInfo>()
    private val businessList = arrayListOf<BusinessInfo>()
    private val storeList = arrayListOf<BusinessStoreInfo>()
    private val menuList = arrayListOf<MenuChildSecond>()
    private val originList = arrayListOf<OriginInfo>()
    private val userAdapter = UserListAdapter(userList)
    private val groupAdapter = GroupListAdapter(groupList)
    /**
     * Businesses, stores and menu entries share one row layout through IconTextAdapter, which
     * picks the fields to show by the item's type.
     */
    private val businessAdapter = IconTextAdapter(businessList)
    private val storeAdapter = IconTextAdapter(storeList)
    private val menuAdapter = IconTextAdapter(menuList)
    private val originAdapter = OriginAdapter(originList)
    override fun layoutId(): Int {
        return R.layout.user_activity_search_online
    }

    override fun init() {
        iSearchActivityPresenter = SearchActivityPresenter(this)

        // Row positions in the popup follow strList, so position 0 is the user search and position
        // 1 the group search.
        searchPopupWindow = ListPopupWindow(thisActivity)
        searchPopupWindow.anchorView = et_search
        val strList = listOf("搜索用户", "搜索群组")
        searchPopupWindow.setAdapter(
            ArrayAdapter(
                thisActivity,
                R.layout.user_item_search_popup,
                strList
            )
        )
        // Reads the box at click time. Only the user search is gated: it runs only when
        // RegexUtils.isMobileExact accepts the text as a mobile number, otherwise a toast asks for
        // a phone number. The group search sends whatever text is in the box.
        searchPopupWindow.setOnItemClickListener { _, _, position, _ ->
            val searchStr = et_search.text.toString()
            when (position) {
                0 -> {
                    if (!RegexUtils.isMobileExact(searchStr)) {
                        xyToast("请输入电话号码搜索用户信息")
                    } else {
                        iSearchActivityPresenter.searchUser(searchStr)
                    }
                }
                1 -> iSearchActivityPresenter.searchGroup(searchStr)
            }
        }

        et_search.addTextChangedListener(object : SimpleTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Popup visibility follows the text: any non-empty edit shows it again and
                // clearing the box hides it.
                if (s == null || s.isEmpty()) {
                    searchPopupWindow.dismiss()
                } else {
                    searchPopupWindow.show()
                }

                val str = s.toString()
                // Non-empty text is sent to the presenter for all six categories; its answers come
                // back later through the searchLocal callbacks below.
                if (str.isNotEmpty()) {
                    iSearchActivityPresenter.searchLocalUser(str)
                    iSearchActivityPresenter.searchLocalGroup(str)
                    iSearchActivityPresenter.searchLocalBusiness(str)
                    iSearchActivityPresenter.searchLocalStore(str)
                    iSearchActivityPresenter.searchLocalMenu(str)
                    iSearchActivityPresenter.searchLocalOrigin(str)
                } else {
                    // For empty text the activity calls its own callbacks with null, which empties
                    // all six lists without asking the presenter.
                    searchLocalUser(null)
                    searchLocalGroup(null)
                    searchLocalBusiness(null)
                    searchLocalStore(null)
                    searchLocalMenu(null)
                    searchLocalOrigin(null)
                }
            }
        })

        // A tap on the box reopens the popup after it was dismissed, but only when the box already
        // holds text.
        et_search.setOnClickListener {
            val str = et_search.text
            if (str.isNotEmpty()) {
                searchPopupWindow.show()
            }
        }

        // One divider instance is added to all six RecyclerViews.
        val divider = RecyclerViewDivider(this)
        // Click handlers index the activity's lists by position, so they read whatever the latest
        // search put there.
        userAdapter.setOnItemClickListener { _, _, position ->
            startActivity<UserDetailsActivity>("openId" to userList[position].openid)
        }
        groupAdapter.setOnItemClickListener { _, _, position ->
            startActivity<GroupDetailsActivity>("groupCode" to groupList[position].groupCode)
        }
        businessAdapter.setOnItemClickListener { _, _, position ->
            startActivity<WebViewActivity>("url" to businessList[position].link)
        }
        storeAdapter.setOnItemClickListener { _, _, position ->
            startActivity<WebViewActivity>("url" to storeList[position].link)
        }
        menuAdapter.setOnItemClickListener { _, _, position ->
            startActivity<WebViewActivity>("url" to menuList[position].link)
        }
        // An origin row passes its zname as the screen title and its userList converted with
        // toJson as the list extra.
        originAdapter.setOnItemClickListener { _, _, position ->
            startActivity<OriginListActivity>(
                "title" to originList[position].zname,
                "list" to toJson(originList[position].userList)
            )
        }

        // Nested scrolling is turned off on each list so that all of them scroll together inside
        // nsv_search rather than each on its own.
        rv_searchUser.isNestedScrollingEnabled = false
        rv_searchUser.adapter = userAdapter
        rv_searchUser.addItemDecoration(divider)

        rv_searchGroup.isNestedScrollingEnabled = false
        rv_searchGroup.adapter = groupAdapter
        rv_searchGroup.addItemDecoration(divider)

        rv_searchBusiness.isNestedScrollingEnabled = false
        rv_searchBusiness.adapter = businessAdapter
        rv_searchBusiness.addItemDecoration(divider)

        rv_searchStore.isNestedScrollingEnabled = false
        rv_searchStore.adapter = storeAdapter
        rv_searchStore.addItemDecoration(divider)

        rv_searchMenu.isNestedScrollingEnabled = false
        rv_searchMenu.adapter = menuAdapter
        rv_searchMenu.addItemDecoration(divider)

        rv_searchOrigin.isNestedScrollingEnabled = false
        rv_searchOrigin.adapter = originAdapter
        rv_searchOrigin.addItemDecoration(divider)

        // Hide the soft keyboard when the results are touched
        nsv_search.setOnTouchListener { v, _ ->
            KeyboardUtils.hideSoftInput(v)
            // Returning false leaves the touch unconsumed, so the scroll view still receives it
            // and scrolls.
            false
        }
    }

    /**
     * Online results bypass the lists and open the details screen at once, using the same extra
     * key as a tap on a local user row.
     */
    override fun searchUserOnlineComplete(userInfo: UserInfo) {
        startActivity<UserDetailsActivity>("openId" to userInfo.openid)
    }

    override fun searchGroupOnlineComplete(groupInfo: GroupInfo) {
        startActivity<GroupDetailsActivity>("groupCode" to groupInfo.groupCode)
    }

    /**
     * A null list means no matches and only clears the rows. The user and group adapters redraw
     * through refreshList, while the other four use notifyDataSetChanged.
     */
    override fun searchLocalUser(list: List<UserInfo>?) {
        userList.clear()
        list?.let {
            userList.addAll(it)
        }
        userAdapter.refreshList()
    }

    override fun searchLocalGroup(list: List<GroupInfo>?) {
        groupList.clear()
        list?.let {
            groupList.addAll(it)
        }
        groupAdapter.refreshList()
    }

    override fun searchLocalBusiness(list: List<BusinessInfo>?) {
        businessList.clear()
        list?.let {
            businessList.addAll(it)
        }
        businessAdapter.notifyDataSetChanged()
    }

    override fun searchLocalStore(list: List<BusinessStoreInfo>?) {
        storeList.clear()
        list?.let {
            storeList.addAll(it)
        }
        storeAdapter.notifyDataSetChanged()
    }

    override fun searchLocalMenu(list: List<MenuChildSecond>?) {
        menuList.clear()
        list?.let {
            menuList.addAll(it)
        }
        menuAdapter.notifyDataSetChanged()
    }

    override fun searchLocalOrigin(list: List<OriginInfo>?) {
        originList.clear()
        list?.let {
            originList.addAll(it)
        }
        originAdapter.notifyDataSetChanged()
    }

    override fun isSetStatusBar(): Boolean {
        return false
    }

    /**
     * Declared inner so convert can read et_search and pass the current query to matcherSearch
     * along with each name. It takes List<Any> so one class can serve three entity types.
     */
    inner class IconTextAdapter(list: List<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_business_store, list) {
        override fun convert(helper: BaseViewHolder?, item: Any?) {
            // Both the holder and the item are nullable in this override; if either is null the
            // row is left unbound.
            helper?.let { holder ->
                item?.let { info ->
                    val ivIcon = holder.getView<ImageView>(cn.alvidor.qingcanyin.release.R.id.iv_icon)
                    val tvName = holder.getView<TextView>(cn.alvidor.qingcanyin.release.R.id.tv_name)
                    // Each handled type supplies its own image and name fields: BusinessInfo uses
                    // logo and bname, BusinessStoreInfo uses picture and name, and MenuChildSecond
                    // uses icon and cname.
                    when (info) {
                        is BusinessInfo -> {
                            Glide.with(mContext).load(info.logo).into(ivIcon)
                            val name = info.bname
                            tvName.text = matcherSearch(name, et_search.text.toString())
                        }
                        is BusinessStoreInfo -> {
                            Glide.with(mContext).load(info.picture).into(ivIcon)
                            val name = info.name
                            tvName.text = matcherSearch(name, et_search.text.toString())
                        }
                        is MenuChildSecond -> {
                            Glide.with(mContext).load(info.icon).into(ivIcon)
                            val name = info.cname
                            tvName.text = matcherSearch(name, et_search.text.toString())
                        }
                    }
                }
            }
        }
    }
}
