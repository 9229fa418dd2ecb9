/*
 * Shows the user's enterprises and their stores in two lists and keeps them in step with the
 * database through LiveData from BusinessDao. A pull-to-refresh fetches the business list,
 * replaces the stored businesses and stores on UserDB.executorService, then fetches each
 * business's stores. When no daily row exists yet, it also fetches dailies, menus and address-book
 * data. The network callbacks only write to the database, and the observers redraw the adapters
 * from it. A scroll listener pins a title bar and shows the name of the business whose store is
 * under it.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.arch.lifecycle.Observer
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.db.BusinessDao
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.entity.BusinessStoreInfo
import cn.alvidor.qingcanyin.entity.DailyInfo
import cn.alvidor.qingcanyin.entity.FunctionMenuInfo
import cn.alvidor.qingcanyin.entity.MenuChildSecond
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.mvp.model.AddressBookModel
import cn.alvidor.qingcanyin.mvp.model.BusinessModel
import cn.alvidor.qingcanyin.ui.activity.QcyFunctionMenuActivity
import cn.alvidor.qingcanyin.ui.adapter.BusinessRoleAdapter
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.initF
import cn.alvidor.qingcanyin.xyToast

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.main_fragment_qcy.*

import org.jetbrains.anko.support.v4.startActivity

class MainQcyFragment : BaseFragment() {

    /**
     * Backs businessAdapter and is only replaced in place, by clear and addAll in the observer, so
     * the adapter keeps seeing the same instance.
     */
    private val businessList = ArrayList<BusinessInfo>()

    /**
     * Backs storeAdapter and is also indexed by the scroll listener, so its order must match the
     * rows shown in rv_store.
     */
    private val storeList = ArrayList<BusinessStoreInfo>()

    private val businessModel: BusinessModel = BusinessModel()

    private val businessDao: BusinessDao = UserDB.userDB.businessDao()

    /**
     * The adapter holds businessList itself, so updates reach it only by mutating that list and
     * calling notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
     */
    private val businessAdapter = BusinessRoleAdapter(businessList)

    /**
     * Binds each store row by loading its picture into iv_icon with Glide and writing its name
     * into tv_name; a null holder or item leaves the row unbound.
     */
    private val storeAdapter = object : BaseQuickAdapter<BusinessStoreInfo, BaseViewHolder>(R.layout.item_business_store, storeList) {
        override fun convert(helper: BaseViewHolder?, item: BusinessStoreInfo?) {
            helper?.let { holder ->
                item?.let { info ->

                    Glide.with(mContext).load(info.picture)
                            .into(holder.getView<ImageView>(R.id.iv_icon))

                    holder.setText(R.id.tv_name, info.name)
                }
            }
        }
    }


    override fun layoutId(): Int {
        return R.layout.main_fragment_qcy
    }


    /**
     * Sets up lists, clicks, observers, refresh and scroll handling; the autoRefresh at the end
     * starts the first network load.
     */
    override fun init() {

        // One divider instance is shared by both lists.
        val divider = RecyclerViewDivider(context)

        // Nested scrolling is off so nsv_qcy scrolls both lists as one page; the scroll listener
        // works from offsets inside that page.
        rv_business.isNestedScrollingEnabled = false
        rv_business.adapter = businessAdapter
        rv_business.addItemDecoration(divider)


        rv_store.isNestedScrollingEnabled = false
        rv_store.adapter = storeAdapter
        rv_store.addItemDecoration(divider)

        // A business row passes only its sid, while a store row below also passes storeId, so the
        // menu screen can tell the two cases apart.
        businessAdapter.setOnItemClickListener { _, _, position ->
            startActivity<QcyFunctionMenuActivity>("sid" to businessList[position].sid)
        }

        storeAdapter.setOnItemClickListener { _, _, position ->

            val info = storeList[position]

            startActivity<QcyFunctionMenuActivity>("sid" to info.sid, "storeId" to info.storeid)
        }

        // Each emission replaces the whole list; a null emission leaves it empty.
        businessDao.getBusiness().observe(this, Observer {
            businessList.clear()
            if (it != null) {
                businessList.addAll(it)
            }

            businessAdapter.notifyDataSetChanged()
        })

        businessDao.getStore().observe(this, Observer {
            storeList.clear()
            if (it != null) {
                storeList.addAll(it)
            }

            storeAdapter.notifyDataSetChanged()
        })

        // Each pull reloads businesses and stores. Old rows are removed first, so the result
        // replaces earlier data instead of merging with it.
        srl_business_store.setOnRefreshListener {
            DataUtils.getUserInfo().let {
                businessModel.getUserBusinessList(it.openid).initF(this)
                        .subscribe({
                            val businessInfoList = it.data
                            if (businessInfoList != null) {

                                // Database writes run on the executor, not in this callback, so
                                // finishRefresh below can run before they finish.
                                UserDB.executorService.execute {

                                    val dao = businessDao

                                    //删除旧数据
                                    dao.deleteStore()
                                    // Stores are deleted before businesses, and businesses are
                                    // inserted right after.
                                    dao.deleteBusiness()

                                    //插入企业数据
                                    dao.insertBusiness(businessInfoList)

                                    // True only when getDailySingle returns null. For example,
                                    // with an empty daily table, dailies, menus and address-book
                                    // data are fetched; later refreshes reload only businesses and
                                    // stores.
                                    val isInitData = businessDao.getDailySingle() == null
                                    // Created only in the first-load case, so the address-book
                                    // block below is skipped otherwise.
                                    val addressBookModel = if (isInitData) AddressBookModel() else null
                                    val userDao = UserDB.userDB.userDao()

                                    //遍历所有企业
                                    for (businessInfo in businessInfoList) {
                                        // One request per business, subscribed on the io
                                        // scheduler, with no ordering between businesses; its
                                        // inserts run on whichever thread delivers the result.
                                        businessModel.getBusinessStoreList(businessInfo.sid).subscribeOn(Schedulers.io()).subscribe({
                                            //插入门店数据
                                            it.data?.let {
                                                dao.insertStore(it)

                                                // Store-level dailies and menus are fetched for each
                                                // store only in the first-load case.
                                                if (isInitData) {
                                                    for (storeInfo in it) {
                                                        //门店日报
                                                        businessModel.getStoreDailyInfo(storeInfo.sid, storeInfo.storeid)
                                                                .subscribeOn(Schedulers.io())
                                                                .subscribe({

                                                                    // Rows are tagged with the business sid and the
                                                                    // store's storeid before insertion.
                                                                    insertDaily(it, businessInfo.sid, storeInfo.storeid)

                                                                }, {
                                                                    it.printStackTrace()
                                                                })

                                                        //门店功能菜单
                                                        businessModel.getBusinessStoreMenu(storeInfo.sid, storeInfo.storeid)
                                                                .subscribeOn(Schedulers.io())
                                                                .subscribe({

                                                                    insertMenu(it, storeInfo.sid, storeInfo.storeid)
                                                                }, {
                                                                    it.printStackTrace()
                                                                })
                                                    }
                                                }
                                            }
                                        }, {
                                            it.printStackTrace()
                                        })

                                        // Business-level dailies and menus are stored with storeId
                                        // 0, while store rows carry a store's storeid.
                                        if (isInitData) {
                                            //企业日报
                                            businessModel.getDailyInfo(businessInfo.sid).subscribeOn(Schedulers.io())
                                                    .subscribe({
                                                        insertDaily(it, businessInfo.sid, 0)
                                                    }, {
                                                        it.printStackTrace()
                                                    })

                                            //企业功能菜单
                                            businessModel.getBusinessMenu(businessInfo.sid).subscribeOn(Schedulers.io())
                                                    .subscribe({
                                                        insertMenu(it, businessInfo.sid, 0)
                                                    }, {
                                                        it.printStackTrace()
                                                    })


                                            //通讯录
                                            addressBookModel?.let {

                                                //组织架构
                                                it.getOriginList(businessInfo.sid).subscribeOn(Schedulers.io()).request {
                                                    // Flattens the organisation response into originList
                                                    // through MainAddressOriginFragment.getOriginInfo,
                                                    // and stores its users separately through
                                                    // getOriginUsers.
                                                    val originList = ArrayList<OriginInfo>()
                                                    MainAddressOriginFragment.getOriginInfo(it, originList)
                                                    userDao.insertOrigin(originList)
                                                    userDao.insertOriginUser(MainAddressOriginFragment.getOriginUsers(it))
                                                }


                                                //我的好友
                                                it.getContactList().subscribeOn(Schedulers.io()).request {
                                                    // This request is not tied to businessInfo but sits
                                                    // inside the loop, so it runs once for each
                                                    // business.
                                                    userDao.insertFriends(it)
                                                }

                                                //我的群聊
                                                it.getGroupList().subscribeOn(Schedulers.io()).request {
                                                    userDao.insertGroups(it)

                                                }

                                            }

                                        }

                                    }
                                }

                            }
                            // Checked even when data was present, so a response with data but a
                            // failing status still shows a toast; a null msg uses the fallback
                            // text.
                            if (!it.success()) {
                                xyToast(it.msg ?: "异常")
                            }
                            // Ends the refresh spinner on both the data and no-data paths.
                            srl_business_store.finishRefresh()
                        }, {
                            it.printStackTrace()
                            // A failed request also ends the refresh, so the spinner does not stay
                            // open.
                            srl_business_store.finishRefresh()
                        })
            }
        }

        // Triggers the refresh on entry, so the lists load without a manual pull.
        srl_business_store.autoRefresh(0, 200, 1f)



        //滑动切换标题
        nsv_qcy.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {

            // Cached row height of rv_store. The value 1 means not measured yet and also keeps the
            // division in the position formula from dividing by zero.
            var iHeight = 1

            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

                // Height of the business section, used to push the title up as the store section
                // reaches the top.
                val businessHeight = ll_business.bottom - ll_business.top

                if (scrollY >= ll_store.top) {

                    // Past the store section's top, the title is kept at the viewport top by
                    // moving it down by scrollY.
                    ll_title.translationY = scrollY.toFloat()

                    // Finds the store row under the title by integer division. For example, with
                    // scrollY 850, rv_store.top 600 and row height 100, the result is 250 / 100 +
                    // 1 = 3.
                    val position = (scrollY - rv_store.top) / getItemHeight() + 1

                    // Stops when the index is outside storeList, which can happen near the list
                    // ends or before rows exist.
                    if (position < 0 || storeList.size <= position) {
                        return
                    }
                    // Looks up the business whose sid matches that store; if none matches, the
                    // title keeps its previous text.
                    for (info in businessList) {
                        if (info.sid == storeList[position].sid) {
                            tv_title.text = info.bname
                            break
                        }
                    }
                } else {
                    // While the store section's top is within the business section's height below
                    // the viewport top, the title is held above it. For example, with ll_store.top
                    // 1000, businessHeight 300 and scrollY 800, the gap is 200 and translationY
                    // becomes 700.
                    if ((ll_store.top - scrollY) in 1..(businessHeight - 1)) {
                        tv_title.text = "我的企业"
                        ll_title.translationY = ll_store.top - businessHeight.toFloat()
                    } else {
                        tv_title.text = "我的企业"
                        // Otherwise the title follows the scroll, so it stays at the viewport top.
                        ll_title.translationY = scrollY.toFloat()
                    }
                }
            }

            // Measures the first visible child once, when items exist; until then it returns the
            // sentinel 1.
            private fun getItemHeight(): Int {
                (rv_store.layoutManager as LinearLayoutManager).let {

                    if (iHeight == 1 && it.itemCount > 0) {
                        it.getChildAt(0).let {
                            iHeight = it.bottom - it.top
                        }
                    }
                    return iHeight
                }
            }
        })


    }


    /**
     * Stamps every daily row with the given business and store ids, then inserts them in one call;
     * null data writes nothing.
     */
    fun insertDaily(response: Response<List<DailyInfo>>, businessId: Int, storeId: Int) {
        response.data?.let {
            for (dailyInfo in it) {
                dailyInfo.sid = businessId
                dailyInfo.storeId = storeId
            }
            businessDao.insertDaily(it)
        }

    }


    /**
     * Tags each first-level menu and its children with the business and store ids, and collects
     * the children into one list. Second-level rows are inserted before the first-level ones; null
     * data writes nothing.
     */
    fun insertMenu(response: Response<List<FunctionMenuInfo>>, businessId: Int, storeId: Int) {
        response.data?.let {
            val secondMenuList = ArrayList<MenuChildSecond>()
            for (menuInfo in it) {
                menuInfo.sid = businessId
                menuInfo.storeId = storeId

                // A menu with null children adds nothing to secondMenuList.
                menuInfo.children?.let {
                    for (secondMenu in it) {
                        secondMenu.sid = businessId
                        secondMenu.storeId = storeId
                    }
                    secondMenuList.addAll(it)
                }
            }
            businessDao.insertMenu(secondMenuList)
            businessDao.insertMenuFirst(it)
        }
    }

}
