/*
 * Stores and reads two local tables through Room: chat entries in ChatInfo and friend or group
 * requests in ApplyInfo. Writes use insert, update and delete statements set up once in the
 * constructor. Each write runs in its own transaction, so a failure rolls back the whole call. The
 * two read methods return LiveData that re-runs its query whenever Room's invalidation tracker
 * reports a change to the watched table, so writes made here reach observers. The not-in deletes
 * let a caller remove rows whose ids are absent from a fresh id list.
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
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import cn.alvidor.qingcanyin.entity.ChatInfo;
import cn.alvidor.qingcanyin.entity.LocalInfo;
import cn.alvidor.qingcanyin.entity.NewFriendsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ChatDao_Impl implements ChatDao {
  /**
   * Database that owns the connection, the transactions and the invalidation tracker used by every
   * method here.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfChatInfo;

  private final EntityInsertionAdapter __insertionAdapterOfNewFriendsInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNewFriendsInfo;

  /**
   * Compiled once and shared; each use must acquire it and hand it back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteApplyWithId;

  public ChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the eleven ChatInfo columns in the order the INSERT text lists them, so placeholder
    // positions and bind indexes must change together. OR REPLACE means a row that clashes on a
    // unique key is removed and the new one written, so inserting a known chat again overwrites
    // it.
    this.__insertionAdapterOfChatInfo = new EntityInsertionAdapter<ChatInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ChatInfo`(`lmid`,`type`,`content`,`friendOpenId`,`dot`,`istop`,`groupCode`,`serviceCode`,`time`,`numbers`,`local`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatInfo value) {
        stmt.bindLong(1, value.getLmid());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getFriendOpenId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFriendOpenId());
        }
        stmt.bindLong(5, value.getDot());
        stmt.bindLong(6, value.getIstop());
        stmt.bindLong(7, value.getGroupCode());
        stmt.bindLong(8, value.getServiceCode());
        if (value.getTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTime());
        }
        stmt.bindLong(10, value.getNumbers());
        final String _tmp;
        // The local object is stored as JSON text. Gson turns a null local into the text null
        // rather than SQL NULL, so the else branch stores it, and localRevertEntity reads that
        // text back as null.
        _tmp = TypeConverterUser.localConvertString(value.getLocal());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
      }
    };
    // Same insert-or-replace pattern for ApplyInfo, with eight bound columns.
    this.__insertionAdapterOfNewFriendsInfo = new EntityInsertionAdapter<NewFriendsInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ApplyInfo`(`id`,`type`,`applyGroupCode`,`remarks`,`status`,`cTime`,`openid`,`applyOpenid`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewFriendsInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getApplyGroupCode());
        if (value.getRemarks() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRemarks());
        }
        stmt.bindLong(5, value.getStatus());
        if (value.getCTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCTime());
        }
        if (value.getOpenid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOpenid());
        }
        if (value.getApplyOpenid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getApplyOpenid());
        }
      }
    };
    // Writes every column of the row whose id matches. Position 9 binds the same id again for the
    // WHERE clause, so the id itself cannot be changed through this adapter. OR ABORT makes a
    // constraint clash throw instead of replacing a row.
    this.__updateAdapterOfNewFriendsInfo = new EntityDeletionOrUpdateAdapter<NewFriendsInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ApplyInfo` SET `id` = ?,`type` = ?,`applyGroupCode` = ?,`remarks` = ?,`status` = ?,`cTime` = ?,`openid` = ?,`applyOpenid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewFriendsInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getApplyGroupCode());
        if (value.getRemarks() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRemarks());
        }
        stmt.bindLong(5, value.getStatus());
        if (value.getCTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCTime());
        }
        if (value.getOpenid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOpenid());
        }
        if (value.getApplyOpenid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getApplyOpenid());
        }
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteApplyWithId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound to the id given to deleteApplyWithId.
        final String _query = "delete from ApplyInfo where id = ?";
        return _query;
      }
    };
  }

  @Override
  public Long[] insertChat(List<ChatInfo> chatInfo) {
    // The transaction wraps the whole batch. If any row fails, setTransactionSuccessful is skipped
    // and endTransaction rolls back every row of this call. The result holds one row id per list
    // element, in list order.
    __db.beginTransaction();
    try {
      Long[] _result = __insertionAdapterOfChatInfo.insertAndReturnIdsArrayBox(chatInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long[] insertApply(List<NewFriendsInfo> list) {
    // Same all-or-nothing batch as insertChat, for ApplyInfo rows.
    __db.beginTransaction();
    try {
      Long[] _result = __insertionAdapterOfNewFriendsInfo.insertAndReturnIdsArrayBox(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateApply(NewFriendsInfo newFriendsInfo) {
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the update. A NewFriendsInfo whose id matches no row
      // changes nothing and raises no error.
      __updateAdapterOfNewFriendsInfo.handle(newFriendsInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteApplyWithId(int id) {
    // The shared statement is acquired before the transaction and released in finally, so it goes
    // back for reuse even when the delete throws. An id that is not present affects zero rows.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteApplyWithId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteApplyWithId.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ChatInfo>> getChat() {
    // There is no ORDER BY, so list order is whatever SQLite returns; callers that need an order
    // must sort.
    final String _sql = "select * from ChatInfo";
    // The query object lives as long as the LiveData wrapper and is released only in finalize,
    // because compute can run again after every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ChatInfo>>() {
      private Observer _observer;

      @Override
      protected List<ChatInfo> compute() {
        // The observer is registered on the first compute and only once. The tracker holds it
        // weakly, so this field keeps it alive while the wrapper exists. invalidate() then
        // schedules a fresh compute after any write to ChatInfo.
        if (_observer == null) {
          _observer = new Observer("ChatInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query; getColumnIndexOrThrow throws if
          // the table lacks one of these columns.
          final int _cursorIndexOfLmid = _cursor.getColumnIndexOrThrow("lmid");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfFriendOpenId = _cursor.getColumnIndexOrThrow("friendOpenId");
          final int _cursorIndexOfDot = _cursor.getColumnIndexOrThrow("dot");
          final int _cursorIndexOfIstop = _cursor.getColumnIndexOrThrow("istop");
          final int _cursorIndexOfGroupCode = _cursor.getColumnIndexOrThrow("groupCode");
          final int _cursorIndexOfServiceCode = _cursor.getColumnIndexOrThrow("serviceCode");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfNumbers = _cursor.getColumnIndexOrThrow("numbers");
          final int _cursorIndexOfLocal = _cursor.getColumnIndexOrThrow("local");
          // Sized from the row count so the list does not regrow. An empty table yields an empty
          // list, not null.
          final List<ChatInfo> _result = new ArrayList<ChatInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChatInfo _item;
            _item = new ChatInfo();
            final int _tmpLmid;
            _tmpLmid = _cursor.getInt(_cursorIndexOfLmid);
            _item.setLmid(_tmpLmid);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpFriendOpenId;
            _tmpFriendOpenId = _cursor.getString(_cursorIndexOfFriendOpenId);
            _item.setFriendOpenId(_tmpFriendOpenId);
            final int _tmpDot;
            _tmpDot = _cursor.getInt(_cursorIndexOfDot);
            _item.setDot(_tmpDot);
            final int _tmpIstop;
            _tmpIstop = _cursor.getInt(_cursorIndexOfIstop);
            _item.setIstop(_tmpIstop);
            final int _tmpGroupCode;
            _tmpGroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
            _item.setGroupCode(_tmpGroupCode);
            final int _tmpServiceCode;
            _tmpServiceCode = _cursor.getInt(_cursorIndexOfServiceCode);
            _item.setServiceCode(_tmpServiceCode);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final int _tmpNumbers;
            _tmpNumbers = _cursor.getInt(_cursorIndexOfNumbers);
            _item.setNumbers(_tmpNumbers);
            final LocalInfo _tmpLocal;
            final String _tmp;
            // The stored JSON text is turned back into a LocalInfo; a NULL column or the text null
            // gives a null local.
            _tmp = _cursor.getString(_cursorIndexOfLocal);
            _tmpLocal = TypeConverterUser.localRevertEntity(_tmp);
            _item.setLocal(_tmpLocal);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if a getter or the converter throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<NewFriendsInfo>> getApply() {
    // Same self-refreshing LiveData pattern as getChat, watching ApplyInfo instead.
    final String _sql = "select * from ApplyInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<NewFriendsInfo>>() {
      private Observer _observer;

      @Override
      protected List<NewFriendsInfo> compute() {
        if (_observer == null) {
          _observer = new Observer("ApplyInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfApplyGroupCode = _cursor.getColumnIndexOrThrow("applyGroupCode");
          final int _cursorIndexOfRemarks = _cursor.getColumnIndexOrThrow("remarks");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfCTime = _cursor.getColumnIndexOrThrow("cTime");
          final int _cursorIndexOfOpenid = _cursor.getColumnIndexOrThrow("openid");
          final int _cursorIndexOfApplyOpenid = _cursor.getColumnIndexOrThrow("applyOpenid");
          final List<NewFriendsInfo> _result = new ArrayList<NewFriendsInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NewFriendsInfo _item;
            _item = new NewFriendsInfo();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final int _tmpApplyGroupCode;
            _tmpApplyGroupCode = _cursor.getInt(_cursorIndexOfApplyGroupCode);
            _item.setApplyGroupCode(_tmpApplyGroupCode);
            final String _tmpRemarks;
            _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
            _item.setRemarks(_tmpRemarks);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final String _tmpCTime;
            _tmpCTime = _cursor.getString(_cursorIndexOfCTime);
            _item.setCTime(_tmpCTime);
            final String _tmpOpenid;
            _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
            _item.setOpenid(_tmpOpenid);
            final String _tmpApplyOpenid;
            _tmpApplyOpenid = _cursor.getString(_cursorIndexOfApplyOpenid);
            _item.setApplyOpenid(_tmpApplyOpenid);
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

  @Override
  public void deleteChatNotIn(List<Integer> lmid) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is rebuilt on each call because the number of placeholders follows the list size.
    // For lmid [3, 7] it becomes delete from ChatInfo where lmid not in (?,?), with 3 bound at
    // position 1 and 7 at position 2, which removes every row whose lmid is neither. An empty list
    // gives not in (), which SQLite treats as true for every row, so the whole table is cleared.
    _stringBuilder.append("delete from ChatInfo where lmid not in (");
    final int _inputSize = lmid.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Positions start at 1 and advance once per element. A null element binds SQL NULL, and under
    // SQL's NOT IN rules a NULL in the list means the test is never true, so no row is deleted.
    for (Integer _item : lmid) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution sits inside the transaction. Binding happens before it, so a bind failure
    // leaves the table untouched.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteApplyNotIn(List<Integer> list) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Same pruning for ApplyInfo, keyed on id. The empty-list and null-element cases behave as in
    // deleteChatNotIn.
    _stringBuilder.append("delete from ApplyInfo where id not in (");
    final int _inputSize = list.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : list) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
