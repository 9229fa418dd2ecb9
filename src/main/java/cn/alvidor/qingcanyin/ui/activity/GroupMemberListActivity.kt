/*
 * Shows a group's members from the local cache and lets the group creator remove members or invite
 * new ones. The group code from the intent selects both the cached member list and the cached
 * group info. If either is missing, the screen shows a toast and closes. groupList is the shared
 * state behind the adapter: each change to it is followed by groupAdapter.refreshList(). A
 * successful removal is also written back to the cache. The add action launches
 * UserSelectionActivity, and its result is sent as an invitation through GroupModel without
 * changing the shown list.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.GroupMemberInfo
import cn.alvidor.qingcanyin.getPopupMenuTextColor
import cn.alvidor.qingcanyin.mvp.model.GroupModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.toJson
import cn.alvidor.qingcanyin.toList
import cn.alvidor.qingcanyin.ui.adapter.GroupMemberListAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.xyToast
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.group_activity_lists.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

@Suppress("UNUSED_EXPRESSION")
class GroupMemberListActivity: BaseActivity() {

    /**
     * Reading either notNull property before it is assigned throws, so init must assign both
     * before anything else reads them.
     */
    private var groupCode by Delegates.notNull<Int>()
    private var groupInfo by Delegates.notNull<GroupInfo>()
    private val groupList = mutableListOf<GroupMemberInfo>()
    private val groupAdapter = GroupMemberListAdapter(groupList)

    override fun layoutId() = R.layout.group_activity_lists

    override fun init() {
        setSupportActionBar(toolbar)
        toolbar.title = "群成员"
        toolbar.setNavigationOnClickListener {
            finish()
        }

        srl_group.setEnableRefresh(false)
        rv_list_group.addItemDecoration(RecyclerViewDivider(this))
        // A missing extra gives 0, which then looks up whatever the cache holds for code 0.
        groupCode = intent.getIntExtra("groupCode", 0)

        DataUtils.getGroupMembers(groupCode)?.let {
            groupList.addAll(it)
        }
        rv_list_group.adapter = groupAdapter
        val cachedGroupInfo = DataUtils.getGroupInfo(groupCode)
        // An empty cached member list is treated the same as missing group info.
        if(cachedGroupInfo == null || groupList.size == 0) {
            xyToast("请刷新详情后重试！")
            // A placeholder is assigned even while finishing, so later reads of groupInfo, such as
            // onCreateOptionsMenu, don't hit the unassigned delegate.
            groupInfo = GroupInfo()
            finish()
        }else {
            groupAdapter.setOnItemClickListener { _, _, position ->
                startActivity<UserDetailsActivity>("openId" to groupList[position].openid)
            }
            groupInfo = cachedGroupInfo
            // Only the group's creator gets the long-press removal menu.
            if(groupInfo.createOpenId == DataUtils.getUserInfo().openid) {
                groupAdapter.setOnItemLongClickListener { _, _, position ->
                    val openId = groupList[position].openid
                    // Long-pressing your own row returns false, so no menu opens and the press is
                    // not consumed.
                    if(openId != DataUtils.getUserInfo().openid) {
                        PopupMenu(this@GroupMemberListActivity, downView).also {
                            it.menu.add(getPopupMenuTextColor("移除成员"))
                                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                                .setOnMenuItemClickListener {
                                    // On success, the row at the position captured at long-press
                                    // is removed, the view is refreshed and the shortened list
                                    // replaces the cached members.
                                    GroupModel().setUserLeaveGroup(groupCode, openId, this@GroupMemberListActivity)
                                        .request(this@GroupMemberListActivity.thisActivity) {
                                            groupList.removeAt(position)
                                            groupAdapter.refreshList()
                                            DataUtils.saveGroupMembers(groupCode, groupList)
                                        }
                                    true
                            }
                            it.gravity = Gravity.CENTER
                        }.show()
                        true
                    } else {
                        false
                    }
                }
            }
            groupAdapter.refreshList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The add action shows for the creator, or for anyone when groupInviteType is 2; otherwise
        // the menu is left untouched.
        if(groupInfo.createOpenId == DataUtils.getUserInfo().openid || groupInfo.groupInviteType == 2){
            menu?.clear()
            menu?.add("添加")?.also {
                it.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                it.setOnMenuItemClickListener {
                    // Current members' openids are passed as a JSON list under "disabledList".
                    startActivityForResult<UserSelectionActivity>(UserSelectionActivity.CODE, "disabledList" to groupList.map {
                        it.openid
                    }.toJson())
                    true
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code must equal UserSelectionActivity.CODE as well, so the selection screen
        // has to finish with that same value.
        if(requestCode == UserSelectionActivity.CODE && requestCode == resultCode && data != null){
            val userList = data.getStringExtra("userList")
            userList?.let {list ->
                GroupModel().let {
                    // The returned JSON string is parsed into openids and sent as an invitation,
                    // but groupList is not changed here.
                    it.inviteUserBindGroup(groupCode, list.toList<String>())
                }.request(this, toastType = 1)

            }
        }
    }


}
