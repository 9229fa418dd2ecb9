/*
 * Declares the Room database that holds all twelve entity tables and hands out the three DAOs,
 * whose implementations Room generates. TypeConverterUser supplies conversions for column types
 * SQLite cannot store directly.
 */
package cn.alvidor.qingcanyin.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters

import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.entity.BusinessMenuCommon
import cn.alvidor.qingcanyin.entity.BusinessStoreInfo
import cn.alvidor.qingcanyin.entity.ChatInfo
import cn.alvidor.qingcanyin.entity.DailyInfo
import cn.alvidor.qingcanyin.entity.FunctionMenuInfo
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.MenuChildSecond
import cn.alvidor.qingcanyin.entity.NewFriendsInfo
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.OriginUserInfo
import cn.alvidor.qingcanyin.entity.UserInfo

@Database(
    entities = [BusinessInfo::class, BusinessStoreInfo::class, DailyInfo::class, FunctionMenuInfo::class, MenuChildSecond::class, BusinessMenuCommon::class, OriginInfo::class, OriginUserInfo::class, UserInfo::class, GroupInfo::class, ChatInfo::class, NewFriendsInfo::class],
    version = UserDatabase.DB_VERSION,
    exportSchema = false
)
@TypeConverters(TypeConverterUser::class)
abstract class UserDatabase : RoomDatabase() {
    companion object {
        /**
         * Also part of the file name, so raising it opens a fresh file instead of migrating the
         * old one.
         */
        const val DB_VERSION = 2
        fun dbName(openId: String): String {
            // One file per account and version, e.g. openId abc gives UserDB_abc_2.
            return "UserDB_${openId}_${DB_VERSION}"
        }
    }

    abstract fun userDao(): UserDao
    abstract fun businessDao(): BusinessDao
    abstract fun chatDao(): ChatDao
}
