/*
 * Declares the Room queries for friends, groups and the two origin tables, the last two scoped by
 * sid. Each table has REPLACE list inserts and bulk deletes. Reads come as LiveData to observe, a
 * Flowable stream, or plain lists that block the calling thread.
 */
package cn.alvidor.qingcanyin.db

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.OriginUserInfo
import cn.alvidor.qingcanyin.entity.UserInfo

import io.reactivex.Flowable

@Dao
interface UserDao {
    companion object {
        const val TABLE_FRIEND = "UserInfo"
        const val TABLE_GROUP = "GroupInfo"
        const val TABLE_ORIGIN = "OriginInfo"
        const val TABLE_ORIGIN_USER = "OriginUserInfo"
    }

    /**
     * REPLACE overwrites a row with the same key; returns one row id per list element.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFriends(list: List<UserInfo>): Array<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroups(list: List<GroupInfo>): Array<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrigin(list: List<OriginInfo>): Array<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOriginUser(list: List<OriginUserInfo>): Array<Long>

    @Delete
    fun deleteFriend(info: UserInfo)

    @Query("delete from $TABLE_GROUP")
    fun deleteGroups()

    @Query("delete from $TABLE_FRIEND")
    fun deleteFriends()

    /**
     * Clears only the given sid's origin rows, leaving other sids untouched.
     */
    @Query("delete from $TABLE_ORIGIN where sid = :sid")
    fun deleteOrigin(sid: Int)

    @Query("delete from $TABLE_ORIGIN_USER where sid = :sid")
    fun deleteOriginUser(sid: Int)

    /**
     * The same pattern is tested against four columns and a row matches if any one does, e.g. %12%
     * finds a friend whose phone contains 12; it blocks the calling thread.
     */
    @Query("select * from $TABLE_FRIEND where ucode like :text or phone like :text or nickname like :text or signature like :text")
    fun getFriends(text: String): List<UserInfo>

    @Query("select * from $TABLE_FRIEND")
    fun getFriends(): LiveData<List<UserInfo>>

    @Query("select * from $TABLE_FRIEND")
    fun getFriendList(): Flowable<List<UserInfo>>

    @Query("select * from $TABLE_GROUP where groupCode like :text or groupName like :text or groupDescription like :text")
    fun getGroups(text: String): List<GroupInfo>

    @Query("select * from $TABLE_GROUP")
    fun getGroups(): LiveData<List<GroupInfo>>

    @Query("select * from $TABLE_ORIGIN where zname like :text")
    fun getOrigin(text: String): Flowable<List<OriginInfo>>

    /**
     * Only rows of this sid whose fuoid or puoid equals -1; getOriginList runs the same filter
     * once, without observing.
     */
    @Query("select * from $TABLE_ORIGIN where sid = :sid and (fuoid = -1 or puoid = -1)")
    fun getOrigin(sid: Int): LiveData<List<OriginInfo>>

    @Query("select * from $TABLE_ORIGIN where sid = :sid and (fuoid = -1 or puoid = -1)")
    fun getOriginList(sid: Int): List<OriginInfo>

    @Query("select * from $TABLE_ORIGIN_USER where sid = :sid")
    fun getOriginUser(sid: Int): LiveData<List<OriginUserInfo>>

    /**
     * Searches across every sid, unlike the LiveData overload above.
     */
    @Query("select * from $TABLE_ORIGIN_USER where nickname like :text")
    fun getOriginUser(text: String): List<OriginUserInfo>

}
