/*
 * Hosts the group list screen: its toolbar becomes the action bar, showing a back arrow that
 * closes the screen and an always-visible add icon whose submenu opens GroupCreateActivity.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.view.MenuItem
import cn.alvidor.qingcanyin.R
import kotlinx.android.synthetic.main.group_activity_list.*
import org.jetbrains.anko.startActivity

@Suppress("UNUSED_EXPRESSION")
class GroupListActivity: BaseActivity() {

    override fun layoutId() = R.layout.group_activity_list

    override fun init() {
        setSupportActionBar(toolbar)
        toolbar.menu?.apply {
            // The submenu has an empty title and only an icon, so its single item is reached by
            // tapping the add icon.
            val subMenu = addSubMenu("").setIcon( R.drawable.ic_add_white)
            subMenu.add("创建群组")
                .setOnMenuItemClickListener {
                    startActivity<GroupCreateActivity>()
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs after the launch.
                    false
                }
            subMenu.item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
}
