/*
 * Shows a list of selectable items in a RecyclerView and lets the user select or clear all of them
 * at once. Selection state lives in the host UserSelectionActivity: its selectionList holds chosen
 * openids and its disabledList holds openids that count as selected but are never changed here.
 * Items with a userList keep their own checked flag instead. Build the fragment with newInstance
 * so items is set before init runs. onResume redraws the rows and tells the activity whether
 * everything is now selected.
 */
package cn.alvidor.qingcanyin.ui.fragment

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.ui.activity.UserSelectionActivity
import cn.alvidor.qingcanyin.ui.adapter.UserSelectionAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.ui.widget.WatermarkView
import kotlinx.android.synthetic.main.user_fragment_selection.*

class UserSelectionFragment : BaseFragment() {
    private lateinit var selectionActivity: UserSelectionActivity
    private lateinit var adapter: UserSelectionAdapter
    private lateinit var items: List<UserSelectionAdapter.Item>

    companion object {
        // items is lateinit and only assigned here, so a fragment created any other way throws
        // when init reads it.
        fun newInstance(items: List<UserSelectionAdapter.Item>): UserSelectionFragment {
            val fragment = UserSelectionFragment()
            fragment.items = items
            return fragment
        }
    }

    override fun init() {
        // Index 0 places the watermark beneath the children fl_content already has.
        fl_content.addView(WatermarkView(context), 0)
        selectionActivity = getActivity() as UserSelectionActivity
        // The adapter gets a new list holding the same Item objects, so changes to its list do not
        // alter items, which the selection checks read.
        adapter = UserSelectionAdapter(items.toMutableList())
        rv_selection.adapter = adapter
        rv_selection.addItemDecoration(RecyclerViewDivider(context))
        adapter.refreshList()
    }

    override fun layoutId(): Int {
        return R.layout.user_fragment_selection
    }

    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
        selectionActivity.setAllSelectMenuItem(isAllSelect())
    }

    // Clears everything if all is already selected, otherwise selects everything. Entries with
    // ucode 0 or a disabled openid are left alone in selectionList, and entries with a userList
    // are toggled through checked. The return value is the new state: false after clearing, true
    // after selecting.
    fun allSelect(): Boolean {
        val hasAllSelect = isAllSelect()
        if (hasAllSelect) {
            items.forEach {
                if (it.ucode != 0 && !selectionActivity.disabledList.contains(it.openid)) {
                    selectionActivity.selectionList.remove(it.openid)
                }
                if (it.userList != null) {
                    it.checked(false, selectionActivity)
                }
            }
        } else {
            items.forEach {
                if (it.ucode != 0 && !selectionActivity.disabledList.contains(it.openid)) {
                    selectionActivity.selectionList.add(it.openid)
                }
                if (it.userList != null) {
                    it.checked(true, selectionActivity)
                }
            }
        }
        adapter.notifyDataSetChanged()
        return !hasAllSelect
    }

    // An item with a userList counts as selected by its isChecked flag; any other item counts if
    // its openid is in selectionList or disabledList. An empty items list returns true.
    fun isAllSelect(): Boolean {
        items.forEach {
            if (it.userList != null) {
                if (!it.isChecked) {
                    return false
                }
            } else {
                if (!selectionActivity.selectionList.contains(it.openid) && !selectionActivity.disabledList.contains(
                        it.openid
                    )
                ) {
                    return false
                }
            }
        }
        return true
    }
}
