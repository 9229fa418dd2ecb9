/*
 * Builds, checks and serves a Room-backed SQLite schema of twelve tables. An open-helper callback
 * creates the tables on first use, checks after a migration that each table's columns, types,
 * nullability and primary-key order match what the code expects, and stores an identity hash that
 * is compared on later opens. The same twelve table names appear in the create, drop, validate,
 * invalidation-tracker and clear steps, so adding or renaming a table means changing each of those
 * places. DAO objects are built lazily on first request and then reused for the life of this
 * database object.
 */
package cn.alvidor.qingcanyin.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class behind UserDatabase, supplying the open helper, invalidation tracker,
 * bulk clearing and the three DAO accessors the parent declares.
 */
@SuppressWarnings("unchecked")
public class UserDatabase_Impl extends UserDatabase {
  /**
   * DAO caches are volatile so the unlocked first read in each accessor sees either null or a
   * fully constructed instance published by another thread, never a half-built one.
   */
  private volatile BusinessDao _businessDao;

  private volatile UserDao _userDao;

  private volatile ChatDao _chatDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 2. The first hash string passed after the delegate is
    // the value createAllTables writes into room_master_table, and RoomOpenHelper compares the
    // stored value against it when the database opens. Any schema change has to keep that written
    // value and this argument identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Runs against an empty database to build every entity table plus the metadata table. CREATE
      // TABLE IF NOT EXISTS lets it run again without failing when a table is already there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // BusinessInfo is keyed on sid alone, so writing a second row with the same sid collides
        // with the first, and every other column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BusinessInfo` (`bname` TEXT NOT NULL, `sid` INTEGER NOT NULL, `logo` TEXT NOT NULL, `status` INTEGER NOT NULL, `isadmin` TEXT NOT NULL, `isdefault` INTEGER NOT NULL, `role` TEXT NOT NULL, `link` TEXT NOT NULL, `isjoin` TEXT NOT NULL, `newmsgnum` INTEGER NOT NULL, PRIMARY KEY(`sid`))");
        // Composite key (storeid, sid): the same storeid can appear once under each sid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BusinessStoreInfo` (`storeid` INTEGER NOT NULL, `name` TEXT NOT NULL, `pinyin` TEXT NOT NULL, `picture` TEXT NOT NULL, `isopen` INTEGER NOT NULL, `link` TEXT NOT NULL, `sid` INTEGER NOT NULL, PRIMARY KEY(`storeid`, `sid`))");
        // DailyInfo's id is INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL, so inserting a
        // null id makes SQLite assign the next row id. The same missing NOT NULL is why
        // validateMigration expects notNull false for this column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DailyInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT NOT NULL, `subtitle` INTEGER NOT NULL, `icon` TEXT NOT NULL, `link` TEXT NOT NULL, `sid` INTEGER NOT NULL, `storeId` INTEGER NOT NULL)");
        // Key spans (agoid, sid, storeId), and the cname, icon and children columns allow NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FunctionMenuInfo` (`agoid` INTEGER NOT NULL, `cname` TEXT, `icon` TEXT, `status` INTEGER NOT NULL, `children` TEXT, `sid` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, `isExpand` INTEGER NOT NULL, PRIMARY KEY(`agoid`, `sid`, `storeId`))");
        // Only agtid, sid and storeId form the key; agoid is an ordinary column, so many rows can
        // share one agoid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MenuChildSecond` (`agtid` INTEGER NOT NULL, `agoid` INTEGER NOT NULL, `cname` TEXT, `icon` TEXT, `link` TEXT, `price` TEXT, `ordering` INTEGER NOT NULL, `images` TEXT, `outline` TEXT, `status` INTEGER NOT NULL, `urltype` INTEGER NOT NULL, `newmsgnum` INTEGER NOT NULL, `sid` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, PRIMARY KEY(`agtid`, `sid`, `storeId`))");
        // Key is (storeid, sid, id) with id stored as TEXT, unlike the integer ids elsewhere.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MenuCommon` (`time` INTEGER NOT NULL, `sid` INTEGER NOT NULL, `bname` TEXT NOT NULL, `storeid` INTEGER NOT NULL, `storeName` TEXT NOT NULL, `link` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, PRIMARY KEY(`storeid`, `sid`, `id`))");
        // The key order (sid, puoid, openid, uoid) differs from the column order.
        // validateMigration numbers key positions in this key order, so reordering either list
        // without the other fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OriginInfo` (`puoid` INTEGER NOT NULL, `nickname` TEXT, `ucode` INTEGER NOT NULL, `iconurl` TEXT, `openid` TEXT NOT NULL, `sid` INTEGER NOT NULL, `uoid` INTEGER NOT NULL, `fuoid` INTEGER NOT NULL, `zname` TEXT, `ordering` INTEGER NOT NULL, `status` INTEGER NOT NULL, `userList` TEXT, PRIMARY KEY(`sid`, `puoid`, `openid`, `uoid`))");
        // Here ucode is nullable TEXT, while OriginInfo and UserInfo store ucode as INTEGER NOT
        // NULL. Values moved between these tables change type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OriginUserInfo` (`puoid` INTEGER NOT NULL, `nickname` TEXT, `ucode` TEXT, `iconurl` TEXT, `openid` TEXT NOT NULL, `sid` INTEGER NOT NULL, PRIMARY KEY(`sid`, `puoid`, `openid`))");
        // UserInfo is keyed on the TEXT openid alone; iconUrl, nickname and signature are the only
        // nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserInfo` (`openid` TEXT NOT NULL, `ucode` INTEGER NOT NULL, `iconUrl` TEXT, `nickname` TEXT, `signature` TEXT, `sex` INTEGER NOT NULL, `phone` TEXT NOT NULL, `friend` INTEGER NOT NULL, `age` INTEGER NOT NULL, `authStatus` INTEGER NOT NULL, PRIMARY KEY(`openid`))");
        // GroupInfo is keyed on groupCode, and every column is NOT NULL, so writes must supply all
        // thirteen values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GroupInfo` (`groupIcon` TEXT NOT NULL, `groupDescription` TEXT NOT NULL, `groupCode` INTEGER NOT NULL, `groupName` TEXT NOT NULL, `userNumber` INTEGER NOT NULL, `groupPlusType` INTEGER NOT NULL, `groupInviteType` INTEGER NOT NULL, `groupAutoType` INTEGER NOT NULL, `cTime` TEXT NOT NULL, `createOpenId` TEXT NOT NULL, `inGroup` INTEGER NOT NULL, `top` INTEGER NOT NULL, `messageModel` INTEGER NOT NULL, PRIMARY KEY(`groupCode`))");
        // ChatInfo is keyed on lmid only; groupCode here is a plain column, so many chat rows can
        // point at one group.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatInfo` (`lmid` INTEGER NOT NULL, `type` TEXT, `content` TEXT, `friendOpenId` TEXT, `dot` INTEGER NOT NULL, `istop` INTEGER NOT NULL, `groupCode` INTEGER NOT NULL, `serviceCode` INTEGER NOT NULL, `time` TEXT, `numbers` INTEGER NOT NULL, `local` TEXT, PRIMARY KEY(`lmid`))");
        // ApplyInfo keys on id with no AUTOINCREMENT, so callers must supply distinct ids
        // themselves.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ApplyInfo` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `applyGroupCode` INTEGER NOT NULL, `remarks` TEXT NOT NULL, `status` INTEGER NOT NULL, `cTime` TEXT NOT NULL, `openid` TEXT NOT NULL, `applyOpenid` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Metadata table holding the schema identity. It is absent from the drop, clear and
        // invalidation lists, so the stored hash survives those operations.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps exactly one metadata row; rerunning this
        // overwrites it instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"465e31f1327d14b11c9d5f1bdeb877a2\")");
      }

      // Removes each entity table, with IF EXISTS letting it run when some are missing. The
      // metadata table is left alone; its row is overwritten the next time createAllTables runs.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BusinessInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `BusinessStoreInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `DailyInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `FunctionMenuInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `MenuChildSecond`");
        _db.execSQL("DROP TABLE IF EXISTS `MenuCommon`");
        _db.execSQL("DROP TABLE IF EXISTS `OriginInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `OriginUserInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `UserInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `GroupInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `ApplyInfo`");
      }

      // Runs after the tables have been created and lets each registered callback react. A null
      // mCallbacks means none were registered, and the loop is skipped.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Setting mDatabase and initialising the invalidation tracker before the callbacks means any
      // callback that reads or writes already sees the open database with change tracking in
      // place.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Confirms after migrations that each table on disk matches the schema createAllTables would
      // build. For each table it builds the expected TableInfo, reads the actual one with
      // TableInfo.read and compares them. Each Column takes the name, the type affinity, a
      // not-null flag and the column's 1-based position in the primary key, with 0 meaning not
      // part of the key. The first mismatch throws IllegalStateException with both descriptions,
      // so the tables after it are not checked.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBusinessInfo = new HashMap<String, TableInfo.Column>(10);
        // The flags must mirror the CREATE statement exactly: bname is TEXT NOT NULL and outside
        // the key, so true and 0.
        _columnsBusinessInfo.put("bname", new TableInfo.Column("bname", "TEXT", true, 0));
        // sid is the whole primary key of BusinessInfo, so its position is 1.
        _columnsBusinessInfo.put("sid", new TableInfo.Column("sid", "INTEGER", true, 1));
        _columnsBusinessInfo.put("logo", new TableInfo.Column("logo", "TEXT", true, 0));
        _columnsBusinessInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsBusinessInfo.put("isadmin", new TableInfo.Column("isadmin", "TEXT", true, 0));
        _columnsBusinessInfo.put("isdefault", new TableInfo.Column("isdefault", "INTEGER", true, 0));
        _columnsBusinessInfo.put("role", new TableInfo.Column("role", "TEXT", true, 0));
        _columnsBusinessInfo.put("link", new TableInfo.Column("link", "TEXT", true, 0));
        _columnsBusinessInfo.put("isjoin", new TableInfo.Column("isjoin", "TEXT", true, 0));
        _columnsBusinessInfo.put("newmsgnum", new TableInfo.Column("newmsgnum", "INTEGER", true, 0));
        // No foreign keys or indices are declared for this table, so both expected sets are empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusinessInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusinessInfo = new TableInfo("BusinessInfo", _columnsBusinessInfo, _foreignKeysBusinessInfo, _indicesBusinessInfo);
        // Reads the live table definition from the open database so the comparison reflects what
        // the migration actually produced.
        final TableInfo _existingBusinessInfo = TableInfo.read(_db, "BusinessInfo");
        // A difference in any column's name, type, nullability or key position, or a missing
        // table, makes this comparison fail.
        if (! _infoBusinessInfo.equals(_existingBusinessInfo)) {
          throw new IllegalStateException("Migration didn't properly handle BusinessInfo(cn.alvidor.qingcanyin.entity.BusinessInfo).\n"
                  + " Expected:\n" + _infoBusinessInfo + "\n"
                  + " Found:\n" + _existingBusinessInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsBusinessStoreInfo = new HashMap<String, TableInfo.Column>(7);
        // storeid is first in PRIMARY KEY(storeid, sid), so it gets position 1 and sid at the end
        // gets 2.
        _columnsBusinessStoreInfo.put("storeid", new TableInfo.Column("storeid", "INTEGER", true, 1));
        _columnsBusinessStoreInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsBusinessStoreInfo.put("pinyin", new TableInfo.Column("pinyin", "TEXT", true, 0));
        _columnsBusinessStoreInfo.put("picture", new TableInfo.Column("picture", "TEXT", true, 0));
        _columnsBusinessStoreInfo.put("isopen", new TableInfo.Column("isopen", "INTEGER", true, 0));
        _columnsBusinessStoreInfo.put("link", new TableInfo.Column("link", "TEXT", true, 0));
        _columnsBusinessStoreInfo.put("sid", new TableInfo.Column("sid", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessStoreInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusinessStoreInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusinessStoreInfo = new TableInfo("BusinessStoreInfo", _columnsBusinessStoreInfo, _foreignKeysBusinessStoreInfo, _indicesBusinessStoreInfo);
        final TableInfo _existingBusinessStoreInfo = TableInfo.read(_db, "BusinessStoreInfo");
        if (! _infoBusinessStoreInfo.equals(_existingBusinessStoreInfo)) {
          throw new IllegalStateException("Migration didn't properly handle BusinessStoreInfo(cn.alvidor.qingcanyin.entity.BusinessStoreInfo).\n"
                  + " Expected:\n" + _infoBusinessStoreInfo + "\n"
                  + " Found:\n" + _existingBusinessStoreInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsDailyInfo = new HashMap<String, TableInfo.Column>(7);
        // Position 1 with notNull false matches the AUTOINCREMENT id, which was declared without
        // NOT NULL.
        _columnsDailyInfo.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsDailyInfo.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsDailyInfo.put("subtitle", new TableInfo.Column("subtitle", "INTEGER", true, 0));
        _columnsDailyInfo.put("icon", new TableInfo.Column("icon", "TEXT", true, 0));
        _columnsDailyInfo.put("link", new TableInfo.Column("link", "TEXT", true, 0));
        _columnsDailyInfo.put("sid", new TableInfo.Column("sid", "INTEGER", true, 0));
        _columnsDailyInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailyInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailyInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailyInfo = new TableInfo("DailyInfo", _columnsDailyInfo, _foreignKeysDailyInfo, _indicesDailyInfo);
        final TableInfo _existingDailyInfo = TableInfo.read(_db, "DailyInfo");
        if (! _infoDailyInfo.equals(_existingDailyInfo)) {
          throw new IllegalStateException("Migration didn't properly handle DailyInfo(cn.alvidor.qingcanyin.entity.DailyInfo).\n"
                  + " Expected:\n" + _infoDailyInfo + "\n"
                  + " Found:\n" + _existingDailyInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsFunctionMenuInfo = new HashMap<String, TableInfo.Column>(8);
        // Key positions 1, 2 and 3 go to agoid, sid and storeId, following PRIMARY KEY(agoid, sid,
        // storeId).
        _columnsFunctionMenuInfo.put("agoid", new TableInfo.Column("agoid", "INTEGER", true, 1));
        // cname, icon and children are checked as nullable (false); declaring any of them NOT NULL
        // in a migration would fail here.
        _columnsFunctionMenuInfo.put("cname", new TableInfo.Column("cname", "TEXT", false, 0));
        _columnsFunctionMenuInfo.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsFunctionMenuInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsFunctionMenuInfo.put("children", new TableInfo.Column("children", "TEXT", false, 0));
        _columnsFunctionMenuInfo.put("sid", new TableInfo.Column("sid", "INTEGER", true, 2));
        _columnsFunctionMenuInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 3));
        _columnsFunctionMenuInfo.put("isExpand", new TableInfo.Column("isExpand", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFunctionMenuInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFunctionMenuInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFunctionMenuInfo = new TableInfo("FunctionMenuInfo", _columnsFunctionMenuInfo, _foreignKeysFunctionMenuInfo, _indicesFunctionMenuInfo);
        final TableInfo _existingFunctionMenuInfo = TableInfo.read(_db, "FunctionMenuInfo");
        if (! _infoFunctionMenuInfo.equals(_existingFunctionMenuInfo)) {
          throw new IllegalStateException("Migration didn't properly handle FunctionMenuInfo(cn.alvidor.qingcanyin.entity.FunctionMenuInfo).\n"
                  + " Expected:\n" + _infoFunctionMenuInfo + "\n"
                  + " Found:\n" + _existingFunctionMenuInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsMenuChildSecond = new HashMap<String, TableInfo.Column>(14);
        // agtid takes key position 1 while agoid below gets 0 because it sits outside the
        // MenuChildSecond key.
        _columnsMenuChildSecond.put("agtid", new TableInfo.Column("agtid", "INTEGER", true, 1));
        _columnsMenuChildSecond.put("agoid", new TableInfo.Column("agoid", "INTEGER", true, 0));
        _columnsMenuChildSecond.put("cname", new TableInfo.Column("cname", "TEXT", false, 0));
        _columnsMenuChildSecond.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsMenuChildSecond.put("link", new TableInfo.Column("link", "TEXT", false, 0));
        _columnsMenuChildSecond.put("price", new TableInfo.Column("price", "TEXT", false, 0));
        _columnsMenuChildSecond.put("ordering", new TableInfo.Column("ordering", "INTEGER", true, 0));
        _columnsMenuChildSecond.put("images", new TableInfo.Column("images", "TEXT", false, 0));
        _columnsMenuChildSecond.put("outline", new TableInfo.Column("outline", "TEXT", false, 0));
        _columnsMenuChildSecond.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMenuChildSecond.put("urltype", new TableInfo.Column("urltype", "INTEGER", true, 0));
        _columnsMenuChildSecond.put("newmsgnum", new TableInfo.Column("newmsgnum", "INTEGER", true, 0));
        _columnsMenuChildSecond.put("sid", new TableInfo.Column("sid", "INTEGER", true, 2));
        _columnsMenuChildSecond.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuChildSecond = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuChildSecond = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuChildSecond = new TableInfo("MenuChildSecond", _columnsMenuChildSecond, _foreignKeysMenuChildSecond, _indicesMenuChildSecond);
        final TableInfo _existingMenuChildSecond = TableInfo.read(_db, "MenuChildSecond");
        if (! _infoMenuChildSecond.equals(_existingMenuChildSecond)) {
          throw new IllegalStateException("Migration didn't properly handle MenuChildSecond(cn.alvidor.qingcanyin.entity.MenuChildSecond).\n"
                  + " Expected:\n" + _infoMenuChildSecond + "\n"
                  + " Found:\n" + _existingMenuChildSecond);
        }
        final HashMap<String, TableInfo.Column> _columnsMenuCommon = new HashMap<String, TableInfo.Column>(9);
        // time is the first column but not in the key. Positions follow PRIMARY KEY(storeid, sid,
        // id): storeid 1, sid 2, id 3.
        _columnsMenuCommon.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsMenuCommon.put("sid", new TableInfo.Column("sid", "INTEGER", true, 2));
        _columnsMenuCommon.put("bname", new TableInfo.Column("bname", "TEXT", true, 0));
        _columnsMenuCommon.put("storeid", new TableInfo.Column("storeid", "INTEGER", true, 1));
        _columnsMenuCommon.put("storeName", new TableInfo.Column("storeName", "TEXT", true, 0));
        _columnsMenuCommon.put("link", new TableInfo.Column("link", "TEXT", true, 0));
        _columnsMenuCommon.put("id", new TableInfo.Column("id", "TEXT", true, 3));
        _columnsMenuCommon.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsMenuCommon.put("icon", new TableInfo.Column("icon", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuCommon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuCommon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuCommon = new TableInfo("MenuCommon", _columnsMenuCommon, _foreignKeysMenuCommon, _indicesMenuCommon);
        final TableInfo _existingMenuCommon = TableInfo.read(_db, "MenuCommon");
        if (! _infoMenuCommon.equals(_existingMenuCommon)) {
          throw new IllegalStateException("Migration didn't properly handle MenuCommon(cn.alvidor.qingcanyin.entity.BusinessMenuCommon).\n"
                  + " Expected:\n" + _infoMenuCommon + "\n"
                  + " Found:\n" + _existingMenuCommon);
        }
        final HashMap<String, TableInfo.Column> _columnsOriginInfo = new HashMap<String, TableInfo.Column>(12);
        // puoid is second in the key PRIMARY KEY(sid, puoid, openid, uoid), so its position is 2
        // even though it is the first column; sid below is 1, openid 3 and uoid 4.
        _columnsOriginInfo.put("puoid", new TableInfo.Column("puoid", "INTEGER", true, 2));
        _columnsOriginInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsOriginInfo.put("ucode", new TableInfo.Column("ucode", "INTEGER", true, 0));
        _columnsOriginInfo.put("iconurl", new TableInfo.Column("iconurl", "TEXT", false, 0));
        _columnsOriginInfo.put("openid", new TableInfo.Column("openid", "TEXT", true, 3));
        _columnsOriginInfo.put("sid", new TableInfo.Column("sid", "INTEGER", true, 1));
        _columnsOriginInfo.put("uoid", new TableInfo.Column("uoid", "INTEGER", true, 4));
        _columnsOriginInfo.put("fuoid", new TableInfo.Column("fuoid", "INTEGER", true, 0));
        _columnsOriginInfo.put("zname", new TableInfo.Column("zname", "TEXT", false, 0));
        _columnsOriginInfo.put("ordering", new TableInfo.Column("ordering", "INTEGER", true, 0));
        _columnsOriginInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsOriginInfo.put("userList", new TableInfo.Column("userList", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOriginInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOriginInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOriginInfo = new TableInfo("OriginInfo", _columnsOriginInfo, _foreignKeysOriginInfo, _indicesOriginInfo);
        final TableInfo _existingOriginInfo = TableInfo.read(_db, "OriginInfo");
        if (! _infoOriginInfo.equals(_existingOriginInfo)) {
          throw new IllegalStateException("Migration didn't properly handle OriginInfo(cn.alvidor.qingcanyin.entity.OriginInfo).\n"
                  + " Expected:\n" + _infoOriginInfo + "\n"
                  + " Found:\n" + _existingOriginInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsOriginUserInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsOriginUserInfo.put("puoid", new TableInfo.Column("puoid", "INTEGER", true, 2));
        _columnsOriginUserInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        // Checked as nullable TEXT, matching OriginUserInfo's CREATE statement rather than the
        // INTEGER ucode of other tables.
        _columnsOriginUserInfo.put("ucode", new TableInfo.Column("ucode", "TEXT", false, 0));
        _columnsOriginUserInfo.put("iconurl", new TableInfo.Column("iconurl", "TEXT", false, 0));
        _columnsOriginUserInfo.put("openid", new TableInfo.Column("openid", "TEXT", true, 3));
        _columnsOriginUserInfo.put("sid", new TableInfo.Column("sid", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOriginUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOriginUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOriginUserInfo = new TableInfo("OriginUserInfo", _columnsOriginUserInfo, _foreignKeysOriginUserInfo, _indicesOriginUserInfo);
        final TableInfo _existingOriginUserInfo = TableInfo.read(_db, "OriginUserInfo");
        if (! _infoOriginUserInfo.equals(_existingOriginUserInfo)) {
          throw new IllegalStateException("Migration didn't properly handle OriginUserInfo(cn.alvidor.qingcanyin.entity.OriginUserInfo).\n"
                  + " Expected:\n" + _infoOriginUserInfo + "\n"
                  + " Found:\n" + _existingOriginUserInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(10);
        // openid is the single-column key of UserInfo, hence position 1; its TEXT type must stay
        // in step with the CREATE statement.
        _columnsUserInfo.put("openid", new TableInfo.Column("openid", "TEXT", true, 1));
        _columnsUserInfo.put("ucode", new TableInfo.Column("ucode", "INTEGER", true, 0));
        _columnsUserInfo.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0));
        _columnsUserInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsUserInfo.put("signature", new TableInfo.Column("signature", "TEXT", false, 0));
        _columnsUserInfo.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsUserInfo.put("phone", new TableInfo.Column("phone", "TEXT", true, 0));
        _columnsUserInfo.put("friend", new TableInfo.Column("friend", "INTEGER", true, 0));
        _columnsUserInfo.put("age", new TableInfo.Column("age", "INTEGER", true, 0));
        _columnsUserInfo.put("authStatus", new TableInfo.Column("authStatus", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("UserInfo", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "UserInfo");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          throw new IllegalStateException("Migration didn't properly handle UserInfo(cn.alvidor.qingcanyin.entity.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupInfo = new HashMap<String, TableInfo.Column>(13);
        _columnsGroupInfo.put("groupIcon", new TableInfo.Column("groupIcon", "TEXT", true, 0));
        _columnsGroupInfo.put("groupDescription", new TableInfo.Column("groupDescription", "TEXT", true, 0));
        // groupCode is the GroupInfo key at position 1; all thirteen columns are checked as NOT
        // NULL.
        _columnsGroupInfo.put("groupCode", new TableInfo.Column("groupCode", "INTEGER", true, 1));
        _columnsGroupInfo.put("groupName", new TableInfo.Column("groupName", "TEXT", true, 0));
        _columnsGroupInfo.put("userNumber", new TableInfo.Column("userNumber", "INTEGER", true, 0));
        _columnsGroupInfo.put("groupPlusType", new TableInfo.Column("groupPlusType", "INTEGER", true, 0));
        _columnsGroupInfo.put("groupInviteType", new TableInfo.Column("groupInviteType", "INTEGER", true, 0));
        _columnsGroupInfo.put("groupAutoType", new TableInfo.Column("groupAutoType", "INTEGER", true, 0));
        _columnsGroupInfo.put("cTime", new TableInfo.Column("cTime", "TEXT", true, 0));
        _columnsGroupInfo.put("createOpenId", new TableInfo.Column("createOpenId", "TEXT", true, 0));
        _columnsGroupInfo.put("inGroup", new TableInfo.Column("inGroup", "INTEGER", true, 0));
        _columnsGroupInfo.put("top", new TableInfo.Column("top", "INTEGER", true, 0));
        _columnsGroupInfo.put("messageModel", new TableInfo.Column("messageModel", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupInfo = new TableInfo("GroupInfo", _columnsGroupInfo, _foreignKeysGroupInfo, _indicesGroupInfo);
        final TableInfo _existingGroupInfo = TableInfo.read(_db, "GroupInfo");
        if (! _infoGroupInfo.equals(_existingGroupInfo)) {
          throw new IllegalStateException("Migration didn't properly handle GroupInfo(cn.alvidor.qingcanyin.entity.GroupInfo).\n"
                  + " Expected:\n" + _infoGroupInfo + "\n"
                  + " Found:\n" + _existingGroupInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsChatInfo = new HashMap<String, TableInfo.Column>(11);
        // lmid is the only key column; type, content, friendOpenId, time and local are the
        // nullable ones.
        _columnsChatInfo.put("lmid", new TableInfo.Column("lmid", "INTEGER", true, 1));
        _columnsChatInfo.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsChatInfo.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsChatInfo.put("friendOpenId", new TableInfo.Column("friendOpenId", "TEXT", false, 0));
        _columnsChatInfo.put("dot", new TableInfo.Column("dot", "INTEGER", true, 0));
        _columnsChatInfo.put("istop", new TableInfo.Column("istop", "INTEGER", true, 0));
        _columnsChatInfo.put("groupCode", new TableInfo.Column("groupCode", "INTEGER", true, 0));
        _columnsChatInfo.put("serviceCode", new TableInfo.Column("serviceCode", "INTEGER", true, 0));
        _columnsChatInfo.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsChatInfo.put("numbers", new TableInfo.Column("numbers", "INTEGER", true, 0));
        _columnsChatInfo.put("local", new TableInfo.Column("local", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatInfo = new TableInfo("ChatInfo", _columnsChatInfo, _foreignKeysChatInfo, _indicesChatInfo);
        final TableInfo _existingChatInfo = TableInfo.read(_db, "ChatInfo");
        if (! _infoChatInfo.equals(_existingChatInfo)) {
          throw new IllegalStateException("Migration didn't properly handle ChatInfo(cn.alvidor.qingcanyin.entity.ChatInfo).\n"
                  + " Expected:\n" + _infoChatInfo + "\n"
                  + " Found:\n" + _existingChatInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsApplyInfo = new HashMap<String, TableInfo.Column>(8);
        // id is the ApplyInfo key at position 1; every ApplyInfo column is checked as NOT NULL.
        _columnsApplyInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsApplyInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsApplyInfo.put("applyGroupCode", new TableInfo.Column("applyGroupCode", "INTEGER", true, 0));
        _columnsApplyInfo.put("remarks", new TableInfo.Column("remarks", "TEXT", true, 0));
        _columnsApplyInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsApplyInfo.put("cTime", new TableInfo.Column("cTime", "TEXT", true, 0));
        _columnsApplyInfo.put("openid", new TableInfo.Column("openid", "TEXT", true, 0));
        _columnsApplyInfo.put("applyOpenid", new TableInfo.Column("applyOpenid", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApplyInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApplyInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApplyInfo = new TableInfo("ApplyInfo", _columnsApplyInfo, _foreignKeysApplyInfo, _indicesApplyInfo);
        final TableInfo _existingApplyInfo = TableInfo.read(_db, "ApplyInfo");
        if (! _infoApplyInfo.equals(_existingApplyInfo)) {
          throw new IllegalStateException("Migration didn't properly handle ApplyInfo(cn.alvidor.qingcanyin.entity.NewFriendsInfo).\n"
                  + " Expected:\n" + _infoApplyInfo + "\n"
                  + " Found:\n" + _existingApplyInfo);
        }
      }
    }, "465e31f1327d14b11c9d5f1bdeb877a2", "e115abb84f544914dfa12c4c92053537");
    // The helper configuration reuses the context and file name from Room's DatabaseConfiguration
    // and attaches the callback above, so table creation, migration checks and opening all pass
    // through it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory held in the configuration, so the underlying SQLite
    // implementation is whatever that factory builds.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Registers the twelve entity tables for change tracking. A table left off this list would not
   * notify observers when its rows change, so it must match the tables created above.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "BusinessInfo","BusinessStoreInfo","DailyInfo","FunctionMenuInfo","MenuChildSecond","MenuCommon","OriginInfo","OriginUserInfo","UserInfo","GroupInfo","ChatInfo","ApplyInfo");
  }

  /**
   * Deletes every row from the twelve entity tables in one transaction, then checkpoints and
   * compacts the file. Table definitions and the metadata row remain, so the schema identity is
   * unchanged.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // because the deletes and VACUUM below can take a while.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Wrapping all deletes in one transaction makes them land together: if any statement throws,
      // none of the tables are emptied.
      super.beginTransaction();
      // The expected tables declare no foreign keys, so the order of these deletes does not
      // matter.
      _db.execSQL("DELETE FROM `BusinessInfo`");
      _db.execSQL("DELETE FROM `BusinessStoreInfo`");
      _db.execSQL("DELETE FROM `DailyInfo`");
      _db.execSQL("DELETE FROM `FunctionMenuInfo`");
      _db.execSQL("DELETE FROM `MenuChildSecond`");
      _db.execSQL("DELETE FROM `MenuCommon`");
      _db.execSQL("DELETE FROM `OriginInfo`");
      _db.execSQL("DELETE FROM `OriginUserInfo`");
      _db.execSQL("DELETE FROM `UserInfo`");
      _db.execSQL("DELETE FROM `GroupInfo`");
      _db.execSQL("DELETE FROM `ChatInfo`");
      _db.execSQL("DELETE FROM `ApplyInfo`");
      // Marks the transaction to commit; it is only reached when every delete succeeded.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally so it is closed even when a delete throws, committing only
      // if setTransactionSuccessful was reached.
      super.endTransaction();
      // A FULL write-ahead-log checkpoint moves committed pages back into the main database file;
      // the cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller was already in an
      // outer transaction and the one ended above was nested.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lazily creates the BusinessDao with double-checked locking: the unlocked null test makes
   * repeat calls cheap, and the second test inside the lock stops two threads racing past the
   * first test from building two instances.
   */
  @Override
  public BusinessDao businessDao() {
    if (_businessDao != null) {
      return _businessDao;
    } else {
      // Locks on the database object itself, so the three DAO accessors share one lock.
      synchronized(this) {
        if(_businessDao == null) {
          _businessDao = new BusinessDao_Impl(this);
        }
        return _businessDao;
      }
    }
  }

  /**
   * Same lazy double-checked creation as businessDao, producing one UserDao per database object.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same lazy double-checked creation, producing one ChatDao per database object.
   */
  @Override
  public ChatDao chatDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new ChatDao_Impl(this);
        }
        return _chatDao;
      }
    }
  }
}
