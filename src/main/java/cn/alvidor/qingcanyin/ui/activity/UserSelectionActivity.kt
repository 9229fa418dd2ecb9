/*
 * An Android screen for picking users by openid that hands the picked openids back to its caller
 * as JSON. Intent extras seed the picked and disabled openids, and LiveData from the UserDB daos
 * fills the business list, a per-business item list in originArray, and the chat user list.
 * Tapping a business or the external contacts entry pushes a UserSelectionFragment onto
 * fl_content. Menu item 1 returns the selection under result CODE, and item 2 toggles select-all,
 * either in the top fragment or over the chat rows. SelectionList fires a callback on each change
 * so the confirm title can show the current count.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Intent
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.message.MessageSendAny
import cn.alvidor.qingcanyin.ui.IntentExtraBoolean
import cn.alvidor.qingcanyin.ui.IntentExtraString
import cn.alvidor.qingcanyin.ui.adapter.BusinessAdapter
import cn.alvidor.qingcanyin.ui.adapter.UserSelectionAdapter
import cn.alvidor.qingcanyin.ui.fragment.UserSelectionFragment
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.toInfo
import cn.alvidor.qingcanyin.toList
import cn.alvidor.qingcanyin.toJson
import cn.alvidor.qingcanyin.xyToast
import cn.alvidor.qingcanyin.init

import com.blankj.utilcode.util.FragmentUtils

import kotlinx.android.synthetic.main.user_activity_selection.*

import kotlin.properties.Delegates

class UserSelectionActivity : BaseActivity() {

    /**
     * The Intent extension properties let a caller write these extras onto the launching Intent,
     * and init reads them back from this.intent.
     */
    companion object Selection {
        /**
         * Sent as the result code by the confirm menu item.
         */
        const val CODE = 21

        private var isSingleDelegate = IntentExtraBoolean()
        var Intent.isSingle by isSingleDelegate

        private var msgSendDelegate = IntentExtraString()
        var Intent.msgSend by msgSendDelegate
    }

    override fun layoutId() = R.layout.user_activity_selection

    var msgSend: MessageSendAny? = null
    /**
     * This must be assigned in init before SelectionList.add or onCreateOptionsMenu reads it, or
     * notNull throws IllegalStateException.
     */
    var isSingle by Delegates.notNull<Boolean>()

    /**
     * 已选列表
     */
    val selectionList = SelectionList()

    /**
     * 不能选list
     */
    val disabledList = ArrayList<String>()

    private lateinit var chatAdapter: UserSelectionAdapter
    /**
     * Filled by forAdd with every item that has a non-empty userList.
     */
    private val originList = ArrayList<UserSelectionAdapter.Item>()
    /**
     * Keyed by business sid, and each entry is replaced whenever that business's origin data
     * emits.
     */
    internal val originArray = SparseArray<List<UserSelectionAdapter.Item>>()
    /**
     * Kept so the old observers can be detached when the business list emits again.
     */
    private val originData = ArrayList<LiveData<List<OriginInfo>>>()
    private val chatUserList = ArrayList<UserSelectionAdapter.Item>()
    internal val businessList = ArrayList<BusinessInfo>()
    internal val businessAdapter = BusinessAdapter(businessList)

    override fun init() {
        // Any msgSend extra forces single-pick mode, and onCreateOptionsMenu also hides the
        // confirm item in that case.
        msgSend = this.intent.msgSend?.toInfo<MessageSendAny>()
        if (null != msgSend) {
            this.isSingle = true
            tv_group.visibility = View.VISIBLE
        } else {
            this.isSingle = this.intent.isSingle
            tv_group.visibility = View.GONE
        }

        setSupportActionBar(toolbar)

       toolbar.setNavigationOnClickListener{onBackPressed()}
        rv_organization.isNestedScrollingEnabled = false
        rv_chat.isNestedScrollingEnabled = false


        //设置选择数量回调
        selectionList.callback {
            // Id 1 is the confirm item added in onCreateOptionsMenu. findItem gives null before
            // the menu exists, so the safe call skips the update then.
            toolbar.menu.findItem(1)?.title = "确定(${selectionList.size})"
        }
        // Seeding goes through SelectionList.add. In single mode ["a","b"] leaves only ["b"], and
        // in multi mode it becomes ["b","a"] because each new id goes to the front.
        intent.getStringExtra("userList")?.apply {
            selectionList.addAll(this.toList<String>())
        }
        intent.getStringExtra("disabledList")?.apply {
            disabledList.addAll(this.toList<String>())
        }

        UserDB.userDB.businessDao().getBusiness().observe(this, Observer {
            it?.apply {
                businessList.clear()
                businessList.addAll(it)
                businessAdapter.notifyDataSetChanged()
                // Each emission of the business list rebuilds originArray and registers a fresh
                // observer per business in place of the last ones; each observer replaces its own
                // sid entry when its data changes.
                originArray.clear()
                originData.forEach { it.removeObservers(this@UserSelectionActivity) }
                originData.clear()
                for (b in this) {
                    // The LiveData is recorded in originData before it is observed, so the next
                    // business emission can remove this observer.
                    UserDB.userDB.userDao().getOrigin(b.sid).also { originData.add(it) }.observe(this@UserSelectionActivity, Observer {
                        // The origin rows are turned into adapter Items through toJson and toList
                        // before being stored under the business sid.
                        val list = it?.toJson().toList<UserSelectionAdapter.Item>()
                        originArray.put(b.sid, list)
                        forAdd(list)
                    })
                }
            }
        })

        val decoration = RecyclerViewDivider(this)

        rv_organization.adapter = businessAdapter
        rv_organization.addItemDecoration(decoration)

        // If that business's origin data has not emitted yet, the lookup is null and the click
        // does nothing.
        businessAdapter.setOnItemClickListener { _, _, position ->
            originArray[businessList[position].sid]?.let { showFragment(it) }
        }

        chatAdapter = UserSelectionAdapter(chatUserList)
        rv_chat.adapter = chatAdapter
        rv_chat.addItemDecoration(decoration)
        UserDB.userDB.chatDao().getChat().observe(this@UserSelectionActivity, Observer {
            chatUserList.clear()
            it?.apply {
                filter {
                    it.friendOpenId != null
                }
                        .map { UserSelectionAdapter.Item().apply { openid = it.friendOpenId!!;ucode = -1 } }
                        .run {
                            chatUserList.addAll(this)
                        }
            }
            // This also runs when the emitted list is null, so the view shows the cleared, empty
            // list.
            chatAdapter.refreshList()
        })
    }

    override fun onButtonClick(view: View) {
        when (view) {
        //外部联系人
            tv_external -> UserDB.userDB.userDao().getFriendList().init(this)
                    .subscribe({
                        // openid!! throws if any friend row has a null openid. The error reaches
                        // the second lambda only if init routes it there.
                        val list = it.map { UserSelectionAdapter.Item().apply { openid = it.openid!!;ucode = it.ucode } }
                        showFragment(list)
                    }, { it.printStackTrace() })

        //群
            tv_group -> {

            }
            else -> {
            }
        }
    }

    /**
     * 显示选择Fragment
     */
    fun showFragment(items: List<UserSelectionAdapter.Item>) {
        val userSelectionFragment = UserSelectionFragment.newInstance(items)
        // The final true adds the fragment to the back stack, which onBackPressed relies on to
        // tell fragment state from activity state.
        FragmentUtils.replace(supportFragmentManager, userSelectionFragment, R.id.fl_content, true)
        toolbar.setNavigationIcon(R.drawable.ic_back_white_line)
    }

    internal fun forAdd(list: List<UserSelectionAdapter.Item>) {
        for (i in list) {
            val children = i.userList
            if (null != children && !children.isEmpty()) {
                originList.add(i)
                forAdd(children)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Order 1 places select-all before confirm. Confirm is hidden when msgSend is set, and
        // select-all is hidden in single mode.
        menu?.add(Menu.NONE, 1, 2, "确定(${selectionList.size})")?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)?.setVisible(msgSend == null)
        menu?.add(Menu.NONE, 2, 1, if (isAllSelect()) "全不选" else "全选")?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)?.setVisible(!isSingle)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            1 -> {
                //确定
                if (selectionList.size > 0) {
                    setResult(CODE, Intent().putExtra("userList", selectionList.toJson()))
                    finish()
                } else xyToast("还没有选择")
            }

            2 -> {
                //全选、全不选
                var fragment = FragmentUtils.getTopShowInStack(supportFragmentManager)
                if (null != fragment) {
                    setAllSelectMenuItem((fragment as UserSelectionFragment).allSelect())
                } else {
                    // Only chat rows with ucode other than 0 whose openid is not disabled are
                    // toggled. For example, with rows a(-1), b(0) and disabled c(-1), only a is
                    // added or removed.
                    val isAllSelect = isAllSelect()
                    if (isAllSelect)
                        selectionList.removeAll(chatUserList.filter { it.ucode != 0 && !disabledList.contains(it.openid) }.map { it.openid })
                    else
                        selectionList.addAll(chatUserList.filter { it.ucode != 0 && !disabledList.contains(it.openid) }.map { it.openid })
                    chatAdapter.notifyDataSetChanged()
                    setAllSelectMenuItem(!isAllSelect)
                }
            }
        }
        return true
    }

    /**
     * 监听返回按钮
     */
    override fun onBackPressed() {
        // True when no fragment is showing, so this back press closes the activity.
        val backFromFragment = FragmentUtils.getTopShowInStack(supportFragmentManager) == null
        if (backFromFragment) xyToast("取消了选择")
        super.onBackPressed()
        // After the last fragment pops, the chat rows and the select-all title are refreshed,
        // since the fragment may have changed selectionList, and the close icon comes back.
        if (!backFromFragment && FragmentUtils.getTopShowInStack(supportFragmentManager) == null) {
            chatAdapter.notifyDataSetChanged()
            setAllSelectMenuItem(isAllSelect())
            toolbar.setNavigationIcon(R.drawable.app_close)
        }

    }

    fun isAllSelect(): Boolean {
        var isAll = true
        for (item in chatUserList) {
            if (!selectionList.contains(item.openid) && !disabledList.contains(item.openid)) {
                isAll = false
                break
            }
        }
        // Disabled openids count as selected. An empty chat list gives false, so the item reads
        // 全选.
        return isAll && chatUserList.size > 0
    }

    fun setAllSelectMenuItem(isAllSelect: Boolean) {
        toolbar.menu.findItem(2)?.title = if (isAllSelect) "全不选" else "全选"
    }

    inner class SelectionList : ArrayList<String>() {
        /**
         * Set once in init. It fires only when the contents actually change.
         */
        private var callback: (() -> Unit)? = null
        fun callback(callback: () -> Unit) {
            this.callback = callback
        }

        /**
         * In single mode the list is emptied first, so it holds at most one id. In multi mode a
         * new id goes to index 0. A duplicate is moved to the front and returns false.
         */
        override fun add(element: String): Boolean {
            return if (isSingle) {
                super.clear()
                super.add(element)
                callback?.invoke()
                true
            } else if (!contains(element)) {
                super.add(0, element)
                callback?.invoke()
                true
            } else {
                super.remove(element)
                super.add(0, element)
                /*执行else代表本来就选择了，所以不触发callback*/
                false
            }
        }

        override fun remove(element: String): Boolean {
            // The callback fires only when an element was actually removed.
            return super.remove(element).also { if (it) callback?.invoke() }
        }

        override fun removeAll(elements: Collection<String>): Boolean {
            // Same as remove: the callback fires only if at least one id was removed.
            return super.removeAll(elements).also { if (it) callback?.invoke() }
        }

        /**
         * Each id goes through add, so single-mode and move-to-front rules apply. It always
         * reports true, even for an empty collection.
         */
        override fun addAll(elements: Collection<String>): Boolean {
            elements.forEach { add(it) }
            return true
        }
    }
}
