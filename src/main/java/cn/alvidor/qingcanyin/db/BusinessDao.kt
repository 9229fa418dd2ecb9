/*
 * Declares the Room queries for the business side of the per-user database: businesses, their
 * stores, daily records, a two-level function menu and recently used menu entries. Most reads are
 * keyed by sid and storeId. They return either LiveData or Flowable that re-emit when the table
 * changes, or plain values that block the calling thread. Writes are REPLACE inserts of whole
 * lists plus deletes scoped to one sid and storeId, so refreshing a store's data means deleting
 * its rows and then inserting the new ones.
 */
package cn.alvidor.qingcanyin.db

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.entity.BusinessMenuCommon
import cn.alvidor.qingcanyin.entity.BusinessStoreInfo
import cn.alvidor.qingcanyin.entity.DailyInfo
import cn.alvidor.qingcanyin.entity.FunctionMenuInfo
import cn.alvidor.qingcanyin.entity.MenuChildSecond

import io.reactivex.Flowable

@Dao
interface BusinessDao {
    /**
     * Table names spliced into the SQL strings below; Room checks each query against the entities
     * at compile time, so a name here must match an entity's table.
     */
    companion object {
        const val TABLE_BUSINESS = "BusinessInfo"
        const val TABLE_STORE = "BusinessStoreInfo"
        const val TABLE_DAILY = "DailyInfo"
        const val TABLE_MENU_FIRST = "FunctionMenuInfo"
        const val TABLE_MENU = "MenuChildSecond"
        const val TABLE_MENU_COMMON = "MenuCommon"
    }

    /**
     * Returns whichever row SQLite reads first, since there is no ordering, or null when the table
     * is empty; it blocks, so it is not for the main thread.
     */
    @Query("select * from $TABLE_DAILY limit 1")
    fun getDailySingle(): DailyInfo?

    @Query("select * from $TABLE_BUSINESS where sid = :sid limit 1")
    fun getBusiness(sid: Int): Flowable<BusinessInfo>

    /**
     * Kotlin callers may omit storeId, so getStore(5) looks up sid 5 with storeId 0. A Flowable of
     * a non-null row emits nothing while no row matches.
     */
    @Query("select * from $TABLE_STORE where sid = :sid and storeId = :storeId limit 1")
    fun getStore(sid: Int, storeId: Int = 0): Flowable<BusinessStoreInfo>

    @Query("select * from $TABLE_DAILY where sid = :sid and storeId = :storeId")
    fun getDaily(sid: Int, storeId: Int): LiveData<List<DailyInfo>>

    @Delete
    fun deleteCommon(common: BusinessMenuCommon)

    /**
     * REPLACE makes re-adding an existing entry overwrite it instead of failing; returns the new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCommon(common: BusinessMenuCommon): Long

    @Update
    fun updateCommon(common: BusinessMenuCommon): Int

    /**
     * The 20 rows with the largest time, newest first.
     */
    @Query("select * from $TABLE_MENU_COMMON order by time desc limit 20 ")
    fun getCommon(): LiveData<List<BusinessMenuCommon>>

    /**
     * text is bound as a LIKE pattern, so callers add any % wildcards; without them only a
     * whole-name match counts.
     */
    @Query("select * from $TABLE_MENU where cname like :text order by ordering")
    fun getMenu(text: String): Flowable<List<MenuChildSecond>>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBusiness(list: List<BusinessInfo>): Array<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStore(list: List<BusinessStoreInfo>): Array<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDaily(list: List<DailyInfo>): Array<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMenuFirst(list: List<FunctionMenuInfo>): Array<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMenu(list: List<MenuChildSecond>): Array<Long>

    @Query("select * from $TABLE_MENU_FIRST where sid = :sid and storeId = :storeId")
    fun getMenuFirst(sid: Int, storeId: Int): LiveData<List<FunctionMenuInfo>>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMenuFirst(info: FunctionMenuInfo): Int

    @Query("select * from $TABLE_BUSINESS order by sid")
    fun getBusiness(): LiveData<List<BusinessInfo>>

    @Query("select * from $TABLE_STORE  order by sid")
    fun getStore(): LiveData<List<BusinessStoreInfo>>

    @Query("select * from $TABLE_BUSINESS order by sid")
    fun getBusinessList(): List<BusinessInfo>

    @Query("select * from $TABLE_BUSINESS where bname like :text")
    fun getBusiness(text: String): Flowable<List<BusinessInfo>>

    /**
     * SQLite column names ignore case, so storeid sorts by the storeId column.
     */
    @Query("select * from $TABLE_STORE where name like :text order by storeid")
    fun getStore(text: String): Flowable<List<BusinessStoreInfo>>

    @Query("delete from $TABLE_DAILY where sid = :sid and storeId = :storeId")
    fun deleteDaily(sid: Int, storeId: Int)

    @Query("delete from $TABLE_MENU_FIRST where sid = :sid and storeId = :storeId")
    fun deleteMenuFirst(sid: Int, storeId: Int)

    @Query("delete from $TABLE_MENU where sid = :sid and storeId = :storeId")
    fun deleteMenu(sid: Int, storeId: Int)

    @Query("delete from $TABLE_BUSINESS")
    fun deleteBusiness()

    @Query("delete from $TABLE_STORE")
    fun deleteStore()

    /**
     * Removes every store of one business; the no-argument overload above clears the whole table.
     */
    @Query("delete from $TABLE_STORE where sid = :sid")
    fun deleteStore(sid: Int)
}
