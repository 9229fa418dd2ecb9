/*
 * Maps the four entity types OriginInfo, OriginUserInfo, UserInfo and GroupInfo to and from their
 * SQLite tables through the RoomDatabase held in __db. The constructor builds one insertion
 * adapter per entity, a deletion adapter for UserInfo and four reusable delete statements. The
 * insert and delete methods run these inside a transaction, so a batch either commits as a whole
 * or rolls back. Reads come in three shapes over the same cursor-to-object mapping: a List
 * computed on the calling thread, a LiveData that requeries when its table is invalidated, and an
 * RxJava Flowable that does the same. The observed reads keep their bound query for their whole
 * lifetime and release it in finalize; the one-shot reads release it in their finally block.
 */
package cn.alvidor.qingcanyin.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import cn.alvidor.qingcanyin.entity.GroupInfo;
import cn.alvidor.qingcanyin.entity.OriginInfo;
import cn.alvidor.qingcanyin.entity.OriginUserInfo;
import cn.alvidor.qingcanyin.entity.UserInfo;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The adapter fields are declared with raw types and called with typed lists, which is why
 * unchecked warnings are suppressed for the class. Every member below is created once per DAO
 * instance and reused on each call, so the instance is meant to live as long as its database.
 */
@SuppressWarnings("unchecked")
public class UserDao_Impl implements UserDao {
  /**
   * The database that owns the transactions, the query execution and the invalidation tracker.
   * Every adapter and statement below is constructed against this same instance, so they all share
   * its connection and change notifications.
   */
  private final RoomDatabase __db;

