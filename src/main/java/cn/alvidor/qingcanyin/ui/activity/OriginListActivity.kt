package cn.alvidor.qingcanyin.ui.activity

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.toJson
import cn.alvidor.qingcanyin.toList
import cn.alvidor.qingcanyin.ui.adapter.OriginAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider

import kotlinx.android.synthetic.main.user_activity_origin_list.*

import org.jetbrains.anko.startActivity

/**
 * 部门成员与下级部门；extras "title" 为部门名，"list" 为 List<OriginInfo> 的 JSON
 */
class OriginListActivity : BaseActivity() {

    private val originList = arrayListOf<OriginInfo>()
    /**
     * The adapter holds originList itself, so rows added in init show once the adapter is set.
     */
    private val originAdapter = OriginAdapter(originList)

    override fun layoutId() = R.layout.user_activity_origin_list

    override fun init() {
        // A missing title shows as empty text.
        tv_title.text = intent.getStringExtra("title") ?: ""
        // A missing or empty "list" gives an empty list.
        originList.addAll(intent.getStringExtra("list").toList<OriginInfo>())

        rv_origin.addItemDecoration(RecyclerViewDivider(this))
        originAdapter.setOnItemClickListener { _, _, position ->
            val originInfo = originList[position]
            // A zero ucode marks a department, which opens its children in a nested screen; a
            // department without a userList does nothing.
            if (originInfo.ucode == 0) {
                originInfo.userList?.let {
                    // The department's userList is passed on as JSON, so the nesting goes as deep
                    // as the data.
                    startActivity<OriginListActivity>(
                            "title" to originInfo.zname,
                            "list" to toJson(it)
                    )
                }
            } else {
                // Any non-zero ucode is a person and opens that user's details.
                startActivity<UserDetailsActivity>("openId" to originInfo.openid)
            }
        }
        rv_origin.adapter = originAdapter
    }
}
