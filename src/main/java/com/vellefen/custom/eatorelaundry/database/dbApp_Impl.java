package com.vellefen.custom.eatorelaundry.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DatabaseConfiguration;
import unnamed.ForeignKeyInfo;
import unnamed.ForeignKeyWithSequence;
import unnamed.FrameworkSQLiteDatabase;
import unnamed.IndexInfo;
import unnamed.InvalidationTracker;
import unnamed.NotificationDao;
import unnamed.RoomOpenHelper;
import unnamed.SimpleSQLiteQuery;
import unnamed.SupportSQLiteDatabase;
import unnamed.SupportSQLiteOpenHelper;
import unnamed.TableColumnInfo;
import unnamed.TableInfo;
import unnamed.ValidationResult;

@SuppressWarnings("unchecked")
public final class dbApp_Impl extends dbApp {
  /**
   * Null until the first getNotificationDao call; volatile so the unsynchronized read there sees a
   * fully built instance.
   */
  public volatile NotificationDao _notificationDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The callback is given version 1, and the first hash passed after it must match the
    // identity_hash written in createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Callback(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The cast means any SupportSQLiteDatabase that is not a FrameworkSQLiteDatabase fails
        // here with ClassCastException.
        final FrameworkSQLiteDatabase _frameworkDb = (FrameworkSQLiteDatabase) _db;
        // Every column is NOT NULL, so rows cannot hold nulls; id is assigned by AUTOINCREMENT.
        _frameworkDb.delegate.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `notransaksi` TEXT NOT NULL, `jenis` TEXT NOT NULL, `image` TEXT NOT NULL, `idx` TEXT NOT NULL, `waktu` TEXT NOT NULL, `status` INTEGER NOT NULL)");
        _frameworkDb.delegate.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master table keeps a single row under id 42; INSERT OR REPLACE overwrites that row
        // instead of failing on the duplicate key if this runs again.
        _frameworkDb.delegate.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9e5ac3ef7ae6bd00a534232af0af5ba9')");
      }

      @Override
      public ValidationResult validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: id is position 1 of the primary key, every other column has position 0
        // (not in the key), all are not-null and none has a default.
        final HashMap<String, TableColumnInfo> _columnsNotification = new HashMap<String, TableColumnInfo>(9);
        _columnsNotification.put("id", new TableColumnInfo("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("title", new TableColumnInfo("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("body", new TableColumnInfo("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("notransaksi", new TableColumnInfo("notransaksi", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("jenis", new TableColumnInfo("jenis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("image", new TableColumnInfo("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("idx", new TableColumnInfo("idx", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("waktu", new TableColumnInfo("waktu", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("status", new TableColumnInfo("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The table declares no foreign keys or indices, so the expected sets are empty and any
        // extra index found later causes a mismatch.
        final HashSet<ForeignKeyInfo> _foreignKeysNotification = new HashSet<ForeignKeyInfo>(0);
        final HashSet<IndexInfo> _indicesNotification = new HashSet<IndexInfo>(0);
        final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);

        // Read the schema that is actually present in the database
        final FrameworkSQLiteDatabase _frameworkDb = (FrameworkSQLiteDatabase) _db;
        final HashMap<String, TableColumnInfo> _existingColumns = new HashMap<String, TableColumnInfo>();
        final Cursor _columnCursor = _frameworkDb.query(new SimpleSQLiteQuery("PRAGMA table_info(`notification`)"));
        try {
          // A result with no columns leaves _existingColumns empty, so the comparison below
          // reports a mismatch instead of throwing.
          if (_columnCursor.getColumnCount() > 0) {
            final int _nameIndex = _columnCursor.getColumnIndex("name");
            final int _typeIndex = _columnCursor.getColumnIndex("type");
            final int _notNullIndex = _columnCursor.getColumnIndex("notnull");
            final int _pkIndex = _columnCursor.getColumnIndex("pk");
            final int _defaultValueIndex = _columnCursor.getColumnIndex("dflt_value");
            while (_columnCursor.moveToNext()) {
              final String _name = _columnCursor.getString(_nameIndex);
              final String _type = _columnCursor.getString(_typeIndex);
              final boolean _notNull = _columnCursor.getInt(_notNullIndex) != 0;
              // SQLite reports pk as the 1-based position within the primary key, or 0 when the
              // column is not part of it, which matches the 1 and 0 used above.
              final int _primaryKeyPosition = _columnCursor.getInt(_pkIndex);
              final String _defaultValue = _columnCursor.getString(_defaultValueIndex);
              _existingColumns.put(_name, new TableColumnInfo(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, TableInfo.CREATED_FROM_DATABASE));
            }
          }
        } finally {
          _columnCursor.close();
        }

        final HashSet<ForeignKeyInfo> _existingForeignKeys = new HashSet<ForeignKeyInfo>();
        final Cursor _foreignKeyCursor = _frameworkDb.query(new SimpleSQLiteQuery("PRAGMA foreign_key_list(`notification`)"));
        try {
          final int _idIndex = _foreignKeyCursor.getColumnIndex("id");
          final int _seqIndex = _foreignKeyCursor.getColumnIndex("seq");
          final int _tableIndex = _foreignKeyCursor.getColumnIndex("table");
          final int _onDeleteIndex = _foreignKeyCursor.getColumnIndex("on_delete");
          final int _onUpdateIndex = _foreignKeyCursor.getColumnIndex("on_update");
          final List<ForeignKeyWithSequence> _mappings = TableInfo.readForeignKeyFieldMappings(_foreignKeyCursor);
          // Rows are visited by position because the mapping list was read from the same cursor
          // and the loop needs random access to it.
          final int _count = _foreignKeyCursor.getCount();
          for (int _i = 0; _i < _count; _i++) {
            _foreignKeyCursor.moveToPosition(_i);
            // Only the first row of each foreign key starts a new entry
            if (_foreignKeyCursor.getInt(_seqIndex) != 0) {
              continue;
            }
            // The from and to lists are filled from every mapping with this key id, in list order.
            // For example, a two-column key with rows seq 0 and 1 yields one ForeignKeyInfo with
            // two entries in each list.
            final int _id = _foreignKeyCursor.getInt(_idIndex);
            final ArrayList<String> _fromColumns = new ArrayList<String>();
            final ArrayList<String> _toColumns = new ArrayList<String>();
            for (ForeignKeyWithSequence _mapping : _mappings) {
              if (_mapping.id == _id) {
                _fromColumns.add(_mapping.from);
                _toColumns.add(_mapping.to);
              }
            }
            _existingForeignKeys.add(new ForeignKeyInfo(_foreignKeyCursor.getString(_tableIndex), _foreignKeyCursor.getString(_onDeleteIndex),
                _foreignKeyCursor.getString(_onUpdateIndex), _fromColumns, _toColumns));
          }
        } finally {
          _foreignKeyCursor.close();
        }

        HashSet<IndexInfo> _existingIndices;
        final Cursor _indexCursor = _frameworkDb.query(new SimpleSQLiteQuery("PRAGMA index_list(`notification`)"));
        try {
          final int _nameIndex = _indexCursor.getColumnIndex("name");
          final int _originIndex = _indexCursor.getColumnIndex("origin");
          final int _uniqueIndex = _indexCursor.getColumnIndex("unique");
          if (_nameIndex == -1 || _originIndex == -1 || _uniqueIndex == -1) {
            _existingIndices = null;
          } else {
            _existingIndices = new HashSet<IndexInfo>();
            while (_indexCursor.moveToNext()) {
              // Only origin "c" (an index made by CREATE INDEX) is kept; SQLite's automatic
              // indices for UNIQUE or PRIMARY KEY constraints are skipped.
              if (!"c".equals(_indexCursor.getString(_originIndex))) {
                continue;
              }
              final IndexInfo _index = TableInfo.readIndex(_frameworkDb, _indexCursor.getString(_nameIndex),
                  _indexCursor.getInt(_uniqueIndex) == 1);
              // One index that cannot be read makes the whole set null and stops the scan.
              if (_index == null) {
                _existingIndices = null;
                break;
              }
              _existingIndices.add(_index);
            }
          }
        } finally {
          _indexCursor.close();
        }

        final TableInfo _existingNotification = new TableInfo("notification", _existingColumns, _existingForeignKeys, _existingIndices);
        // On mismatch the message prints the expected and found descriptions so the schema
        // difference can be seen.
        if (! _infoNotification.equals(_existingNotification)) {
          return new ValidationResult(false, "notification(com.vellefen.custom.eatorelaundry.database.dbEntity).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        // A valid result carries no message.
        return new ValidationResult(true, null);
      }
    }, "9e5ac3ef7ae6bd00a534232af0af5ba9", "f629db91c9640b2ceb7a08ed615b14d6");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // The context is checked only after the callback is built but before the factory is called, so
    // a null context never reaches the factory.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openCallback);
    // The configuration's factory decides which helper implementation is returned.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so both maps are empty and notification is the only table
    // watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notification");
  }

  @Override
  public NotificationDao getNotificationDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check under the lock keeps two racing threads from creating two instances.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao(this);
        }
        return _notificationDao;
      }
    }
  }
}