  /**
   * Writes OriginInfo rows with INSERT OR REPLACE; it is used by insertOrigin.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOriginInfo;

  private final EntityInsertionAdapter __insertionAdapterOfOriginUserInfo;

  private final EntityInsertionAdapter __insertionAdapterOfUserInfo;

  private final EntityInsertionAdapter __insertionAdapterOfGroupInfo;

  /**
   * Deletes one UserInfo row chosen by its openid; it is used only by deleteFriend.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserInfo;

  /**
   * Holds a compiled statement that is handed out by acquire and returned by release, so repeated
   * calls avoid recompiling the SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOrigin;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOriginUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFriends;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGroups;

  /**
   * Only SQL text and binding rules are set up here. Nothing touches the database until a DAO
   * method first uses one of these objects.
   */
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOriginInfo = new EntityInsertionAdapter<OriginInfo>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row whose key conflicts with an existing row replaces it instead of
        // failing the insert. The twelve placeholders match the column list in order, and bind
        // must fill positions 1 to 12 in that same order.
        return "INSERT OR REPLACE INTO `OriginInfo`(`puoid`,`nickname`,`ucode`,`iconurl`,`openid`,`sid`,`uoid`,`fuoid`,`zname`,`ordering`,`status`,`userList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OriginInfo value) {
        // Numeric fields go through bindLong directly. Each String field is checked for null
        // first, because the Android statement's bindString rejects a null argument, so a null
        // field is stored as SQL NULL instead.
        stmt.bindLong(1, value.getPuoid());
        if (value.getNickname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickname());
        }
        stmt.bindLong(3, value.getUcode());
        if (value.getIconurl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconurl());
        }
        if (value.getOpenid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOpenid());
        }
        stmt.bindLong(6, value.getSid());
        stmt.bindLong(7, value.getUoid());
        stmt.bindLong(8, value.getFuoid());
        if (value.getZname() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getZname());
        }
        stmt.bindLong(10, value.getOrdering());
        stmt.bindLong(11, value.getStatus());
        // userList is a List of OriginInfo, so it is flattened into one string column by
        // TypeConverterUser.originConvertString. The read paths undo this with originRevertList. A
        // null string from the converter is stored as NULL in column 12.
        final String _tmp = TypeConverterUser.originConvertString(value.getUserList());
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp);
        }
      }
    };
    this.__insertionAdapterOfOriginUserInfo = new EntityInsertionAdapter<OriginUserInfo>(__db) {
      @Override
      public String createQuery() {
        // Same leading six columns as OriginInfo, but ucode is bound here as a nullable String,
        // not a long. Code that copies values between the two entities has to convert ucode.
        return "INSERT OR REPLACE INTO `OriginUserInfo`(`puoid`,`nickname`,`ucode`,`iconurl`,`openid`,`sid`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OriginUserInfo value) {
        stmt.bindLong(1, value.getPuoid());
        if (value.getNickname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickname());
        }
        // ucode is a String on this entity, so it gets the same null check as the other text
        // columns.
        if (value.getUcode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUcode());
        }
        if (value.getIconurl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconurl());
        }
        if (value.getOpenid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOpenid());
        }
        stmt.bindLong(6, value.getSid());
      }
    };
    this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        // Ten columns. Position 1 is openid, the same column the deletion adapter matches on, so a
        // re-insert with an existing openid can replace the stored friend.
        return "INSERT OR REPLACE INTO `UserInfo`(`openid`,`ucode`,`iconUrl`,`nickname`,`signature`,`sex`,`phone`,`friend`,`age`,`authStatus`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        // A null openid is bound as NULL. deleteFriend could not later match such a row, because
        // openid = NULL is never true in SQLite.
        if (value.getOpenid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOpenid());
        }
        stmt.bindLong(2, value.getUcode());
        if (value.getIconUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIconUrl());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNickname());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSignature());
        }
        stmt.bindLong(6, value.getSex());
        if (value.getPhone() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPhone());
        }
        stmt.bindLong(8, value.getFriend());
        stmt.bindLong(9, value.getAge());
        stmt.bindLong(10, value.getAuthStatus());
      }
    };
    this.__insertionAdapterOfGroupInfo = new EntityInsertionAdapter<GroupInfo>(__db) {
      @Override
      public String createQuery() {
        // Thirteen columns, bound in the order listed. groupCode at position 3 is bound as a long,
        // while cTime at position 9 is bound as text.
        return "INSERT OR REPLACE INTO `GroupInfo`(`groupIcon`,`groupDescription`,`groupCode`,`groupName`,`userNumber`,`groupPlusType`,`groupInviteType`,`groupAutoType`,`cTime`,`createOpenId`,`inGroup`,`top`,`messageModel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupInfo value) {
        if (value.getGroupIcon() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupIcon());
        }
        if (value.getGroupDescription() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupDescription());
        }
        stmt.bindLong(3, value.getGroupCode());
        if (value.getGroupName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupName());
        }
        stmt.bindLong(5, value.getUserNumber());
        stmt.bindLong(6, value.getGroupPlusType());
        stmt.bindLong(7, value.getGroupInviteType());
        stmt.bindLong(8, value.getGroupAutoType());
        // cTime is held as a String, so it is stored in whatever text form the entity carries and
        // is not converted to a number.
        if (value.getCTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCTime());
        }
        if (value.getCreateOpenId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCreateOpenId());
        }
        stmt.bindLong(11, value.getInGroup());
        stmt.bindLong(12, value.getTop());
        stmt.bindLong(13, value.getMessageModel());
      }
    };
    // Only the openid of the passed object matters for this delete; every other field of the
    // UserInfo is ignored.
    this.__deletionAdapterOfUserInfo = new EntityDeletionOrUpdateAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserInfo` WHERE `openid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        // With a null openid the WHERE clause compares against NULL, so no row is deleted.
        if (value.getOpenid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOpenid());
        }
      }
    };
    // Deletes every OriginInfo row with the given sid. The single placeholder is bound by
    // deleteOrigin before each run.
    this.__preparedStmtOfDeleteOrigin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from OriginInfo where sid = ?";
        return _query;
      }
    };
    // Deletes every OriginUserInfo row with the given sid; it is filled in by deleteOriginUser.
    this.__preparedStmtOfDeleteOriginUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from OriginUserInfo where sid = ?";
        return _query;
      }
    };
    // Has no WHERE clause, so running it empties the UserInfo table.
    this.__preparedStmtOfDeleteFriends = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from UserInfo";
        return _query;
      }
    };
    // Has no WHERE clause, so running it empties the GroupInfo table.
    this.__preparedStmtOfDeleteGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from GroupInfo";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction and returns the row ids in list order, one per
   * element. An empty list gives an empty array. If any row throws, setTransactionSuccessful is
   * skipped, endTransaction rolls back, and none of the list is kept.
   */
  @Override
  public Long[] insertOrigin(List<OriginInfo> list) {
    __db.beginTransaction();
    try {
      // insertAndReturnIdsArrayBox runs the OR REPLACE insert once per element and boxes each
      // SQLite row id into the Long array.
      Long[] _result = __insertionAdapterOfOriginInfo.insertAndReturnIdsArrayBox(list);
      // The commit depends on this flag being set before endTransaction runs in finally; an
      // exception thrown before this point leaves it unset and causes the rollback.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as insertOrigin, for OriginUserInfo rows; it returns one row id per
   * element.
   */
  @Override
  public Long[] insertOriginUser(List<OriginUserInfo> list) {
    __db.beginTransaction();
    try {
      Long[] _result = __insertionAdapterOfOriginUserInfo.insertAndReturnIdsArrayBox(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Accepts any subclass of UserInfo, but only the ten UserInfo columns are written, so extra
   * subclass fields are not stored.
   */
  @Override
  public Long[] insertFriends(List<? extends UserInfo> list) {
    __db.beginTransaction();
    try {
      Long[] _result = __insertionAdapterOfUserInfo.insertAndReturnIdsArrayBox(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces GroupInfo rows in one transaction and returns one row id per element.
   */
  @Override
  public Long[] insertGroups(List<GroupInfo> list) {
    __db.beginTransaction();
    try {
      Long[] _result = __insertionAdapterOfGroupInfo.insertAndReturnIdsArrayBox(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes at most the row whose openid equals info.getOpenid(). The deleted-row count that
   * handle produces is not returned to the caller.
   */
  @Override
  public void deleteFriend(UserInfo info) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfUserInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the OriginInfo rows for one sid. For example, deleteOrigin(3) runs "delete from
   * OriginInfo where sid = 3". If no rows match, the method simply commits an empty change.
   */
  @Override
  public void deleteOrigin(int sid) {
    // The shared statement is taken before the transaction starts and is given back only after the
    // transaction ends. This keeps another caller from rebinding it mid-use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrigin.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sid);
      // The affected-row count returned here is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens in finally, after endTransaction, so the statement goes back to its shared
      // slot even when the delete throws.
      __preparedStmtOfDeleteOrigin.release(_stmt);
    }
  }

  /**
   * Same sequence as deleteOrigin, applied to OriginUserInfo rows with the given sid.
   */
  @Override
  public void deleteOriginUser(int sid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOriginUser.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOriginUser.release(_stmt);
    }
  }

  /**
   * Clears the whole UserInfo table in one transaction. Observers of getFriends and getFriendList
   * are then notified of the change to UserInfo and requery.
   */
  @Override
  public void deleteFriends() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFriends.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFriends.release(_stmt);
    }
  }

  /**
   * Clears the whole GroupInfo table. getGroups observers requery and see an empty list.
   */
  @Override
  public void deleteGroups() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGroups.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteGroups.release(_stmt);
    }
  }

  /**
   * Returns a LiveData whose list is rebuilt whenever the OriginInfo table is invalidated. The sid
   * is bound once here, so every recomputation uses the same sid.
   */
  @Override
  public LiveData<List<OriginInfo>> getOrigin(int sid) {
    // A row passes when its sid matches and at least one of fuoid or puoid is -1. For sid 3: (sid
    // 3, fuoid -1, puoid 7) passes, (sid 3, fuoid 5, puoid -1) passes, (sid 3, fuoid 5, puoid 7)
    // does not, and (sid 4, fuoid -1) does not.
    final String _sql = "select * from OriginInfo where sid = ? and (fuoid = -1 or puoid = -1)";
    // Takes a pooled query object sized for one bind argument. The object is kept by the LiveData
    // below and is not released at the end of this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    // ComputableLiveData runs compute on a background executor when the LiveData becomes active,
    // and again after invalidate. getLiveData hands out the observable side.
    return new ComputableLiveData<List<OriginInfo>>() {
      private Observer _observer;

      @Override
      protected List<OriginInfo> compute() {
        // The observer is registered lazily on the first compute, so building the LiveData alone
        // does not subscribe to table changes.
        if (_observer == null) {
          _observer = new Observer("OriginInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds the observer only weakly. It stays alive through the _observer
          // field, that is, only as long as this ComputableLiveData object is reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound statement is reused on each recompute, which is why it cannot be released
        // here.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPuoid = _cursor.getColumnIndexOrThrow("puoid");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfUcode = _cursor.getColumnIndexOrThrow("ucode");
          final int _cursorIndexOfIconurl = _cursor.getColumnIndexOrThrow("iconurl");
          final int _cursorIndexOfOpenid = _cursor.getColumnIndexOrThrow("openid");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfUoid = _cursor.getColumnIndexOrThrow("uoid");
          final int _cursorIndexOfFuoid = _cursor.getColumnIndexOrThrow("fuoid");
          final int _cursorIndexOfZname = _cursor.getColumnIndexOrThrow("zname");
          final int _cursorIndexOfOrdering = _cursor.getColumnIndexOrThrow("ordering");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfUserList = _cursor.getColumnIndexOrThrow("userList");
          // getCount sizes the list up front so that adding one item per row does not force the
          // list to grow.
          final List<OriginInfo> _result = new ArrayList<OriginInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OriginInfo _item;
            _item = new OriginInfo();
            final int _tmpPuoid;
            _tmpPuoid = _cursor.getInt(_cursorIndexOfPuoid);
            _item.setPuoid(_tmpPuoid);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _item.setNickname(_tmpNickname);
            final int _tmpUcode;
            _tmpUcode = _cursor.getInt(_cursorIndexOfUcode);
            _item.setUcode(_tmpUcode);
            final String _tmpIconurl;
            _tmpIconurl = _cursor.getString(_cursorIndexOfIconurl);
            _item.setIconurl(_tmpIconurl);
            final String _tmpOpenid;
            _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
            _item.setOpenid(_tmpOpenid);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final int _tmpUoid;
            _tmpUoid = _cursor.getInt(_cursorIndexOfUoid);
            _item.setUoid(_tmpUoid);
            final int _tmpFuoid;
            _tmpFuoid = _cursor.getInt(_cursorIndexOfFuoid);
            _item.setFuoid(_tmpFuoid);
            final String _tmpZname;
            _tmpZname = _cursor.getString(_cursorIndexOfZname);
            _item.setZname(_tmpZname);
            final int _tmpOrdering;
            _tmpOrdering = _cursor.getInt(_cursorIndexOfOrdering);
            _item.setOrdering(_tmpOrdering);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final List<OriginInfo> _tmpUserList;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfUserList);
            // Rebuilds the nested OriginInfo list from the text stored by originConvertString
            // during insert.
            _tmpUserList = TypeConverterUser.originRevertList(_tmp);
            _item.setUserList(_tmpUserList);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned only when this object is finalized, since compute may need it
      // again at any time before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * The same filter as getOrigin(int), run once on the calling thread. It returns a snapshot that
   * does not follow later changes.
   */
  @Override
  public List<OriginInfo> getOriginList(int sid) {
    final String _sql = "select * from OriginInfo where sid = ? and (fuoid = -1 or puoid = -1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    // The query runs on whatever thread calls this method, so callers must stay off any thread
    // that the database layer forbids for queries.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPuoid = _cursor.getColumnIndexOrThrow("puoid");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfUcode = _cursor.getColumnIndexOrThrow("ucode");
      final int _cursorIndexOfIconurl = _cursor.getColumnIndexOrThrow("iconurl");
      final int _cursorIndexOfOpenid = _cursor.getColumnIndexOrThrow("openid");
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfUoid = _cursor.getColumnIndexOrThrow("uoid");
      final int _cursorIndexOfFuoid = _cursor.getColumnIndexOrThrow("fuoid");
      final int _cursorIndexOfZname = _cursor.getColumnIndexOrThrow("zname");
      final int _cursorIndexOfOrdering = _cursor.getColumnIndexOrThrow("ordering");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUserList = _cursor.getColumnIndexOrThrow("userList");
      final List<OriginInfo> _result = new ArrayList<OriginInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OriginInfo _item;
        _item = new OriginInfo();
        final int _tmpPuoid;
        _tmpPuoid = _cursor.getInt(_cursorIndexOfPuoid);
        _item.setPuoid(_tmpPuoid);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item.setNickname(_tmpNickname);
        final int _tmpUcode;
        _tmpUcode = _cursor.getInt(_cursorIndexOfUcode);
        _item.setUcode(_tmpUcode);
        final String _tmpIconurl;
        _tmpIconurl = _cursor.getString(_cursorIndexOfIconurl);
        _item.setIconurl(_tmpIconurl);
        final String _tmpOpenid;
        _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
        _item.setOpenid(_tmpOpenid);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final int _tmpUoid;
        _tmpUoid = _cursor.getInt(_cursorIndexOfUoid);
        _item.setUoid(_tmpUoid);
        final int _tmpFuoid;
        _tmpFuoid = _cursor.getInt(_cursorIndexOfFuoid);
        _item.setFuoid(_tmpFuoid);
        final String _tmpZname;
        _tmpZname = _cursor.getString(_cursorIndexOfZname);
        _item.setZname(_tmpZname);
        final int _tmpOrdering;
        _tmpOrdering = _cursor.getInt(_cursorIndexOfOrdering);
        _item.setOrdering(_tmpOrdering);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final List<OriginInfo> _tmpUserList;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUserList);
        _tmpUserList = TypeConverterUser.originRevertList(_tmp);
        _item.setUserList(_tmpUserList);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled query are released before returning, because this result is
      // not observed afterwards.
      _statement.release();
    }
  }

  /**
   * Emits the matching rows when subscribed and emits them again after each change reported for
   * the OriginInfo table.
   */
  @Override
  public Flowable<List<OriginInfo>> getOrigin(String text) {
    // LIKE uses text exactly as given, so callers supply their own wildcards. "%ab%" matches any
    // zname containing ab, while "ab" alone matches only a zname equal to ab, ignoring ASCII case.
    final String _sql = "select * from OriginInfo where zname like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null text the condition becomes zname LIKE NULL, which is NULL for every row, so the
    // Flowable emits empty lists.
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    // RxRoom reruns this Callable each time the invalidation tracker reports the OriginInfo table
    // as changed, and passes the result downstream.
    return RxRoom.createFlowable(__db, new String[]{"OriginInfo"}, new Callable<List<OriginInfo>>() {
      @Override
      public List<OriginInfo> call() throws Exception {
        // Each run opens a new cursor on the same bound statement and closes it in finally; the
        // statement itself stays bound.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPuoid = _cursor.getColumnIndexOrThrow("puoid");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfUcode = _cursor.getColumnIndexOrThrow("ucode");
          final int _cursorIndexOfIconurl = _cursor.getColumnIndexOrThrow("iconurl");
          final int _cursorIndexOfOpenid = _cursor.getColumnIndexOrThrow("openid");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfUoid = _cursor.getColumnIndexOrThrow("uoid");
          final int _cursorIndexOfFuoid = _cursor.getColumnIndexOrThrow("fuoid");
          final int _cursorIndexOfZname = _cursor.getColumnIndexOrThrow("zname");
          final int _cursorIndexOfOrdering = _cursor.getColumnIndexOrThrow("ordering");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfUserList = _cursor.getColumnIndexOrThrow("userList");
          final List<OriginInfo> _result = new ArrayList<OriginInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OriginInfo _item;
            _item = new OriginInfo();
            final int _tmpPuoid;
            _tmpPuoid = _cursor.getInt(_cursorIndexOfPuoid);
            _item.setPuoid(_tmpPuoid);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _item.setNickname(_tmpNickname);
            final int _tmpUcode;
            _tmpUcode = _cursor.getInt(_cursorIndexOfUcode);
            _item.setUcode(_tmpUcode);
            final String _tmpIconurl;
            _tmpIconurl = _cursor.getString(_cursorIndexOfIconurl);
            _item.setIconurl(_tmpIconurl);
            final String _tmpOpenid;
            _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
            _item.setOpenid(_tmpOpenid);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final int _tmpUoid;
            _tmpUoid = _cursor.getInt(_cursorIndexOfUoid);
            _item.setUoid(_tmpUoid);
            final int _tmpFuoid;
            _tmpFuoid = _cursor.getInt(_cursorIndexOfFuoid);
            _item.setFuoid(_tmpFuoid);
            final String _tmpZname;
            _tmpZname = _cursor.getString(_cursorIndexOfZname);
            _item.setZname(_tmpZname);
            final int _tmpOrdering;
            _tmpOrdering = _cursor.getInt(_cursorIndexOfOrdering);
            _item.setOrdering(_tmpOrdering);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final List<OriginInfo> _tmpUserList;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfUserList);
            _tmpUserList = TypeConverterUser.originRevertList(_tmp);
            _item.setUserList(_tmpUserList);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As with the LiveData reads, the query object is released only when this Callable is
      // finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a LiveData of every OriginUserInfo row with the given sid, refreshed when that table
   * is invalidated. Unlike getOrigin(int), there is no fuoid or puoid condition.
   */
  @Override
  public LiveData<List<OriginUserInfo>> getOriginUser(int sid) {
    final String _sql = "select * from OriginUserInfo where sid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    return new ComputableLiveData<List<OriginUserInfo>>() {
      private Observer _observer;

      @Override
      protected List<OriginUserInfo> compute() {
        // The observer is registered on the first compute only, and then kept by this field for
        // the life of the LiveData.
        if (_observer == null) {
          _observer = new Observer("OriginUserInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPuoid = _cursor.getColumnIndexOrThrow("puoid");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfUcode = _cursor.getColumnIndexOrThrow("ucode");
          final int _cursorIndexOfIconurl = _cursor.getColumnIndexOrThrow("iconurl");
          final int _cursorIndexOfOpenid = _cursor.getColumnIndexOrThrow("openid");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final List<OriginUserInfo> _result = new ArrayList<OriginUserInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OriginUserInfo _item;
            _item = new OriginUserInfo();
            final int _tmpPuoid;
            _tmpPuoid = _cursor.getInt(_cursorIndexOfPuoid);
            _item.setPuoid(_tmpPuoid);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _item.setNickname(_tmpNickname);
            // ucode is read as a String, matching the String binding used by the OriginUserInfo
            // insert adapter.
            final String _tmpUcode;
            _tmpUcode = _cursor.getString(_cursorIndexOfUcode);
            _item.setUcode(_tmpUcode);
            final String _tmpIconurl;
            _tmpIconurl = _cursor.getString(_cursorIndexOfIconurl);
            _item.setIconurl(_tmpIconurl);
            final String _tmpOpenid;
            _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
            _item.setOpenid(_tmpOpenid);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Searches OriginUserInfo by nickname with a caller-built LIKE pattern. It runs once on the
   * calling thread and does not filter by sid. A null text matches no rows.
   */
  @Override
  public List<OriginUserInfo> getOriginUser(String text) {
    final String _sql = "select * from OriginUserInfo where nickname like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPuoid = _cursor.getColumnIndexOrThrow("puoid");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfUcode = _cursor.getColumnIndexOrThrow("ucode");
      final int _cursorIndexOfIconurl = _cursor.getColumnIndexOrThrow("iconurl");
      final int _cursorIndexOfOpenid = _cursor.getColumnIndexOrThrow("openid");
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      // The cursor-to-object mapping here is the same as in getOriginUser(int); both must change
      // together if the entity changes.
      final List<OriginUserInfo> _result = new ArrayList<OriginUserInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OriginUserInfo _item;
        _item = new OriginUserInfo();
        final int _tmpPuoid;
        _tmpPuoid = _cursor.getInt(_cursorIndexOfPuoid);
        _item.setPuoid(_tmpPuoid);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item.setNickname(_tmpNickname);
        final String _tmpUcode;
        _tmpUcode = _cursor.getString(_cursorIndexOfUcode);
        _item.setUcode(_tmpUcode);
        final String _tmpIconurl;
        _tmpIconurl = _cursor.getString(_cursorIndexOfIconurl);
        _item.setIconurl(_tmpIconurl);
        final String _tmpOpenid;
        _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
        _item.setOpenid(_tmpOpenid);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing the pooled query here lets it be reused by later acquire calls.
      _statement.release();
    }
  }

  /**
   * Returns a LiveData holding all rows of UserInfo, recomputed after inserts, deletes or clears
   * that touch the table.
   */
  @Override
  public LiveData<List<UserInfo>> getFriends() {
    final String _sql = "select * from UserInfo";
    // Zero bind arguments, because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<UserInfo>>() {
      private Observer _observer;

      @Override
      protected List<UserInfo> compute() {
        if (_observer == null) {
          _observer = new Observer("UserInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // Registered only for the UserInfo table, so changes to other tables do not trigger a
          // recompute.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfOpenid = _cursor.getColumnIndexOrThrow("openid");
          final int _cursorIndexOfUcode = _cursor.getColumnIndexOrThrow("ucode");
          final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
          final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfFriend = _cursor.getColumnIndexOrThrow("friend");
          final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
          final int _cursorIndexOfAuthStatus = _cursor.getColumnIndexOrThrow("authStatus");
          final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserInfo _item;
            _item = new UserInfo();
            final String _tmpOpenid;
            _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
            _item.setOpenid(_tmpOpenid);
            final int _tmpUcode;
            _tmpUcode = _cursor.getInt(_cursorIndexOfUcode);
            _item.setUcode(_tmpUcode);
            final String _tmpIconUrl;
            _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            _item.setIconUrl(_tmpIconUrl);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _item.setNickname(_tmpNickname);
            final String _tmpSignature;
            _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
            _item.setSignature(_tmpSignature);
            final int _tmpSex;
            _tmpSex = _cursor.getInt(_cursorIndexOfSex);
            _item.setSex(_tmpSex);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            _item.setPhone(_tmpPhone);
            final int _tmpFriend;
            _tmpFriend = _cursor.getInt(_cursorIndexOfFriend);
            _item.setFriend(_tmpFriend);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            _item.setAge(_tmpAge);
            final int _tmpAuthStatus;
            _tmpAuthStatus = _cursor.getInt(_cursorIndexOfAuthStatus);
            _item.setAuthStatus(_tmpAuthStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs one search over four columns with the same pattern and returns a snapshot list. A row is
   * returned if any one of the four columns matches.
   */
  @Override
  public List<UserInfo> getFriends(String text) {
    // For text "%13%", a row matches if its ucode, phone, nickname or signature contains 13. A row
    // whose only hit is in its phone still matches.
    final String _sql = "select * from UserInfo where ucode like ? or phone like ? or nickname like ? or signature like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // The same text is bound at positions 1 to 4, once per placeholder, since SQLite treats each ?
    // separately.
    int _argIndex = 1;
    // A null text binds NULL at every position, and each LIKE then evaluates to NULL, so the
    // result is an empty list.
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    _argIndex = 2;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    _argIndex = 3;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    _argIndex = 4;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    // Runs on the calling thread.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfOpenid = _cursor.getColumnIndexOrThrow("openid");
      final int _cursorIndexOfUcode = _cursor.getColumnIndexOrThrow("ucode");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfFriend = _cursor.getColumnIndexOrThrow("friend");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfAuthStatus = _cursor.getColumnIndexOrThrow("authStatus");
      final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserInfo _item;
        _item = new UserInfo();
        final String _tmpOpenid;
        _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
        _item.setOpenid(_tmpOpenid);
        final int _tmpUcode;
        _tmpUcode = _cursor.getInt(_cursorIndexOfUcode);
        _item.setUcode(_tmpUcode);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item.setNickname(_tmpNickname);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        _item.setSignature(_tmpSignature);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _item.setSex(_tmpSex);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final int _tmpFriend;
        _tmpFriend = _cursor.getInt(_cursorIndexOfFriend);
        _item.setFriend(_tmpFriend);
        final int _tmpAge;
        _tmpAge = _cursor.getInt(_cursorIndexOfAge);
        _item.setAge(_tmpAge);
        final int _tmpAuthStatus;
        _tmpAuthStatus = _cursor.getInt(_cursorIndexOfAuthStatus);
        _item.setAuthStatus(_tmpAuthStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the query are released here, unlike the observed reads.
      _statement.release();
    }
  }

  /**
   * The same unfiltered UserInfo read as getFriends, delivered as an RxJava Flowable instead of
   * LiveData.
   */
  @Override
  public Flowable<List<UserInfo>> getFriendList() {
    final String _sql = "select * from UserInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the UserInfo table is listed, so only changes to that table cause a new emission.
    return RxRoom.createFlowable(__db, new String[]{"UserInfo"}, new Callable<List<UserInfo>>() {
      @Override
      public List<UserInfo> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfOpenid = _cursor.getColumnIndexOrThrow("openid");
          final int _cursorIndexOfUcode = _cursor.getColumnIndexOrThrow("ucode");
          final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
          final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfFriend = _cursor.getColumnIndexOrThrow("friend");
          final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
          final int _cursorIndexOfAuthStatus = _cursor.getColumnIndexOrThrow("authStatus");
          final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserInfo _item;
            _item = new UserInfo();
            final String _tmpOpenid;
            _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
            _item.setOpenid(_tmpOpenid);
            final int _tmpUcode;
            _tmpUcode = _cursor.getInt(_cursorIndexOfUcode);
            _item.setUcode(_tmpUcode);
            final String _tmpIconUrl;
            _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            _item.setIconUrl(_tmpIconUrl);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _item.setNickname(_tmpNickname);
            final String _tmpSignature;
            _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
            _item.setSignature(_tmpSignature);
            final int _tmpSex;
            _tmpSex = _cursor.getInt(_cursorIndexOfSex);
            _item.setSex(_tmpSex);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            _item.setPhone(_tmpPhone);
            final int _tmpFriend;
            _tmpFriend = _cursor.getInt(_cursorIndexOfFriend);
            _item.setFriend(_tmpFriend);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            _item.setAge(_tmpAge);
            final int _tmpAuthStatus;
            _tmpAuthStatus = _cursor.getInt(_cursorIndexOfAuthStatus);
            _item.setAuthStatus(_tmpAuthStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query stays bound for every emission and is returned only when this Callable is
      // finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a LiveData of all GroupInfo rows, refreshed after changes to that table such as
   * insertGroups or deleteGroups.
   */
  @Override
  public LiveData<List<GroupInfo>> getGroups() {
    final String _sql = "select * from GroupInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<GroupInfo>>() {
      private Observer _observer;

      @Override
      protected List<GroupInfo> compute() {
        if (_observer == null) {
          _observer = new Observer("GroupInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // As in the other LiveData reads, the weakly held observer is kept alive by the
          // _observer field.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfGroupIcon = _cursor.getColumnIndexOrThrow("groupIcon");
          final int _cursorIndexOfGroupDescription = _cursor.getColumnIndexOrThrow("groupDescription");
          final int _cursorIndexOfGroupCode = _cursor.getColumnIndexOrThrow("groupCode");
          final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
          final int _cursorIndexOfUserNumber = _cursor.getColumnIndexOrThrow("userNumber");
          final int _cursorIndexOfGroupPlusType = _cursor.getColumnIndexOrThrow("groupPlusType");
          final int _cursorIndexOfGroupInviteType = _cursor.getColumnIndexOrThrow("groupInviteType");
          final int _cursorIndexOfGroupAutoType = _cursor.getColumnIndexOrThrow("groupAutoType");
          final int _cursorIndexOfCTime = _cursor.getColumnIndexOrThrow("cTime");
          final int _cursorIndexOfCreateOpenId = _cursor.getColumnIndexOrThrow("createOpenId");
          final int _cursorIndexOfInGroup = _cursor.getColumnIndexOrThrow("inGroup");
          final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
          final int _cursorIndexOfMessageModel = _cursor.getColumnIndexOrThrow("messageModel");
          // The cursor columns are looked up by name, so a renamed column fails at
          // getColumnIndexOrThrow, before any row is mapped.
          final List<GroupInfo> _result = new ArrayList<GroupInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupInfo _item;
            _item = new GroupInfo();
            final String _tmpGroupIcon;
            _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon);
            _item.setGroupIcon(_tmpGroupIcon);
            final String _tmpGroupDescription;
            _tmpGroupDescription = _cursor.getString(_cursorIndexOfGroupDescription);
            _item.setGroupDescription(_tmpGroupDescription);
            final int _tmpGroupCode;
            _tmpGroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
            _item.setGroupCode(_tmpGroupCode);
            final String _tmpGroupName;
            _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
            _item.setGroupName(_tmpGroupName);
            final int _tmpUserNumber;
            _tmpUserNumber = _cursor.getInt(_cursorIndexOfUserNumber);
            _item.setUserNumber(_tmpUserNumber);
            final int _tmpGroupPlusType;
            _tmpGroupPlusType = _cursor.getInt(_cursorIndexOfGroupPlusType);
            _item.setGroupPlusType(_tmpGroupPlusType);
            final int _tmpGroupInviteType;
            _tmpGroupInviteType = _cursor.getInt(_cursorIndexOfGroupInviteType);
            _item.setGroupInviteType(_tmpGroupInviteType);
            final int _tmpGroupAutoType;
            _tmpGroupAutoType = _cursor.getInt(_cursorIndexOfGroupAutoType);
            _item.setGroupAutoType(_tmpGroupAutoType);
            final String _tmpCTime;
            _tmpCTime = _cursor.getString(_cursorIndexOfCTime);
            _item.setCTime(_tmpCTime);
            final String _tmpCreateOpenId;
            _tmpCreateOpenId = _cursor.getString(_cursorIndexOfCreateOpenId);
            _item.setCreateOpenId(_tmpCreateOpenId);
            final int _tmpInGroup;
            _tmpInGroup = _cursor.getInt(_cursorIndexOfInGroup);
            _item.setInGroup(_tmpInGroup);
            final int _tmpTop;
            _tmpTop = _cursor.getInt(_cursorIndexOfTop);
            _item.setTop(_tmpTop);
            final int _tmpMessageModel;
            _tmpMessageModel = _cursor.getInt(_cursorIndexOfMessageModel);
            _item.setMessageModel(_tmpMessageModel);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Searches groups by code, name or description with one caller-built LIKE pattern and returns a
   * snapshot list.
   */
  @Override
  public List<GroupInfo> getGroups(String text) {
    // groupCode is an integer column, but LIKE compares its text form. For example, "12%" matches
    // groupCode 1234, and "%chat%" matches a group whose name or description contains chat.
    final String _sql = "select * from GroupInfo where groupCode like ? or groupName like ? or groupDescription like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // The same text fills all three placeholders. A null text makes each LIKE NULL, so no group is
    // returned.
    int _argIndex = 1;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    _argIndex = 2;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    _argIndex = 3;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGroupIcon = _cursor.getColumnIndexOrThrow("groupIcon");
      final int _cursorIndexOfGroupDescription = _cursor.getColumnIndexOrThrow("groupDescription");
      final int _cursorIndexOfGroupCode = _cursor.getColumnIndexOrThrow("groupCode");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
      final int _cursorIndexOfUserNumber = _cursor.getColumnIndexOrThrow("userNumber");
      final int _cursorIndexOfGroupPlusType = _cursor.getColumnIndexOrThrow("groupPlusType");
      final int _cursorIndexOfGroupInviteType = _cursor.getColumnIndexOrThrow("groupInviteType");
      final int _cursorIndexOfGroupAutoType = _cursor.getColumnIndexOrThrow("groupAutoType");
      final int _cursorIndexOfCTime = _cursor.getColumnIndexOrThrow("cTime");
      final int _cursorIndexOfCreateOpenId = _cursor.getColumnIndexOrThrow("createOpenId");
      final int _cursorIndexOfInGroup = _cursor.getColumnIndexOrThrow("inGroup");
      final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
      final int _cursorIndexOfMessageModel = _cursor.getColumnIndexOrThrow("messageModel");
      final List<GroupInfo> _result = new ArrayList<GroupInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupInfo _item;
        _item = new GroupInfo();
        final String _tmpGroupIcon;
        _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon);
        _item.setGroupIcon(_tmpGroupIcon);
        final String _tmpGroupDescription;
        _tmpGroupDescription = _cursor.getString(_cursorIndexOfGroupDescription);
        _item.setGroupDescription(_tmpGroupDescription);
        final int _tmpGroupCode;
        _tmpGroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _item.setGroupCode(_tmpGroupCode);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final int _tmpUserNumber;
        _tmpUserNumber = _cursor.getInt(_cursorIndexOfUserNumber);
        _item.setUserNumber(_tmpUserNumber);
        final int _tmpGroupPlusType;
        _tmpGroupPlusType = _cursor.getInt(_cursorIndexOfGroupPlusType);
        _item.setGroupPlusType(_tmpGroupPlusType);
        final int _tmpGroupInviteType;
        _tmpGroupInviteType = _cursor.getInt(_cursorIndexOfGroupInviteType);
        _item.setGroupInviteType(_tmpGroupInviteType);
        final int _tmpGroupAutoType;
        _tmpGroupAutoType = _cursor.getInt(_cursorIndexOfGroupAutoType);
        _item.setGroupAutoType(_tmpGroupAutoType);
        final String _tmpCTime;
        _tmpCTime = _cursor.getString(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final String _tmpCreateOpenId;
        _tmpCreateOpenId = _cursor.getString(_cursorIndexOfCreateOpenId);
        _item.setCreateOpenId(_tmpCreateOpenId);
        final int _tmpInGroup;
        _tmpInGroup = _cursor.getInt(_cursorIndexOfInGroup);
        _item.setInGroup(_tmpInGroup);
        final int _tmpTop;
        _tmpTop = _cursor.getInt(_cursorIndexOfTop);
        _item.setTop(_tmpTop);
        final int _tmpMessageModel;
        _tmpMessageModel = _cursor.getInt(_cursorIndexOfMessageModel);
        _item.setMessageModel(_tmpMessageModel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released after the cursor is closed, in finally, so it is returned
      // even if mapping a row throws.
      _statement.release();
    }
  }
}
