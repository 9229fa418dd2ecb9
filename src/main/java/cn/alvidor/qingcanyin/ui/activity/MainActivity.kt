/*
 * Hosts five tab pages in one container, showing the page of the selected tab and hiding the rest.
 * It also stacks org-chart pages from the address book on top of the tabs. Each pushed page is
 * recorded in originFragments and handed to the address book. The back key removes the newest one
 * until the address book reports isBackAll. The chat page is registered for socket-state updates
 * before the socket service is started, and is unregistered when the screen is destroyed.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.ui.fragment.MainAddressBookFragment
import cn.alvidor.qingcanyin.ui.fragment.MainChatFragment
import cn.alvidor.qingcanyin.ui.fragment.MainMineFragment
import cn.alvidor.qingcanyin.ui.fragment.MainNewsFragment
import cn.alvidor.qingcanyin.ui.fragment.MainQcyFragment
import cn.alvidor.qingcanyin.ui.other.WebSocketSingle
import cn.alvidor.qingcanyin.ui.service.SocketService
import com.blankj.utilcode.util.FragmentUtils
import kotlinx.android.synthetic.main.main_activity.*

/**
 * The main screen: the five tabs, the socket, and the org-chart pages that the address book
 * pushes over the content.
 */
class MainActivity : BaseActivity() {

    private val chatFragment = MainChatFragment()
    /** Org-chart pages pushed by the address book, newest last. */
    private val originFragments = arrayListOf<Fragment>()
    private val addressBookFragment: MainAddressBookFragment by lazy {
        // Runs for each org-chart page the address book opens: the page is added visible over the
        // tabs with no back-stack entry, so only onBackPressed takes it off again.
        MainAddressBookFragment.newInstance { fragment ->
            FragmentUtils.add(supportFragmentManager, fragment, R.id.fl_main, false, false)
            originFragments.add(fragment)
            addressBookFragment.addFragment(fragment)
        }
    }
    private val fragments: List<Fragment> by lazy {
        listOf(chatFragment, addressBookFragment, MainQcyFragment(), MainNewsFragment(), MainMineFragment())
    }

    override fun layoutId(): Int = R.layout.main_activity

    override fun init() {
        // Only the chat page at index 0 starts visible. The titles in main_tabs must keep this
        // list's order, since selection matches by position.
        fragments.forEachIndexed { index, fragment ->
            FragmentUtils.add(supportFragmentManager, fragment, R.id.fl_main, index != 0, false)
        }
        resources.getStringArray(R.array.main_tabs).forEach { tl_main.addTab(tl_main.newTab().setText(it)) }
        tl_main.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Pushed org-chart pages are not in this list, so switching tabs leaves them in
                // place.
                fragments.forEachIndexed { index, fragment ->
                    if (index == tab.position) FragmentUtils.show(fragment) else FragmentUtils.hide(fragment)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        WebSocketSingle.registerListener(WebSocketSingle.ViewType.SOCKET_STATE, chatFragment)
        startService(Intent(this, SocketService::class.java))
    }

    override fun onBackPressed() {
        if (addressBookFragment.isBackAll()) {
            super.onBackPressed()
        } else {
            FragmentUtils.remove(originFragments.removeAt(originFragments.lastIndex))
        }
    }

    override fun onDestroy() {
        WebSocketSingle.unregisterListener(WebSocketSingle.ViewType.SOCKET_STATE)
        super.onDestroy()
    }
}
