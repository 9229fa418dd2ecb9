/*
 * Caches business records, their stores, daily entries, two levels of menu items and a list of
 * recently used menu entries in a Room SQLite database, and reads them back as entity objects. The
 * constructor builds one reusable statement object per write, and every write method runs its
 * statement inside its own transaction so a failure rolls back the whole call. Reads map cursor
 * rows back into entities column by column. They come as plain synchronous calls, as LiveData
 * recomputed through an invalidation observer, or as RxJava Flowables re-queried by RxRoom, and
 * the last two react to any write to the table they read. List-valued fields pass through
 * TypeConverterUser on the way in and out, so its convert and revert methods must round-trip each
 * other.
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

import cn.alvidor.qingcanyin.entity.BusinessInfo;
import cn.alvidor.qingcanyin.entity.BusinessMenuCommon;
import cn.alvidor.qingcanyin.entity.BusinessStoreInfo;
import cn.alvidor.qingcanyin.entity.DailyInfo;
import cn.alvidor.qingcanyin.entity.FunctionMenuInfo;
import cn.alvidor.qingcanyin.entity.MenuChildSecond;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The adapter fields below use raw types, which makes the typed calls on them unchecked; this
 * annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class BusinessDao_Impl implements BusinessDao {
  /**
   * Every adapter, shared statement and query in this class is bound to this database. The write
   * methods open and close their transactions on it, and the LiveData queries take their
   * invalidation tracker from it.
   */
  private final RoomDatabase db;

  /**
   * Each insertion adapter pairs one INSERT OR REPLACE statement with a bind routine. It is
   * created once in the constructor and reused by every call of the matching insert method.
   */
  private final EntityInsertionAdapter insertionAdapterOfBusinessInfo;

  private final EntityInsertionAdapter insertionAdapterOfBusinessStoreInfo;

  private final EntityInsertionAdapter insertionAdapterOfDailyInfo;

  private final EntityInsertionAdapter insertionAdapterOfFunctionMenuInfo;

  private final EntityInsertionAdapter insertionAdapterOfMenuChildSecond;

  private final EntityInsertionAdapter insertionAdapterOfBusinessMenuCommon;

  /**
   * Used only by deleteCommon. It reads just storeid, sid and id from the passed object and
   * ignores its other fields.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapterOfBusinessMenuCommon;

  /**
   * Both update adapters find the target row through key columns that they also rewrite; their
   * bind routines show how the two sets of placeholders relate.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapterOfFunctionMenuInfo;

  private final EntityDeletionOrUpdateAdapter updateAdapterOfBusinessMenuCommon;

  /**
   * Each shared statement holds one fixed DELETE. It is compiled on demand and handed out through
   * acquire and release, so a call that releases it lets the next call reuse the same compiled
   * statement.
   */
  private final SharedSQLiteStatement preparedStmtOfDeleteBusiness;

  private final SharedSQLiteStatement preparedStmtOfDeleteStore;

  /**
   * This is the parameterised variant of the store delete, used by the deleteStore overload that
   * takes a sid.
   */
  private final SharedSQLiteStatement preparedStmtOfDeleteStoreBySid;

  private final SharedSQLiteStatement preparedStmtOfDeleteDaily;

  private final SharedSQLiteStatement preparedStmtOfDeleteMenuFirst;

  private final SharedSQLiteStatement preparedStmtOfDeleteMenu;

  /**
   * Nothing is executed against the database here. Each object only supplies its SQL text and a
   * bind routine, and those are used later when the DAO methods run.
   */
  public BusinessDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfBusinessInfo = new EntityInsertionAdapter<BusinessInfo>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that collides with an existing row on a primary or unique key
        // replaces that row. Inserting the same record again therefore overwrites it instead of
        // throwing.
        return "INSERT OR REPLACE INTO `BusinessInfo`(`bname`,`sid`,`logo`,`status`,`isadmin`,`isdefault`,`role`,`link`,`isjoin`,`newmsgnum`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessInfo value) {
        // A missing string is written as SQL NULL through bindNull, because the framework's
        // bindString rejects a null value.
        if (value.getBname() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBname());
        }
        // sid comes from a primitive getter, so it can never be null and is bound directly with no
        // null branch.
        stmt.bindLong(2, value.getSid());
        if (value.getLogo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLogo());
        }
        stmt.bindLong(4, value.getStatus());
        if (value.getIsadmin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIsadmin());
        }
        stmt.bindLong(6, value.getIsdefault());
        final String _tmp;
        // TypeConverterUser flattens the role list into a single string stored in column 7. If the
        // converter returns null, the column holds NULL. Reading goes back through
        // businessRevertList, so a format change must be made in both directions at once.
        _tmp = TypeConverterUser.businessConvertString(value.getRole());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getLink() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLink());
        }
        if (value.getIsjoin() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIsjoin());
        }
        // newmsgnum is a primitive and is stored as an integer. A NULL read back later comes out
        // as 0 through getInt.
        stmt.bindLong(10, value.getNewmsgnum());
      }
    };
    this.insertionAdapterOfBusinessStoreInfo = new EntityInsertionAdapter<BusinessStoreInfo>(__db) {
      @Override
      public String createQuery() {
        // Seven columns and seven placeholders, in the same order that bind fills them below.
        return "INSERT OR REPLACE INTO `BusinessStoreInfo`(`storeid`,`name`,`pinyin`,`picture`,`isopen`,`link`,`sid`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessStoreInfo value) {
        // storeid and sid are primitives and are always bound as numbers. The string fields
        // between them each get a null check.
        stmt.bindLong(1, value.getStoreid());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPinyin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPinyin());
        }
        if (value.getPicture() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPicture());
        }
        stmt.bindLong(5, value.getIsopen());
        if (value.getLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLink());
        }
        stmt.bindLong(7, value.getSid());
      }
    };
    this.insertionAdapterOfDailyInfo = new EntityInsertionAdapter<DailyInfo>(__db) {
      @Override
      public String createQuery() {
        // This is the only entity in the class with a boxed id, so its first placeholder can
        // receive NULL.
        return "INSERT OR REPLACE INTO `DailyInfo`(`id`,`title`,`subtitle`,`icon`,`link`,`sid`,`storeId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DailyInfo value) {
        // A null Integer id is written as NULL rather than 0. The reading side keeps the same
        // distinction through an isNull check.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getSubtitle());
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        if (value.getLink() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLink());
        }
        // sid and storeId are bound as plain integers. deleteDaily and getDaily later select on
        // exactly this pair.
        stmt.bindLong(6, value.getSid());
        stmt.bindLong(7, value.getStoreId());
      }
    };
    this.insertionAdapterOfFunctionMenuInfo = new EntityInsertionAdapter<FunctionMenuInfo>(__db) {
      @Override
      public String createQuery() {
        // children holds a whole serialized list inside one column. isExpand stores a boolean as
        // an integer.
        return "INSERT OR REPLACE INTO `FunctionMenuInfo`(`agoid`,`cname`,`icon`,`status`,`children`,`sid`,`storeId`,`isExpand`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunctionMenuInfo value) {
        stmt.bindLong(1, value.getAgoid());
        if (value.getCname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCname());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
        stmt.bindLong(4, value.getStatus());
        final String _tmp;
        // The whole child list is serialized into column 5 by menuConvertString. A change to one
        // child inside the list is saved only by writing this parent row again, through insert or
        // update.
        _tmp = TypeConverterUser.menuConvertString(value.getChildren());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.getSid());
        stmt.bindLong(7, value.getStoreId());
        final int _tmp_1;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. getMenuFirst turns
        // the value back with a non-zero test.
        _tmp_1 = value.isExpand() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.insertionAdapterOfMenuChildSecond = new EntityInsertionAdapter<MenuChildSecond>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns are bound in this order. Every integer field here is a primitive, so
        // only the string fields need null checks.
        return "INSERT OR REPLACE INTO `MenuChildSecond`(`agtid`,`agoid`,`cname`,`icon`,`link`,`price`,`ordering`,`images`,`outline`,`status`,`urltype`,`newmsgnum`,`sid`,`storeId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuChildSecond value) {
        stmt.bindLong(1, value.getAgtid());
        stmt.bindLong(2, value.getAgoid());
        if (value.getCname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCname());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        if (value.getLink() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLink());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPrice());
        }
        stmt.bindLong(7, value.getOrdering());
        if (value.getImages() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImages());
        }
        if (value.getOutline() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOutline());
        }
        stmt.bindLong(10, value.getStatus());
        stmt.bindLong(11, value.getUrltype());
        stmt.bindLong(12, value.getNewmsgnum());
        stmt.bindLong(13, value.getSid());
        stmt.bindLong(14, value.getStoreId());
      }
    };
    this.insertionAdapterOfBusinessMenuCommon = new EntityInsertionAdapter<BusinessMenuCommon>(__db) {
      @Override
      public String createQuery() {
        // The entity class is BusinessMenuCommon, but its table is MenuCommon. Any SQL written by
        // hand for this entity must use the table name.
        return "INSERT OR REPLACE INTO `MenuCommon`(`time`,`sid`,`bname`,`storeid`,`storeName`,`link`,`id`,`name`,`icon`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessMenuCommon value) {
        // time is a long, and getCommon sorts by it in descending order, so the value written here
        // decides an entry's place in the recent list.
        stmt.bindLong(1, value.getTime());
        stmt.bindLong(2, value.getSid());
        if (value.getBname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBname());
        }
        stmt.bindLong(4, value.getStoreid());
        if (value.getStoreName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStoreName());
        }
        if (value.getLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLink());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIcon());
        }
      }
    };
    this.deletionAdapterOfBusinessMenuCommon = new EntityDeletionOrUpdateAdapter<BusinessMenuCommon>(__db) {
      @Override
      public String createQuery() {
        // The row is matched on storeid, sid and id together. An entry with the same id under a
        // different store is left in place.
        return "DELETE FROM `MenuCommon` WHERE `storeid` = ? AND `sid` = ? AND `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessMenuCommon value) {
        stmt.bindLong(1, value.getStoreid());
        stmt.bindLong(2, value.getSid());
        // With a null id the test `id` = NULL is never true in SQL, so this delete matches no row
        // for such an object.
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
      }
    };
    this.updateAdapterOfFunctionMenuInfo = new EntityDeletionOrUpdateAdapter<FunctionMenuInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE applies when the new values would collide with another row on a unique key:
        // that other row is deleted so this update can go through.
        return "UPDATE OR REPLACE `FunctionMenuInfo` SET `agoid` = ?,`cname` = ?,`icon` = ?,`status` = ?,`children` = ?,`sid` = ?,`storeId` = ?,`isExpand` = ? WHERE `agoid` = ? AND `sid` = ? AND `storeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunctionMenuInfo value) {
        stmt.bindLong(1, value.getAgoid());
        if (value.getCname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCname());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
        stmt.bindLong(4, value.getStatus());
        final String _tmp;
        _tmp = TypeConverterUser.menuConvertString(value.getChildren());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.getSid());
        stmt.bindLong(7, value.getStoreId());
        final int _tmp_1;
        _tmp_1 = value.isExpand() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // Placeholders 9 to 11 take agoid, sid and storeId from the same object as the SET values.
        // The row is therefore found by the object's current key, and the key columns are
        // rewritten with identical values. An object whose key fields were changed before the call
        // matches no row, so the update counts 0.
        stmt.bindLong(9, value.getAgoid());
        stmt.bindLong(10, value.getSid());
        stmt.bindLong(11, value.getStoreId());
      }
    };
    this.updateAdapterOfBusinessMenuCommon = new EntityDeletionOrUpdateAdapter<BusinessMenuCommon>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint clash stops the statement and throws. The row is not
        // replaced, unlike the FunctionMenuInfo update above.
        return "UPDATE OR ABORT `MenuCommon` SET `time` = ?,`sid` = ?,`bname` = ?,`storeid` = ?,`storeName` = ?,`link` = ?,`id` = ?,`name` = ?,`icon` = ? WHERE `storeid` = ? AND `sid` = ? AND `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessMenuCommon value) {
        stmt.bindLong(1, value.getTime());
        stmt.bindLong(2, value.getSid());
        if (value.getBname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBname());
        }
        stmt.bindLong(4, value.getStoreid());
        if (value.getStoreName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStoreName());
        }
        if (value.getLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLink());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIcon());
        }
        // The WHERE part again takes storeid, sid and id from the same object, so only the row
        // with exactly that key is updated.
        stmt.bindLong(10, value.getStoreid());
        stmt.bindLong(11, value.getSid());
        // A null id binds NULL here, and `id` = NULL matches nothing, so the update then counts 0.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getId());
        }
      }
    };
    // There is no WHERE clause, so running this empties the whole BusinessInfo table.
    this.preparedStmtOfDeleteBusiness = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from BusinessInfo";
        return _query;
      }
    };
    // This also has no filter and removes every store row, whatever its sid.
    this.preparedStmtOfDeleteStore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from BusinessStoreInfo";
        return _query;
      }
    };
    this.preparedStmtOfDeleteStoreBySid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose sid equals the bound value are removed. Stores of other sids are kept.
        String _query = "delete from BusinessStoreInfo where sid = ?";
        return _query;
      }
    };
    this.preparedStmtOfDeleteDaily = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold. For example, the arguments (5, 2) delete the daily rows of
        // sid 5 and store 2 but keep those of sid 5 and store 3.
        String _query = "delete from DailyInfo where sid = ? and storeId = ?";
        return _query;
      }
    };
    this.preparedStmtOfDeleteMenuFirst = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is the same sid-and-store scope as the daily delete, applied to the top-level menu
        // rows.
        String _query = "delete from FunctionMenuInfo where sid = ? and storeId = ?";
        return _query;
      }
    };
    this.preparedStmtOfDeleteMenu = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This removes second-level menu rows for one sid and store pair.
        String _query = "delete from MenuChildSecond where sid = ? and storeId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction and returns one row ID per element, in list order.
   * If any row throws, setTransactionSuccessful is skipped and endTransaction rolls back every row
   * of this call. An empty list commits nothing and returns an empty array.
   */
  @Override
  public Long[] insertBusiness(List<BusinessInfo> businessInfos) {
    db.beginTransaction();
    try {
      Long[] _result = insertionAdapterOfBusinessInfo.insertAndReturnIdsArrayBox(businessInfos);
      // Marking success must happen after the insert and before endTransaction, because that mark
      // is what makes endTransaction commit instead of roll back.
      db.setTransactionSuccessful();
      return _result;
    } finally {
      // Running in finally closes the transaction even when the insert throws. Otherwise the
      // database would be left inside an open transaction.
      db.endTransaction();
    }
  }

  /**
   * Uses the same all-or-nothing transaction as insertBusiness, for store rows. Each store that
   * collides with a stored one on a key replaces it.
   */
  @Override
  public Long[] insertStore(List<BusinessStoreInfo> businessStoreInfos) {
    db.beginTransaction();
    try {
      Long[] _result = insertionAdapterOfBusinessStoreInfo.insertAndReturnIdsArrayBox(businessStoreInfos);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Uses the same pattern for daily rows. An element with a null id is inserted with NULL in the
   * id column.
   */
  @Override
  public Long[] insertDaily(List<DailyInfo> dailyInfos) {
    db.beginTransaction();
    try {
      Long[] _result = insertionAdapterOfDailyInfo.insertAndReturnIdsArrayBox(dailyInfos);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Stores first-level menu rows together with their serialized child lists, all inside one
   * transaction.
   */
  @Override
  public Long[] insertMenuFirst(List<FunctionMenuInfo> functionMenuInfos) {
    db.beginTransaction();
    try {
      Long[] _result = insertionAdapterOfFunctionMenuInfo.insertAndReturnIdsArrayBox(functionMenuInfos);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes second-level menu rows as separate table rows, independent of the lists serialized
   * inside FunctionMenuInfo.children.
   */
  @Override
  public Long[] insertMenu(List<MenuChildSecond> menuChildSeconds) {
    db.beginTransaction();
    try {
      Long[] _result = insertionAdapterOfMenuChildSecond.insertAndReturnIdsArrayBox(menuChildSeconds);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes one entry and returns its row ID. If the entry collides on a key with a stored one, the
   * old row is replaced, so its time becomes the new value and getCommon ranks it by that time.
   */
  @Override
  public long insertCommon(BusinessMenuCommon businessMenuCommon) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfBusinessMenuCommon.insertAndReturnId(businessMenuCommon);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * The row count from handle is dropped, so deleting an entry that is not stored does nothing and
   * raises no error.
   */
  @Override
  public void deleteCommon(BusinessMenuCommon businessMenuCommon) {
    db.beginTransaction();
    try {
      deletionAdapterOfBusinessMenuCommon.handle(businessMenuCommon);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed: 1 when a row with the object's agoid, sid and storeId
   * exists, otherwise 0.
   */
  @Override
  public int updateMenuFirst(FunctionMenuInfo functionMenuInfo) {
    int _total = 0;
    db.beginTransaction();
    try {
      // handle returns the count for this one object. The running total adds nothing beyond that
      // single count.
      _total += updateAdapterOfFunctionMenuInfo.handle(functionMenuInfo);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Because the statement is OR ABORT, a constraint clash throws out of handle. The finally block
   * then ends the transaction without the success mark, so nothing is written.
   */
  @Override
  public int updateCommon(BusinessMenuCommon businessMenuCommon) {
    int _total = 0;
    db.beginTransaction();
    try {
      // The result is 0 when no MenuCommon row matches the object's storeid, sid and id.
      _total += updateAdapterOfBusinessMenuCommon.handle(businessMenuCommon);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction begins. It is released after the transaction
   * ends, inside finally, so it goes back for reuse even when the delete throws; an unreleased
   * statement could not be reused by later calls.
   */
  @Override
  public void deleteBusiness() {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteBusiness.acquire();
    db.beginTransaction();
    try {
      // The number of deleted rows returned here is discarded, so deleting from an empty table is
      // silent.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteBusiness.release(_stmt);
    }
  }

  /**
   * This overload clears every store. The overload below limits the delete to one sid.
   */
  @Override
  public void deleteStore() {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteStore.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteStore.release(_stmt);
    }
  }

  /**
   * Placeholder 1 receives sid. Zero or a sid with no stores simply deletes nothing.
   */
  @Override
  public void deleteStore(int sid) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteStoreBySid.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sid);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteStoreBySid.release(_stmt);
    }
  }

  /**
   * sid goes to placeholder 1 and storeId to placeholder 2, matching their order in the SQL.
   * Swapping them would delete the wrong scope.
   */
  @Override
  public void deleteDaily(int sid, int storeId) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteDaily.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, storeId);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteDaily.release(_stmt);
    }
  }

  /**
   * Uses the same two-key scope as deleteDaily, applied to FunctionMenuInfo.
   */
  @Override
  public void deleteMenuFirst(int sid, int storeId) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteMenuFirst.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, storeId);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteMenuFirst.release(_stmt);
    }
  }

  /**
   * Uses the same two-key scope again, applied to MenuChildSecond. This is separate from the child
   * lists stored inside FunctionMenuInfo rows.
   */
  @Override
  public void deleteMenu(int sid, int storeId) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteMenu.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, storeId);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteMenu.release(_stmt);
    }
  }

  /**
   * Returns a LiveData of all businesses ordered by sid. The query object is acquired once and
   * reused for every recompute, and it is released only when this LiveData's compute object is
   * finalized.
   */
  @Override
  public LiveData<List<BusinessInfo>> getBusiness() {
    final String _sql = "select * from BusinessInfo order by sid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<BusinessInfo>>() {
      // The observer is created lazily and kept in this field, so each LiveData registers at most
      // one observer.
      private Observer _observer;

      @Override
      protected List<BusinessInfo> compute() {
        // The observer is registered on the first compute, which runs once the LiveData is
        // observed. The null check stops later recomputes from adding it a second time.
        if (_observer == null) {
          _observer = new Observer("BusinessInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to BusinessInfo triggers a fresh compute, even one that leaves this
              // result unchanged, so observers may receive an equal list again.
              invalidate();
            }
          };
          // The tracker holds the observer only weakly, so it does not keep this LiveData alive.
          // Once the LiveData is unreachable it can be collected, and finalize releases the query.
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // compute runs on a background executor, so the query is run off the main thread on every
        // recompute.
        final Cursor _cursor = db.query(_statement);
        try {
          // Column indexes are looked up by name once per cursor, so the physical column order of
          // the table does not matter. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfBname = _cursor.getColumnIndexOrThrow("bname");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfIsadmin = _cursor.getColumnIndexOrThrow("isadmin");
          final int _cursorIndexOfIsdefault = _cursor.getColumnIndexOrThrow("isdefault");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfIsjoin = _cursor.getColumnIndexOrThrow("isjoin");
          final int _cursorIndexOfNewmsgnum = _cursor.getColumnIndexOrThrow("newmsgnum");
          // The list is presized to the row count. An empty table yields an empty list, never
          // null.
          final List<BusinessInfo> _result = new ArrayList<BusinessInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BusinessInfo _item;
            _item = new BusinessInfo();
            final String _tmpBname;
            _tmpBname = _cursor.getString(_cursorIndexOfBname);
            _item.setBname(_tmpBname);
            final int _tmpSid;
            // getInt returns 0 for a NULL column, so a NULL sid in storage arrives as 0.
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            _item.setLogo(_tmpLogo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final String _tmpIsadmin;
            _tmpIsadmin = _cursor.getString(_cursorIndexOfIsadmin);
            _item.setIsadmin(_tmpIsadmin);
            final int _tmpIsdefault;
            _tmpIsdefault = _cursor.getInt(_cursorIndexOfIsdefault);
            _item.setIsdefault(_tmpIsdefault);
            final List<String> _tmpRole;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfRole);
            // The stored role string goes through businessRevertList, which reverses
            // businessConvertString from the insert path.
            _tmpRole = TypeConverterUser.businessRevertList(_tmp);
            _item.setRole(_tmpRole);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
            final String _tmpIsjoin;
            _tmpIsjoin = _cursor.getString(_cursorIndexOfIsjoin);
            _item.setIsjoin(_tmpIsjoin);
            final int _tmpNewmsgnum;
            _tmpNewmsgnum = _cursor.getInt(_cursorIndexOfNewmsgnum);
            _item.setNewmsgnum(_tmpNewmsgnum);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Each compute closes its cursor. The statement itself stays acquired for the next
          // recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query goes back to the RoomSQLiteQuery pool only when this object is collected, not
        // when an observer detaches.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * This is a synchronous read on the calling thread that returns the same rows and order as the
   * LiveData getBusiness, but only once and with no updates.
   */
  @Override
  public List<BusinessInfo> getBusinessList() {
    final String _sql = "select * from BusinessInfo order by sid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfBname = _cursor.getColumnIndexOrThrow("bname");
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsadmin = _cursor.getColumnIndexOrThrow("isadmin");
      final int _cursorIndexOfIsdefault = _cursor.getColumnIndexOrThrow("isdefault");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
      final int _cursorIndexOfIsjoin = _cursor.getColumnIndexOrThrow("isjoin");
      final int _cursorIndexOfNewmsgnum = _cursor.getColumnIndexOrThrow("newmsgnum");
      final List<BusinessInfo> _result = new ArrayList<BusinessInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BusinessInfo _item;
        _item = new BusinessInfo();
        final String _tmpBname;
        _tmpBname = _cursor.getString(_cursorIndexOfBname);
        _item.setBname(_tmpBname);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        _item.setLogo(_tmpLogo);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpIsadmin;
        _tmpIsadmin = _cursor.getString(_cursorIndexOfIsadmin);
        _item.setIsadmin(_tmpIsadmin);
        final int _tmpIsdefault;
        _tmpIsdefault = _cursor.getInt(_cursorIndexOfIsdefault);
        _item.setIsdefault(_tmpIsdefault);
        final List<String> _tmpRole;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRole);
        _tmpRole = TypeConverterUser.businessRevertList(_tmp);
        _item.setRole(_tmpRole);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        _item.setLink(_tmpLink);
        final String _tmpIsjoin;
        _tmpIsjoin = _cursor.getString(_cursorIndexOfIsjoin);
        _item.setIsjoin(_tmpIsjoin);
        final int _tmpNewmsgnum;
        _tmpNewmsgnum = _cursor.getInt(_cursorIndexOfNewmsgnum);
        _item.setNewmsgnum(_tmpNewmsgnum);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the cursor closes, because nothing outlives this call. This differs
      // from the observable queries, which release in finalize.
      _statement.release();
    }
  }

  /**
   * searchKey is bound as-is, so the caller supplies any wildcards. For example, "%tea%" matches
   * any bname containing tea, while "tea" matches only an exact name. A null key makes LIKE yield
   * NULL, so no rows come back. The query has no ORDER BY, so row order is not guaranteed.
   */
  @Override
  public Flowable<List<BusinessInfo>> getBusiness(String searchKey) {
    final String _sql = "select * from BusinessInfo where bname like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (searchKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchKey);
    }
    // RxRoom runs the callable once on subscription and again after each change to the
    // BusinessInfo table, emitting a fresh list each time.
    return RxRoom.createFlowable(db, new String[]{"BusinessInfo"}, new Callable<List<BusinessInfo>>() {
      @Override
      public List<BusinessInfo> call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfBname = _cursor.getColumnIndexOrThrow("bname");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfIsadmin = _cursor.getColumnIndexOrThrow("isadmin");
          final int _cursorIndexOfIsdefault = _cursor.getColumnIndexOrThrow("isdefault");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfIsjoin = _cursor.getColumnIndexOrThrow("isjoin");
          final int _cursorIndexOfNewmsgnum = _cursor.getColumnIndexOrThrow("newmsgnum");
          final List<BusinessInfo> _result = new ArrayList<BusinessInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BusinessInfo _item;
            _item = new BusinessInfo();
            final String _tmpBname;
            _tmpBname = _cursor.getString(_cursorIndexOfBname);
            _item.setBname(_tmpBname);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            _item.setLogo(_tmpLogo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final String _tmpIsadmin;
            _tmpIsadmin = _cursor.getString(_cursorIndexOfIsadmin);
            _item.setIsadmin(_tmpIsadmin);
            final int _tmpIsdefault;
            _tmpIsdefault = _cursor.getInt(_cursorIndexOfIsdefault);
            _item.setIsdefault(_tmpIsdefault);
            final List<String> _tmpRole;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfRole);
            _tmpRole = TypeConverterUser.businessRevertList(_tmp);
            _item.setRole(_tmpRole);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
            final String _tmpIsjoin;
            _tmpIsjoin = _cursor.getString(_cursorIndexOfIsjoin);
            _item.setIsjoin(_tmpIsjoin);
            final int _tmpNewmsgnum;
            _tmpNewmsgnum = _cursor.getInt(_cursorIndexOfNewmsgnum);
            _item.setNewmsgnum(_tmpNewmsgnum);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is kept for the Flowable's whole life and released only when this callable
      // is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one business by sid. LIMIT 1 stops a second match from being read. When no row
   * matches, the Flowable emits nothing rather than a null item.
   */
  @Override
  public Flowable<BusinessInfo> getBusiness(int sid) {
    final String _sql = "select * from BusinessInfo where sid = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    return RxRoom.createFlowable(db, new String[]{"BusinessInfo"}, new Callable<BusinessInfo>() {
      @Override
      public BusinessInfo call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfBname = _cursor.getColumnIndexOrThrow("bname");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfIsadmin = _cursor.getColumnIndexOrThrow("isadmin");
          final int _cursorIndexOfIsdefault = _cursor.getColumnIndexOrThrow("isdefault");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfIsjoin = _cursor.getColumnIndexOrThrow("isjoin");
          final int _cursorIndexOfNewmsgnum = _cursor.getColumnIndexOrThrow("newmsgnum");
          final BusinessInfo _result;
          // moveToFirst returns false on an empty result, so this branch runs only when a row with
          // this sid exists.
          if(_cursor.moveToFirst()) {
            _result = new BusinessInfo();
            final String _tmpBname;
            _tmpBname = _cursor.getString(_cursorIndexOfBname);
            _result.setBname(_tmpBname);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _result.setSid(_tmpSid);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            _result.setLogo(_tmpLogo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
            final String _tmpIsadmin;
            _tmpIsadmin = _cursor.getString(_cursorIndexOfIsadmin);
            _result.setIsadmin(_tmpIsadmin);
            final int _tmpIsdefault;
            _tmpIsdefault = _cursor.getInt(_cursorIndexOfIsdefault);
            _result.setIsdefault(_tmpIsdefault);
            final List<String> _tmpRole;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfRole);
            _tmpRole = TypeConverterUser.businessRevertList(_tmp);
            _result.setRole(_tmpRole);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _result.setLink(_tmpLink);
            final String _tmpIsjoin;
            _tmpIsjoin = _cursor.getString(_cursorIndexOfIsjoin);
            _result.setIsjoin(_tmpIsjoin);
            final int _tmpNewmsgnum;
            _tmpNewmsgnum = _cursor.getInt(_cursorIndexOfNewmsgnum);
            _result.setNewmsgnum(_tmpNewmsgnum);
          } else {
            // A null result is not passed on by RxRoom as an item, so subscribers see nothing
            // until a matching row appears and a table change re-runs the query.
            _result = null;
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
    });
  }

  /**
   * All stores are ordered by sid. Stores sharing a sid come back in no guaranteed order among
   * themselves.
   */
  @Override
  public LiveData<List<BusinessStoreInfo>> getStore() {
    final String _sql = "select * from BusinessStoreInfo  order by sid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<BusinessStoreInfo>>() {
      private Observer _observer;

      @Override
      protected List<BusinessStoreInfo> compute() {
        if (_observer == null) {
          _observer = new Observer("BusinessStoreInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // This reuses the same query on every invalidation. Any write to BusinessStoreInfo,
        // including deleteStore, leads to a new list here.
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfStoreid = _cursor.getColumnIndexOrThrow("storeid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPinyin = _cursor.getColumnIndexOrThrow("pinyin");
          final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("picture");
          final int _cursorIndexOfIsopen = _cursor.getColumnIndexOrThrow("isopen");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final List<BusinessStoreInfo> _result = new ArrayList<BusinessStoreInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BusinessStoreInfo _item;
            _item = new BusinessStoreInfo();
            final int _tmpStoreid;
            _tmpStoreid = _cursor.getInt(_cursorIndexOfStoreid);
            _item.setStoreid(_tmpStoreid);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpPinyin;
            _tmpPinyin = _cursor.getString(_cursorIndexOfPinyin);
            _item.setPinyin(_tmpPinyin);
            final String _tmpPicture;
            _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
            _item.setPicture(_tmpPicture);
            final int _tmpIsopen;
            _tmpIsopen = _cursor.getInt(_cursorIndexOfIsopen);
            _item.setIsopen(_tmpIsopen);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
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
   * The name search is ordered by storeid and covers every sid. The pattern follows the same
   * wildcard and null rules as the business name search.
   */
  @Override
  public Flowable<List<BusinessStoreInfo>> getStore(String searchKey) {
    final String _sql = "select * from BusinessStoreInfo where name like ? order by storeid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (searchKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchKey);
    }
    return RxRoom.createFlowable(db, new String[]{"BusinessStoreInfo"}, new Callable<List<BusinessStoreInfo>>() {
      @Override
      public List<BusinessStoreInfo> call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfStoreid = _cursor.getColumnIndexOrThrow("storeid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPinyin = _cursor.getColumnIndexOrThrow("pinyin");
          final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("picture");
          final int _cursorIndexOfIsopen = _cursor.getColumnIndexOrThrow("isopen");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final List<BusinessStoreInfo> _result = new ArrayList<BusinessStoreInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BusinessStoreInfo _item;
            _item = new BusinessStoreInfo();
            final int _tmpStoreid;
            _tmpStoreid = _cursor.getInt(_cursorIndexOfStoreid);
            _item.setStoreid(_tmpStoreid);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpPinyin;
            _tmpPinyin = _cursor.getString(_cursorIndexOfPinyin);
            _item.setPinyin(_tmpPinyin);
            final String _tmpPicture;
            _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
            _item.setPicture(_tmpPicture);
            final int _tmpIsopen;
            _tmpIsopen = _cursor.getInt(_cursorIndexOfIsopen);
            _item.setIsopen(_tmpIsopen);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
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
    });
  }

  @Override
  public Flowable<BusinessStoreInfo> getStore(int sid, int storeId) {
    // The SQL spells the column storeId while the table defines storeid. SQLite column names are
    // case-insensitive, so both refer to the same column.
    final String _sql = "select * from BusinessStoreInfo where sid = ? and storeId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, storeId);
    return RxRoom.createFlowable(db, new String[]{"BusinessStoreInfo"}, new Callable<BusinessStoreInfo>() {
      @Override
      public BusinessStoreInfo call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfStoreid = _cursor.getColumnIndexOrThrow("storeid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPinyin = _cursor.getColumnIndexOrThrow("pinyin");
          final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("picture");
          final int _cursorIndexOfIsopen = _cursor.getColumnIndexOrThrow("isopen");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final BusinessStoreInfo _result;
          // When no row has this sid and storeId pair, the result is null, and the Flowable emits
          // nothing for it.
          if(_cursor.moveToFirst()) {
            _result = new BusinessStoreInfo();
            final int _tmpStoreid;
            _tmpStoreid = _cursor.getInt(_cursorIndexOfStoreid);
            _result.setStoreid(_tmpStoreid);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpPinyin;
            _tmpPinyin = _cursor.getString(_cursorIndexOfPinyin);
            _result.setPinyin(_tmpPinyin);
            final String _tmpPicture;
            _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
            _result.setPicture(_tmpPicture);
            final int _tmpIsopen;
            _tmpIsopen = _cursor.getInt(_cursorIndexOfIsopen);
            _result.setIsopen(_tmpIsopen);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _result.setLink(_tmpLink);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _result.setSid(_tmpSid);
          } else {
            _result = null;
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
    });
  }

  /**
   * The result is filtered to one sid and store pair, but the observer watches the whole DailyInfo
   * table. A write for another store still causes a recompute here.
   */
  @Override
  public LiveData<List<DailyInfo>> getDaily(int sid, int storeId) {
    final String _sql = "select * from DailyInfo where sid = ? and storeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, storeId);
    return new ComputableLiveData<List<DailyInfo>>() {
      private Observer _observer;

      @Override
      protected List<DailyInfo> compute() {
        if (_observer == null) {
          _observer = new Observer("DailyInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("subtitle");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
          final List<DailyInfo> _result = new ArrayList<DailyInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DailyInfo _item;
            _item = new DailyInfo();
            final Integer _tmpId;
            // getInt would return 0 for a NULL column. The isNull test keeps a missing id as null,
            // so it stays distinct from a stored 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final int _tmpSubtitle;
            _tmpSubtitle = _cursor.getInt(_cursorIndexOfSubtitle);
            _item.setSubtitle(_tmpSubtitle);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final int _tmpStoreId;
            _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
            _item.setStoreId(_tmpStoreId);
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
   * This synchronous read takes the first row without ORDER BY, so which row comes back is up to
   * SQLite. An empty table gives null.
   */
  @Override
  public DailyInfo getDailySingle() {
    final String _sql = "select * from DailyInfo limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("subtitle");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
      final DailyInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new DailyInfo();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final int _tmpSubtitle;
        _tmpSubtitle = _cursor.getInt(_cursorIndexOfSubtitle);
        _result.setSubtitle(_tmpSubtitle);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIcon(_tmpIcon);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        _result.setLink(_tmpLink);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final int _tmpStoreId;
        _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
        _result.setStoreId(_tmpStoreId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released right after use, as in getBusinessList, because no observer holds
      // onto it.
      _statement.release();
    }
  }

  /**
   * Returns a LiveData of one store's first-level menus, with the child lists deserialized from
   * their column. Any write to FunctionMenuInfo recomputes it.
   */
  @Override
  public LiveData<List<FunctionMenuInfo>> getMenuFirst(int sid, int storeId) {
    final String _sql = "select * from FunctionMenuInfo where sid = ? and storeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, storeId);
    return new ComputableLiveData<List<FunctionMenuInfo>>() {
      private Observer _observer;

      @Override
      protected List<FunctionMenuInfo> compute() {
        if (_observer == null) {
          _observer = new Observer("FunctionMenuInfo") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfAgoid = _cursor.getColumnIndexOrThrow("agoid");
          final int _cursorIndexOfCname = _cursor.getColumnIndexOrThrow("cname");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfChildren = _cursor.getColumnIndexOrThrow("children");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
          final int _cursorIndexOfIsExpand = _cursor.getColumnIndexOrThrow("isExpand");
          final List<FunctionMenuInfo> _result = new ArrayList<FunctionMenuInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FunctionMenuInfo _item;
            _item = new FunctionMenuInfo();
            final int _tmpAgoid;
            _tmpAgoid = _cursor.getInt(_cursorIndexOfAgoid);
            _item.setAgoid(_tmpAgoid);
            final String _tmpCname;
            _tmpCname = _cursor.getString(_cursorIndexOfCname);
            _item.setCname(_tmpCname);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final List<MenuChildSecond> _tmpChildren;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfChildren);
            // menuRevertList rebuilds the child objects from the string that menuConvertString
            // wrote. These objects are not read from the MenuChildSecond table.
            _tmpChildren = TypeConverterUser.menuRevertList(_tmp);
            _item.setChildren(_tmpChildren);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final int _tmpStoreId;
            _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
            _item.setStoreId(_tmpStoreId);
            final boolean _tmpIsExpand;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsExpand);
            // Any non-zero value reads as true. For example, 1 gives true and 0 gives false, so
            // only 0 means collapsed.
            _tmpIsExpand = _tmp_1 != 0;
            _item.setExpand(_tmpIsExpand);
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
   * The search has no sid or store filter, so it matches second-level items of every business and
   * store, ordered by their ordering value.
   */
  @Override
  public Flowable<List<MenuChildSecond>> getMenu(String searchKey) {
    final String _sql = "select * from MenuChildSecond where cname like ? order by ordering";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (searchKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchKey);
    }
    // The Flowable re-queries after any change to MenuChildSecond, for example after insertMenu or
    // deleteMenu.
    return RxRoom.createFlowable(db, new String[]{"MenuChildSecond"}, new Callable<List<MenuChildSecond>>() {
      @Override
      public List<MenuChildSecond> call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfAgtid = _cursor.getColumnIndexOrThrow("agtid");
          final int _cursorIndexOfAgoid = _cursor.getColumnIndexOrThrow("agoid");
          final int _cursorIndexOfCname = _cursor.getColumnIndexOrThrow("cname");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
          final int _cursorIndexOfOrdering = _cursor.getColumnIndexOrThrow("ordering");
          final int _cursorIndexOfImages = _cursor.getColumnIndexOrThrow("images");
          final int _cursorIndexOfOutline = _cursor.getColumnIndexOrThrow("outline");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfUrltype = _cursor.getColumnIndexOrThrow("urltype");
          final int _cursorIndexOfNewmsgnum = _cursor.getColumnIndexOrThrow("newmsgnum");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
          final List<MenuChildSecond> _result = new ArrayList<MenuChildSecond>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MenuChildSecond _item;
            _item = new MenuChildSecond();
            final int _tmpAgtid;
            _tmpAgtid = _cursor.getInt(_cursorIndexOfAgtid);
            _item.setAgtid(_tmpAgtid);
            final int _tmpAgoid;
            _tmpAgoid = _cursor.getInt(_cursorIndexOfAgoid);
            _item.setAgoid(_tmpAgoid);
            final String _tmpCname;
            _tmpCname = _cursor.getString(_cursorIndexOfCname);
            _item.setCname(_tmpCname);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            _item.setPrice(_tmpPrice);
            final int _tmpOrdering;
            _tmpOrdering = _cursor.getInt(_cursorIndexOfOrdering);
            _item.setOrdering(_tmpOrdering);
            final String _tmpImages;
            _tmpImages = _cursor.getString(_cursorIndexOfImages);
            _item.setImages(_tmpImages);
            final String _tmpOutline;
            _tmpOutline = _cursor.getString(_cursorIndexOfOutline);
            _item.setOutline(_tmpOutline);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final int _tmpUrltype;
            _tmpUrltype = _cursor.getInt(_cursorIndexOfUrltype);
            _item.setUrltype(_tmpUrltype);
            final int _tmpNewmsgnum;
            _tmpNewmsgnum = _cursor.getInt(_cursorIndexOfNewmsgnum);
            _item.setNewmsgnum(_tmpNewmsgnum);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final int _tmpStoreId;
            _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
            _item.setStoreId(_tmpStoreId);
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
    });
  }

  @Override
  public LiveData<List<BusinessMenuCommon>> getCommon() {
    // Returns the 20 rows with the largest time, newest first. For example, with 25 stored entries
    // the 5 oldest are still in the table but are not returned.
    final String _sql = "select * from MenuCommon order by time desc limit 20 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<BusinessMenuCommon>>() {
      private Observer _observer;

      @Override
      protected List<BusinessMenuCommon> compute() {
        if (_observer == null) {
          // The watched table name is MenuCommon, not the entity class name, because invalidation
          // is tracked per table.
          _observer = new Observer("MenuCommon") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfBname = _cursor.getColumnIndexOrThrow("bname");
          final int _cursorIndexOfStoreid = _cursor.getColumnIndexOrThrow("storeid");
          final int _cursorIndexOfStoreName = _cursor.getColumnIndexOrThrow("storeName");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final List<BusinessMenuCommon> _result = new ArrayList<BusinessMenuCommon>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BusinessMenuCommon _item;
            _item = new BusinessMenuCommon();
            final long _tmpTime;
            // time is read as a long, matching the bindLong on insert, so values beyond the int
            // range survive the round trip.
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final int _tmpSid;
            _tmpSid = _cursor.getInt(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final String _tmpBname;
            _tmpBname = _cursor.getString(_cursorIndexOfBname);
            _item.setBname(_tmpBname);
            final int _tmpStoreid;
            _tmpStoreid = _cursor.getInt(_cursorIndexOfStoreid);
            _item.setStoreid(_tmpStoreid);
            final String _tmpStoreName;
            _tmpStoreName = _cursor.getString(_cursorIndexOfStoreName);
            _item.setStoreName(_tmpStoreName);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
            final String _tmpId;
            // id is a string column. deleteCommon and updateCommon match it as text, together with
            // storeid and sid.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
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
}
