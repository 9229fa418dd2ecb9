/*
 * Drives a multi-select contact picker whose items are users (ucode not 0) or folders holding
 * nested items. It reads and changes state owned by the hosting UserSelectionActivity:
 * selectionList, disabledList and isSingle. Clicking a user row toggles its openid in
 * selectionList. Clicking a folder opens its sublist through showFragment. A folder's own checkbox
 * calls Item.checked, which pushes the new state down the whole subtree. After each click, the
 * activity's select-all menu item is recomputed from the top fragment, or from the activity when
 * no fragment is showing.
 */
package cn.alvidor.qingcanyin.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.CheckBox

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.ui.activity.UserSelectionActivity
import cn.alvidor.qingcanyin.ui.fragment.UserSelectionFragment
import cn.alvidor.qingcanyin.utils.CacheUtils
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.zt.common.widget.ImageView

import com.blankj.utilcode.util.FragmentUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserSelectionAdapter(data: MutableList<Item>) : BaseQuickAdapter<UserSelectionAdapter.Item, UserSelectionAdapter.ViewHolder>(R.layout.user_item_list, data) {
    init {
        this.setOnItemClickListener { _, _, position ->
            val item = data[position]
            val activity = mContext as UserSelectionActivity
            // Disabled users are never toggled by a click, and folder rows are not toggled here.
            if (item.ucode != 0 && !activity.disabledList.contains(item.openid)) {
                if (activity.selectionList.contains(item.openid))
                    activity.selectionList.remove(item.openid)
                else
                    activity.selectionList.add(item.openid)
                notifyDataSetChanged()
            }
            if (item.userList != null)
                activity.showFragment(item.userList!!)
            // The select-all state comes from the topmost shown UserSelectionFragment. When none
            // is shown, the activity's own state is used.
            val topInStack: UserSelectionFragment? = FragmentUtils.getTopShowInStack(activity.supportFragmentManager) as UserSelectionFragment?
            activity.setAllSelectMenuItem(topInStack?.isAllSelect() ?: activity.isAllSelect())
        }
    }

    override fun convert(helper: ViewHolder?, item: Item?) {
        if (helper == null || item == null)
            return
        val activity = mContext as UserSelectionActivity
        val ck: CheckBox = helper.getView(R.id.ck_selection)
        val iv: ImageView = helper.getView(R.id.iv_icon)
        // A user row's checkbox only mirrors selectionList and is not clickable, so taps reach the
        // row click listener. Folder checkboxes are clickable and keep their own isChecked flag.
        if (item.ucode != 0) {
            iv.commonViewDelegate.setBackgroundColor(Color.WHITE)
            val user: UserInfo? = DataUtils.getUserInfo(item.openid)
            helper.setText(R.id.tv_name, user?.nickname ?: "")
            Glide.with(activity).load(user?.iconUrl ?: "").apply(ConstUtils.userRequestOptions).into(iv)
            ck.isChecked = activity.selectionList.contains(item.openid)
            ck.isClickable = false
        } else {
            helper.setText(R.id.tv_name, item.zname ?: "")
            iv.commonViewDelegate.setBackgroundColor(Color.parseColor("#dddddd"))
            iv.setImageResource(R.drawable.ic_folder_primary)
            ck.isChecked = item.isChecked
            ck.isClickable = true
        }
        // A disabled openid always shows a checked but disabled box, whatever the branch above
        // set.
        if (activity.disabledList.contains(item.openid)) {
            ck.isEnabled = false
            ck.isChecked = true
        } else {
            ck.isEnabled = true
        }
        // In single-select mode, folders hide their checkbox and user rows keep theirs.
        ck.visibility = if (item.ucode == 0 && activity.isSingle) View.GONE else View.VISIBLE
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        init {
            (getView(R.id.ck_selection) as CheckBox).setOnCheckedChangeListener { _, checked ->
                val activity = mContext as UserSelectionActivity
                // This listener also fires when convert sets isChecked during binding; a folder's
                // stored state is then the same and its subtree is left as it is.
                val item = this@UserSelectionAdapter.data[adapterPosition]
                // The check skips a recursion when binding sets a value equal to the stored one.
                if (item.isChecked != checked) item.checked(checked, activity)
            }
        }
    }

    /**
     * 刷新列表数据
     */
    fun refreshList() {
        val userList : MutableList<String> = arrayListOf()
        // Only user rows are refreshed, because folders have no openid to fetch.
        data.forEach { if (it.ucode != 0) userList.add(it.openid) }
        CacheUtils.getUsers(userList) {
            notifyItemChanged(it)
        }
        notifyDataSetChanged()
    }

    /**
     * 自定义通讯录数据对象
     */
    class Item {
        var openid = ""
        var uoid: Int = 0
        var fuoid: Int = 0
        var puoid: Int = 0
        var ucode: Int = 0
        var nickname: String? = null
        var sid: String? = null
        var ordering: Int = 0
        var iconurl: String? = null
        var status: Int = 0
        /**
         * This holds the nested items for a folder; it is null for a user row.
         */
        var userList: MutableList<Item>? = null
        var zname: String? = null
        /**
         * This flag is used for display only on folder rows.
         */
        var isChecked = false

        /**
         * Sets this folder's flag, then walks its children: every enabled user's openid is added
         * or removed, and nested folders recurse. For example, folder A holds u1, u2 (disabled)
         * and folder B, and B holds u3. Checking A adds u1 and u3, leaves u2 untouched and sets
         * B.isChecked to true.
         */
        fun checked(isChecked: Boolean, activity: UserSelectionActivity) {
            val selectionList = activity.selectionList
            this.isChecked = isChecked
            this.userList?.run {
                this.forEach {
                    if (it.ucode != 0 && !activity.disabledList.contains(it.openid)) {
                        if (isChecked)
                            selectionList.add(it.openid)
                        else
                            selectionList.remove(it.openid)
                    }
                    if (it.userList != null)
                        it.checked(isChecked, activity)
                }
            }
        }
    }
}
