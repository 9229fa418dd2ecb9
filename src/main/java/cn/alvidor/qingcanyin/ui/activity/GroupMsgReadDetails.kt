/*
 * Shows which group members have or have not read a message, for a group code and message id read
 * from the launching Intent. A pull-to-refresh fetches the read-status groups into readTypeList,
 * and the radio buttons then copy one group's openids into the list that the adapter displays.
 * Both readTypeList and list are shared between the refresh callback, the radio listener and the
 * item-click handler. The companion's Intent extension properties let callers set both ids before
 * starting this screen.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.annotation.SuppressLint
import android.content.Intent

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.GroupMsgReadInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.ui.IntentExtraInt
import cn.alvidor.qingcanyin.ui.adapter.UserListAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.mvp.model.GroupModel

import kotlinx.android.synthetic.main.group_activity_msg_read_details.*

import kotlin.properties.Delegates

import org.jetbrains.anko.startActivity

class GroupMsgReadDetails : BaseActivity() {
    override fun layoutId(): Int = R.layout.group_activity_msg_read_details
    private val readTypeList = mutableListOf<GroupMsgReadInfo>()
    /**
     * Reading either notNull property before init assigns it throws, so both ids must be set from
     * the Intent before any refresh starts.
     */
    private var groupCode by Delegates.notNull<Int>()
    private var msgId by Delegates.notNull<Int>()
    private val list = mutableListOf<UserInfo>()
    private val adapter = UserListAdapter(list)

    @SuppressLint("SetTextI18n")
    override fun init() {
        toolbar.setNavigationOnClickListener { finish() }
        refreshLayout.setPrimaryColors()
        groupCode = intent.groupCode
        msgId = intent.msgId
        refreshLayout.setOnRefreshListener {
            GroupModel().getGroupMsgReadDetails(groupCode, msgId)
                    .request(
                            complete = {
                                refreshLayout.finishRefresh()
                            },
                            success = {
                                readTypeList.clear()
                                readTypeList.addAll(it)
                                // check both buttons so each one's count label gets filled in
                                radioGroup.check(R.id.radioButton_unread)
                                radioGroup.check(R.id.radioButton_read)


                            })

        }
        radioGroup.setOnCheckedChangeListener { _, id ->
            when (id) {
                // Type 1 marks the read group; entries of any other type are skipped, and if none
                // matches, the label and list stay as they were.
                R.id.radioButton_read -> readTypeList.forEach { info ->
                    if (info.type == 1) {
                        radioButton_read.text = "${info.number}人已读"
                        list.clear()
                        info.data?.forEach {
                            // Each openid becomes a UserInfo with only openid set, which is all
                            // the click handler needs.
                            list.add(UserInfo().apply { openid = it })
                        }
                        adapter.refreshList()
                    }
                }
                R.id.radioButton_unread -> readTypeList.forEach { info ->
                    if (info.type == 2) {
                        radioButton_unread.text = "${info.number}人未读"
                        list.clear()
                        info.data?.forEach {
                            list.add(UserInfo().apply { openid = it })
                        }
                        adapter.refreshList()
                    }
                }
            }
        }
        rv_list.adapter = adapter
        rv_list.addItemDecoration(RecyclerViewDivider(this))
        // This starts a refresh that runs the listener set above, so that listener has to be
        // attached first.
        refreshLayout.autoRefresh(0, 200, 1f)

        adapter.setOnItemClickListener { _, _, position ->
            startActivity<UserDetailsActivity>(
                    "openId" to list[position].openid
            )
        }

    }

    companion object GroupMsgRead {
        var Intent.groupCode by IntentExtraInt()
        var Intent.msgId by IntentExtraInt()
    }
}
