/*
 * Declares the Room queries for the chat list and the friend-application list, each read as
 * LiveData and written by REPLACE inserts.
 */
package cn.alvidor.qingcanyin.db

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import cn.alvidor.qingcanyin.entity.ChatInfo
import cn.alvidor.qingcanyin.entity.NewFriendsInfo

@Dao
interface ChatDao {
    companion object {
        const val TABLE_CHAT = "ChatInfo"
        const val TABLE_APPLY = "ApplyInfo"
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertChat(list: List<ChatInfo>): Array<Long>


    @Query("select * from $TABLE_CHAT")
    fun getChat(): LiveData<List<ChatInfo>>

    @Query("select * from $TABLE_APPLY")
    fun getApply(): LiveData<List<NewFriendsInfo>>

    /**
     * Removes every row whose lmid is absent from list, so inserting a fetched list and calling
     * this with its ids leaves exactly that list; an empty list deletes every row.
     */
    @Query("delete from $TABLE_CHAT where lmid not in (:list)")
    fun deleteChatNotIn(list: List<Int>)

    @Query("delete from $TABLE_APPLY where id not in (:list)")
    fun deleteApplyNotIn(list: List<Int>)

    @Query("delete from $TABLE_APPLY where id = :id")
    fun deleteApplyWithId(id: Int)

    /**
     * Matches the row by primary key; no row changes if none matches.
     */
    @Update
    fun updateApply(newFriendsInfo: NewFriendsInfo)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertApply(list: List<NewFriendsInfo>): Array<Long>
}
