package cn.alvidor.qingcanyin.db

import android.arch.persistence.room.Room

import cn.alvidor.qingcanyin.entity.FunctionMenuInfo
import cn.alvidor.qingcanyin.entity.MenuChildSecond
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.zt.common.Common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds one database per logged-in openid and reopens it when that id changes.
 */
object UserDB {
    private var db: UserDatabase? = null
    private var openId: String = ""
    val executorService: ExecutorService = Executors.newCachedThreadPool()
    val userDB: UserDatabase
        @JvmName("userDB") get() = getUserDB()

    @Synchronized
    fun getUserDB(): UserDatabase {
        // Switching user opens a different file, keeping each account's data apart, and closes
        // the old one.
        if (db == null || openId != DataUtils.getUserInfo().openid) {
            db?.close()
            openId = DataUtils.getUserInfo().openid
            // Destructive fallback means a version bump wipes cached data instead of needing a
            // migration.
            db = Room.databaseBuilder(
                Common.getApp(),
                UserDatabase::class.java, UserDatabase.dbName(openId)
            ).fallbackToDestructiveMigration().build()
        }
        return db!!
    }

    /**
     * 替换门店的menu
     * @param list 一级menu 并包含所属二级menu为子对象
     * @notice  一级menu及其children中的二级menu的sid和storeId会被自动赋值 不需要手动赋值
     *
     */
    fun replaceMenu(sid: Int, storeId: Int, list: List<FunctionMenuInfo>) {
        // Collects every second-level child so both levels can be written in one pass.
        var second = mutableListOf<MenuChildSecond>()
        list.forEach {
            it.sid = sid
            it.storeId = storeId
            it.children?.apply {
                forEach { child ->
                    child.sid = sid
                    child.storeId = storeId
                }
                second.addAll(this)
            }

        }
        // Children are deleted before parents and parents inserted before children, in one
        // transaction, so readers never see a partial menu.
        val database = getUserDB()
        database.runInTransaction {
            database.businessDao().apply {
                deleteMenu(sid, storeId)
                deleteMenuFirst(sid, storeId)
                insertMenuFirst(list)
                insertMenu(second)
            }
        }
    }
}
