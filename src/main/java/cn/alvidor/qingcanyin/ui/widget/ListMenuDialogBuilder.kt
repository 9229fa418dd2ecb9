/*
 * A single-choice menu dialog shown at the bottom of the screen. init applies the layout, title,
 * cancel button, animation and bottom gravity. It also gives the RecyclerView a non-scrolling
 * layout manager and dividers. initMenu must be called before showing. It fills the list, puts a
 * check icon on the selected row and reports taps on other rows. When there are more than six
 * items, it swaps in a scrollable layout manager.
 */
package cn.alvidor.qingcanyin.ui.widget

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import cn.alvidor.qingcanyin.R
import cn.zt.common.dialog.simple.SimpleDialogBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 列表类型的菜单
 *
 */
class ListMenuDialogBuilder(context: Context) : SimpleDialogBuilder<ListMenuDialogBuilder>(context, R.style.Dialog_Default) {

    /**
     * Found in init from the dialog layout, and given its adapter and, for long lists, a new
     * layout manager in initMenu.
     */
    private val rvMenu: RecyclerView

    /**
     * Returns the concrete type, so chained calls from the generic base builder keep returning
     * ListMenuDialogBuilder.
     */
    override fun getThis(): ListMenuDialogBuilder {
        return this
    }

    /**
     * 初始化菜单
     *
     * @param list      数据
     * @param selection 当前选中的条目
     * @param callback  回调监听
     */
    fun initMenu(list: List<String>, selection: Int, callback: (dialog: AlertDialog, which: Int) -> Unit): ListMenuDialogBuilder {
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
                R.layout.dialog_item_menu_list, list) {
            override fun convert(helper: BaseViewHolder, item: String) {
                // Only the row at selection gets the check icon. Resource 0 clears the image on
                // every other row, which matters when rows are reused. A selection outside the
                // list, such as -1, marks no row.
                helper.setImageResource(R.id.iv_icon,
                        if (selection === helper.adapterPosition) R.drawable.ic_done_primary else 0).setText(R.id.tv_name, item)
            }
        }
        // Up to six items keep the non-scrolling manager from init. With seven or more, for
        // example ten, the list can scroll vertically.
        if (list.size > 6) {
            rvMenu.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }
        }
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping the row that is already selected does nothing. Other taps pass mDialog
                // and the position to callback, and the dialog is not dismissed here.
                if (position != selection) {
                    callback(mDialog, position)
                }
            }
        }
        rvMenu.adapter = adapter
        return this
    }

    init {
        // Closes on the cancel button, a back press or a touch outside the dialog.
        params(newParamsBuilder()
                .layout(R.layout.dialog_menu_list)
                .titleId(R.id.tv_menu_title)
                .closeId(R.id.btn_menu_cancel)
                .cancelable(true).canceledOnTouchOutside(true)
                .windowAnimations(R.style.DialogMenuAnimation)
                .width(1f)
                .gravity(Gravity.BOTTOM)
                .params())

        // Looked up after params has set the layout that contains rv_menu.
        rvMenu = mView.findViewById<RecyclerView>(R.id.rv_menu)
        // Scrolling is off by default. initMenu replaces this manager for lists longer than six
        // items.
        rvMenu.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvMenu.addItemDecoration(RecyclerViewDivider(context, RecyclerView.VERTICAL, R.drawable.shape_divider))
    }
}
