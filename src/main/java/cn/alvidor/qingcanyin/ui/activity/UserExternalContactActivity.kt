/*
 * Sets the toolbar as the action bar and adds an always-visible add icon whose submenu opens
 * friend search or the blacklist. The navigation button finishes the screen.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.view.MenuItem

import cn.alvidor.qingcanyin.R

import kotlinx.android.synthetic.main.user_activity_external_contact.*

import org.jetbrains.anko.startActivity

/**
 * 外部联系人
 */
class UserExternalContactActivity : BaseActivity() {

    override fun layoutId() = R.layout.user_activity_external_contact

    override fun init() {
        setSupportActionBar(toolbar)
        val menu = toolbar.menu
        menu?.let {
            // An empty title leaves only the icon visible in the toolbar.
            val subMenu = it.addSubMenu("")
            subMenu.setIcon(R.drawable.ic_add_white)
            subMenu.add("加好友").setOnMenuItemClickListener {
                startActivity<UserSearchOnlineActivity>()
                // Returning false does not consume the click, so normal menu handling still runs
                // after the activity starts.
                false
            }
            subMenu.add("黑名单列表").setOnMenuItemClickListener {
                startActivity<BlackListActivity>()
                false
            }
            subMenu.item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

}
