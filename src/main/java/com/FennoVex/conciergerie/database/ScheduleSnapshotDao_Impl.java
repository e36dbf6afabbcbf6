/*
 * Implements the snapshot DAO on top of a RoomDatabase. Writes run inside a transaction. Reads map
 * the kind and payload columns of the first matching row into a ScheduleSnapshot, or return null.
 * save goes through an upsert adapter that pairs an INSERT with an UPDATE keyed on kind.
 * deleteMatching reuses one shared prepared statement. find runs its query once on the caller's
 * thread, while observe wraps the same query in LiveData that reruns whenever the invalidation
 * tracker reports a change to schedule_snapshots.
 */
package com.FennoVex.conciergerie.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduleSnapshotDao_Impl implements ScheduleSnapshotDao {
  private final RoomDatabase __db;

  private final EntityUpsertionAdapter<ScheduleSnapshot> __upsertionAdapterOfScheduleSnapshot;

  // Compiled once and shared between calls, so every acquire in deleteMatching must be matched by
  // a release or the statement cannot be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMatching;

  public ScheduleSnapshotDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteMatching = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM schedule_snapshots WHERE kind LIKE ?";
        return _query;
      }
    };
    // The upsertion adapter tries the INSERT first and falls back to the UPDATE when the insert
    // hits a unique-key conflict. Saving twice with the same kind therefore rewrites the payload
    // instead of failing.
    this.__upsertionAdapterOfScheduleSnapshot = new EntityUpsertionAdapter<ScheduleSnapshot>(new EntityInsertionAdapter<ScheduleSnapshot>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `schedule_snapshots` (`kind`,`payload`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ScheduleSnapshot entity) {
        // Parameter indexes are 1-based and follow the column list (kind, payload). A null field
        // binds SQL NULL instead of throwing.
        if (entity.kind == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.kind);
        }
        if (entity.payload == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.payload);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<ScheduleSnapshot>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE `schedule_snapshots` SET `kind` = ?,`payload` = ? WHERE `kind` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ScheduleSnapshot entity) {
        if (entity.kind == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.kind);
        }
        if (entity.payload == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.payload);
        }
        // The third parameter fills WHERE kind = ?, so the row rewritten is the one whose kind
        // equals the entity's kind. A null kind binds NULL, and no row compares equal to NULL.
        if (entity.kind == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.kind);
        }
      }
    });
  }

  @Override
  public void deleteMatching(final String pattern) {
    // Blocking call. It asserts it is not inside a suspending transaction before taking the shared
    // statement.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMatching.acquire();
    int _argIndex = 1;
    // A null pattern binds NULL, and kind LIKE NULL is never true, so nothing is deleted. With the
    // pattern 'a%', every row whose kind starts with a is removed.
    if (pattern == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pattern);
    }
    // The outer finally returns the statement to the shared slot even if the delete throws. The
    // inner finally ends the transaction, which commits only if setTransactionSuccessful was
    // reached.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteMatching.release(_stmt);
    }
  }

  @Override
  public void save(final ScheduleSnapshot snapshot) {
    __db.assertNotSuspendingTransaction();
    // The upsert runs in its own transaction, so the insert attempt and any fallback update commit
    // together or not at all.
    __db.beginTransaction();
    try {
      __upsertionAdapterOfScheduleSnapshot.upsert(snapshot);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<ScheduleSnapshot> observe(final String kind) {
    final String _sql = "SELECT * FROM schedule_snapshots WHERE kind = ?";
    // Takes a pooled query with one argument slot. It is released only in the callable's finalize,
    // because the LiveData may run this query many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (kind == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kind);
    }
    // false runs each query outside a transaction. The callable runs again every time
    // schedule_snapshots is invalidated while the LiveData is active, so every change to the table
    // produces a fresh emission.
    return __db.getInvalidationTracker().createLiveData(new String[] {"schedule_snapshots"}, false, new Callable<ScheduleSnapshot>() {
      @Override
      @Nullable
      public ScheduleSnapshot call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
          final ScheduleSnapshot _result;
          // Only the first row is read. An empty result yields null, which the LiveData emits as
          // its value.
          if (_cursor.moveToFirst()) {
            final String _tmpKind;
            if (_cursor.isNull(_cursorIndexOfKind)) {
              _tmpKind = null;
            } else {
              _tmpKind = _cursor.getString(_cursorIndexOfKind);
            }
            final String _tmpPayload;
            if (_cursor.isNull(_cursorIndexOfPayload)) {
              _tmpPayload = null;
            } else {
              _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
            }
            _result = new ScheduleSnapshot(_tmpKind,_tmpPayload);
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
        // Gives the pooled query back once the callable is garbage-collected, since there is no
        // point at which the last rerun is known.
        _statement.release();
      }
    });
  }

  @Override
  @Nullable
  public ScheduleSnapshot find(final String kind) {
    final String _sql = "SELECT * FROM schedule_snapshots WHERE kind = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (kind == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kind);
    }
    // find blocks the calling thread. The assertion rejects calls made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final ScheduleSnapshot _result;
      // No row for this kind gives null. A null kind also gives null, because the = comparison
      // with NULL never matches.
      if (_cursor.moveToFirst()) {
        final String _tmpKind;
        if (_cursor.isNull(_cursorIndexOfKind)) {
          _tmpKind = null;
        } else {
          _tmpKind = _cursor.getString(_cursorIndexOfKind);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        _result = new ScheduleSnapshot(_tmpKind,_tmpPayload);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right away, unlike in observe, because this query runs exactly once.
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
