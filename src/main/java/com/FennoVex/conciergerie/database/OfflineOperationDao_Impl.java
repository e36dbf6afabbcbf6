/*
 * Keeps a queue of offline changes in the offline_operations table, through Room. Each row is one
 * change for a user and an agency. A row carries a sequence key, a state string, retry timing,
 * links to other rows by sequence (predecessor, parentOperation) and a projected flag. Writes use
 * an insert adapter, an update adapter that matches on sequence, and four shared bulk UPDATE
 * statements, each run in its own transaction. Reads copy every column back into an
 * OfflineOperation, or return a scalar, or return a LiveData that re-runs its query when a watched
 * table changes. All methods share the one RoomDatabase given to the constructor.
 */
package com.FennoVex.conciergerie.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineOperationDao_Impl implements OfflineOperationDao {
  // Database that every transaction, query and LiveData in this class goes through; it is set once
  // in the constructor and never replaced.
  private final RoomDatabase __db;

  // Inserts a whole OfflineOperation as a new row. Its SQL and its column-by-column binding are
  // defined in the constructor.
  private final EntityInsertionAdapter<OfflineOperation> __insertionAdapterOfOfflineOperation;

  // Rewrites every column of the one row whose sequence equals the object's sequence. It cannot
  // change which row is targeted, because sequence is both set and matched from the same field.
  private final EntityDeletionOrUpdateAdapter<OfflineOperation> __updateAdapterOfOfflineOperation;

  // Bulk statement that repoints predecessor links from one sequence to another. It is acquired
  // and released around each call, so two callers at once do not share bound arguments.
  private final SharedSQLiteStatement __preparedStmtOfReplacePredecessor;

  // Bulk statement that repoints parentOperation links, used the same way as the predecessor
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfReplaceParent;

  // Bulk statement that abandons one user's unfinished rows belonging to any agency other than the
  // given one.
  private final SharedSQLiteStatement __preparedStmtOfQuarantineOtherAgencies;

  // Bulk statement that clears the projected flag on one user's rows belonging to other agencies,
  // leaving their state untouched.
  private final SharedSQLiteStatement __preparedStmtOfClearOtherProjections;

  // Only builds the adapter and statement objects. Each SQL string is returned from createQuery
  // and compiled by Room when a statement is first acquired, so constructing this object touches
  // no tables.
  public OfflineOperationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineOperation = new EntityInsertionAdapter<OfflineOperation>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR ABORT makes a constraint violation throw and undo this statement. nullif turns
        // a sequence of 0 into NULL, so an object not yet given a sequence gets a value chosen by
        // SQLite instead of a literal 0. The 24 placeholders follow the column list in order, and
        // the bind method below must keep exactly that order.
        return "INSERT OR ABORT INTO `offline_operations` (`sequence`,`operationId`,`userId`,`agencyId`,`entity`,`localId`,`action`,`payload`,`original`,`proposed`,`baseRevision`,`createdAt`,`state`,`attempts`,`retryAt`,`failure`,`predecessor`,`parentOperation`,`remoteId`,`remoteRevision`,`parentId`,`projected`,`conflictId`,`resolutionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OfflineOperation value) {
        // The sequence is always bound, even when it is 0. The nullif in the SQL, not this code,
        // decides that 0 means "let SQLite choose". For example, sequence 0 is stored as whatever
        // SQLite assigns, while sequence 15 is stored as 15 and aborts if that value breaks a
        // constraint.
        stmt.bindLong(1, value.sequence);
        // Each nullable text field is bound as SQL NULL when the field is null, so the column
        // holds NULL rather than an empty string. Queries that compare such a column with = or IN
        // then never match that row.
        if (value.operationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.operationId);
        }
        // userId and agencyId are primitive ints, so they are never NULL in the table. Every user
        // and agency filter below relies on that.
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.agencyId);
        if (value.entity == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.entity);
        }
        stmt.bindLong(6, value.localId);
        if (value.action == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.action);
        }
        if (value.payload == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.payload);
        }
        if (value.original == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.original);
        }
        if (value.proposed == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.proposed);
        }
        // baseRevision and createdAt are primitives and are always bound as numbers. createdAt is
        // a long, so millisecond-sized values fit without overflow.
        stmt.bindLong(11, value.baseRevision);
        stmt.bindLong(12, value.createdAt);
        if (value.state == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.state);
        }
        stmt.bindLong(14, value.attempts);
        // retryAt is compared with the caller's time in ready(), so it must use the same unit as
        // the now value passed there.
        stmt.bindLong(15, value.retryAt);
        if (value.failure == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.failure);
        }
        // predecessor is a nullable Long. Null means no link and is stored as NULL, which stays
        // distinct from a link to sequence 0. replacePredecessor only touches rows whose value
        // equals a given sequence, so NULL rows are never rewritten.
        if (value.predecessor == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.predecessor);
        }
        // parentOperation follows the same NULL-or-sequence rule as predecessor and is rewritten
        // in bulk only by replaceParent.
        if (value.parentOperation == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.parentOperation);
        }
        // remoteId, remoteRevision and parentId are primitives, so they are never bound as NULL.
        // The remoteId queries below treat only values above 0 as a known remote id.
        stmt.bindLong(19, value.remoteId);
        stmt.bindLong(20, value.remoteRevision);
        stmt.bindLong(21, value.parentId);
        // The boolean is stored as 1 or 0, which the projected = 1 and projected = 0 filters in
        // the queries depend on.
        final int _tmp = value.projected ? 1 : 0;
        stmt.bindLong(22, _tmp);
        // conflictId and resolutionId are nullable Integers. NULL never equals a bound value, so
        // forConflict never returns a row whose conflictId is NULL.
        if (value.conflictId == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.conflictId);
        }
        if (value.resolutionId == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.resolutionId);
        }
      }
    };
    this.__updateAdapterOfOfflineOperation = new EntityDeletionOrUpdateAdapter<OfflineOperation>(__db) {
      @Override
      protected String createQuery() {
        // There are 24 SET placeholders followed by a 25th in the WHERE clause. sequence is set to
        // the same value it is matched on, so an update never renumbers a row.
        return "UPDATE OR ABORT `offline_operations` SET `sequence` = ?,`operationId` = ?,`userId` = ?,`agencyId` = ?,`entity` = ?,`localId` = ?,`action` = ?,`payload` = ?,`original` = ?,`proposed` = ?,`baseRevision` = ?,`createdAt` = ?,`state` = ?,`attempts` = ?,`retryAt` = ?,`failure` = ?,`predecessor` = ?,`parentOperation` = ?,`remoteId` = ?,`remoteRevision` = ?,`parentId` = ?,`projected` = ?,`conflictId` = ?,`resolutionId` = ? WHERE `sequence` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OfflineOperation value) {
        // Indices 1 to 24 are bound in the same order as the insert adapter. If a column is added,
        // both bind methods and both SQL column lists must change together.
        stmt.bindLong(1, value.sequence);
        if (value.operationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.operationId);
        }
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.agencyId);
        if (value.entity == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.entity);
        }
        stmt.bindLong(6, value.localId);
        if (value.action == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.action);
        }
        if (value.payload == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.payload);
        }
        if (value.original == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.original);
        }
        if (value.proposed == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.proposed);
        }
        stmt.bindLong(11, value.baseRevision);
        stmt.bindLong(12, value.createdAt);
        if (value.state == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.state);
        }
        stmt.bindLong(14, value.attempts);
        stmt.bindLong(15, value.retryAt);
        if (value.failure == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.failure);
        }
        if (value.predecessor == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.predecessor);
        }
        if (value.parentOperation == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.parentOperation);
        }
        stmt.bindLong(19, value.remoteId);
        stmt.bindLong(20, value.remoteRevision);
        stmt.bindLong(21, value.parentId);
        final int _tmp = value.projected ? 1 : 0;
        stmt.bindLong(22, _tmp);
        if (value.conflictId == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.conflictId);
        }
        if (value.resolutionId == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.resolutionId);
        }
        // The 25th argument selects the row. For example, an object with sequence 12 rewrites row
        // 12 only. If no row has sequence 12, nothing changes and no error is raised.
        stmt.bindLong(25, value.sequence);
      }
    };
    this.__preparedStmtOfReplacePredecessor = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders are new value, user, old value, in that order. All three binds in
        // replacePredecessor follow it.
        final String _query = "UPDATE offline_operations SET predecessor = ? WHERE userId = ? AND predecessor = ?";
        return _query;
      }
    };
    this.__preparedStmtOfReplaceParent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the predecessor statement, but it rewrites parentOperation. Rows whose
        // parentOperation is NULL never match.
        final String _query = "UPDATE offline_operations SET parentOperation = ? WHERE userId = ? AND parentOperation = ?";
        return _query;
      }
    };
    this.__preparedStmtOfQuarantineOtherAgencies = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets three columns at once, so an abandoned row also stops being projected. The NOT IN
        // test skips rows already CONFIRMED or ABANDONED, which keeps their earlier failure text.
        // A row with a NULL state also does not match, because NOT IN against NULL is not true in
        // SQL.
        final String _query = "UPDATE offline_operations SET state = 'ABANDONED', failure = 'agency_changed', projected = 0 WHERE userId = ? AND agencyId != ? AND state NOT IN ('CONFIRMED','ABANDONED')";
        return _query;
      }
    };
    this.__preparedStmtOfClearOtherProjections = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the flag changes. The rows keep their state, so unfinished rows of other agencies
        // stay unfinished but no longer show up in projected queries.
        final String _query = "UPDATE offline_operations SET projected = 0 WHERE userId = ? AND agencyId != ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final OfflineOperation operation) {
    // Guards against calling this blocking method while a suspending Room transaction is open.
    // Every blocking method here starts with the same check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the object and executes the insert. The returned row id is the value SQLite gave the
      // row, which matters when the sequence was sent as 0.
      final long _result = __insertionAdapterOfOfflineOperation.insertAndReturnId(operation);
      // Success is marked only after the insert returns. If the insert throws, for example on a
      // constraint abort, this line is skipped and endTransaction below rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineOperation operation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the UPDATE. The count of changed rows is not checked, so a stale or
      // unknown sequence passes silently.
      __updateAdapterOfOfflineOperation.handle(operation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replacePredecessor(final int userId, final long oldSequence, final long newSequence) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared statement. It must reach release in the outer finally on every path, or
    // later callers keep preparing fresh statements instead of reusing this one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfReplacePredecessor.acquire();
    int _argIndex = 1;
    // newSequence goes to index 1 because the SET placeholder comes first in the SQL. Swapping it
    // with oldSequence would reverse the direction of the rewrite.
    _stmt.bindLong(_argIndex, newSequence);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, oldSequence);
    // The transaction is opened inside the outer try, so release still runs if beginTransaction or
    // the update throws.
    try {
      __db.beginTransaction();
      try {
        // The number of rows changed is ignored. A call with no matching rows is a normal no-op.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfReplacePredecessor.release(_stmt);
    }
  }

  @Override
  public void replaceParent(final int userId, final long oldSequence, final long newSequence) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfReplaceParent.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newSequence);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, oldSequence);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfReplaceParent.release(_stmt);
    }
  }

  @Override
  public void quarantineOtherAgencies(final int userId, final int agencyId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfQuarantineOtherAgencies.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, agencyId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfQuarantineOtherAgencies.release(_stmt);
    }
  }

  @Override
  public void clearOtherProjections(final int userId, final int agencyId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOtherProjections.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, agencyId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearOtherProjections.release(_stmt);
    }
  }

  @Override
  public OfflineOperation find(final int userId, final long sequence) {
    final String _sql = "SELECT * FROM offline_operations WHERE userId = ? AND sequence = ?";
    // Takes a pooled query object sized for two arguments. It must be released in finally, after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sequence);
    __db.assertNotSuspendingTransaction();
    // Runs the query at once on the calling thread. false asks Room not to copy the cursor, and no
    // cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read, so the SELECT *
      // column order does not matter. If a column is missing from the table, this throws.
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
      final int _cursorIndexOfEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "entity");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _cursorIndexOfProposed = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed");
      final int _cursorIndexOfBaseRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "baseRevision");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
      final int _cursorIndexOfRetryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAt");
      final int _cursorIndexOfFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "failure");
      final int _cursorIndexOfPredecessor = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessor");
      final int _cursorIndexOfParentOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "parentOperation");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfRemoteRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteRevision");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfProjected = CursorUtil.getColumnIndexOrThrow(_cursor, "projected");
      final int _cursorIndexOfConflictId = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictId");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final OfflineOperation _result;
      // Only the first row is read. A missing row leaves the result null instead of throwing.
      if (_cursor.moveToFirst()) {
        _result = new OfflineOperation();
        _result.sequence = _cursor.getLong(_cursorIndexOfSequence);
        if (_cursor.isNull(_cursorIndexOfOperationId)) {
          _result.operationId = null;
        } else {
          _result.operationId = _cursor.getString(_cursorIndexOfOperationId);
        }
        // Primitive columns are read without a null test, so a NULL stored there would read as 0.
        _result.userId = _cursor.getInt(_cursorIndexOfUserId);
        _result.agencyId = _cursor.getInt(_cursorIndexOfAgencyId);
        if (_cursor.isNull(_cursorIndexOfEntity)) {
          _result.entity = null;
        } else {
          _result.entity = _cursor.getString(_cursorIndexOfEntity);
        }
        _result.localId = _cursor.getInt(_cursorIndexOfLocalId);
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _result.action = null;
        } else {
          _result.action = _cursor.getString(_cursorIndexOfAction);
        }
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _result.payload = null;
        } else {
          _result.payload = _cursor.getString(_cursorIndexOfPayload);
        }
        if (_cursor.isNull(_cursorIndexOfOriginal)) {
          _result.original = null;
        } else {
          _result.original = _cursor.getString(_cursorIndexOfOriginal);
        }
        if (_cursor.isNull(_cursorIndexOfProposed)) {
          _result.proposed = null;
        } else {
          _result.proposed = _cursor.getString(_cursorIndexOfProposed);
        }
        // baseRevision, localId, remoteId, remoteRevision and parentId are read as 32-bit ints,
        // while sequence, createdAt and retryAt are read as longs. The entity's field types decide
        // which.
        _result.baseRevision = _cursor.getInt(_cursorIndexOfBaseRevision);
        _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getString(_cursorIndexOfState);
        }
        _result.attempts = _cursor.getInt(_cursorIndexOfAttempts);
        _result.retryAt = _cursor.getLong(_cursorIndexOfRetryAt);
        if (_cursor.isNull(_cursorIndexOfFailure)) {
          _result.failure = null;
        } else {
          _result.failure = _cursor.getString(_cursorIndexOfFailure);
        }
        // getLong on a NULL column returns 0, so the isNull test is what keeps "no predecessor"
        // apart from a link to sequence 0.
        if (_cursor.isNull(_cursorIndexOfPredecessor)) {
          _result.predecessor = null;
        } else {
          _result.predecessor = _cursor.getLong(_cursorIndexOfPredecessor);
        }
        if (_cursor.isNull(_cursorIndexOfParentOperation)) {
          _result.parentOperation = null;
        } else {
          _result.parentOperation = _cursor.getLong(_cursorIndexOfParentOperation);
        }
        _result.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.remoteRevision = _cursor.getInt(_cursorIndexOfRemoteRevision);
        _result.parentId = _cursor.getInt(_cursorIndexOfParentId);
        // Any nonzero stored value reads as true, not only the 1 that the adapters write.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProjected);
        _result.projected = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfConflictId)) {
          _result.conflictId = null;
        } else {
          _result.conflictId = _cursor.getInt(_cursorIndexOfConflictId);
        }
        if (_cursor.isNull(_cursorIndexOfResolutionId)) {
          _result.resolutionId = null;
        } else {
          _result.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, so a pooled query is
      // never reused while its cursor is still open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineOperation forConflict(final int userId, final int conflictId) {
    // DESC with LIMIT 1 keeps only the highest sequence. For example, if rows 5 and 9 both carry
    // conflict 4 in CONFLICT state, row 9 is returned. Rows of that conflict in other states are
    // ignored.
    final String _sql = "SELECT * FROM offline_operations WHERE userId = ? AND conflictId = ? AND state = 'CONFLICT' ORDER BY sequence DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, conflictId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
      final int _cursorIndexOfEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "entity");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _cursorIndexOfProposed = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed");
      final int _cursorIndexOfBaseRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "baseRevision");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
      final int _cursorIndexOfRetryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAt");
      final int _cursorIndexOfFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "failure");
      final int _cursorIndexOfPredecessor = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessor");
      final int _cursorIndexOfParentOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "parentOperation");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfRemoteRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteRevision");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfProjected = CursorUtil.getColumnIndexOrThrow(_cursor, "projected");
      final int _cursorIndexOfConflictId = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictId");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final OfflineOperation _result;
      // Because of the ordering, the first row is already the newest match, so nothing else needs
      // scanning.
      if (_cursor.moveToFirst()) {
        _result = new OfflineOperation();
        _result.sequence = _cursor.getLong(_cursorIndexOfSequence);
        if (_cursor.isNull(_cursorIndexOfOperationId)) {
          _result.operationId = null;
        } else {
          _result.operationId = _cursor.getString(_cursorIndexOfOperationId);
        }
        _result.userId = _cursor.getInt(_cursorIndexOfUserId);
        _result.agencyId = _cursor.getInt(_cursorIndexOfAgencyId);
        if (_cursor.isNull(_cursorIndexOfEntity)) {
          _result.entity = null;
        } else {
          _result.entity = _cursor.getString(_cursorIndexOfEntity);
        }
        _result.localId = _cursor.getInt(_cursorIndexOfLocalId);
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _result.action = null;
        } else {
          _result.action = _cursor.getString(_cursorIndexOfAction);
        }
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _result.payload = null;
        } else {
          _result.payload = _cursor.getString(_cursorIndexOfPayload);
        }
        if (_cursor.isNull(_cursorIndexOfOriginal)) {
          _result.original = null;
        } else {
          _result.original = _cursor.getString(_cursorIndexOfOriginal);
        }
        if (_cursor.isNull(_cursorIndexOfProposed)) {
          _result.proposed = null;
        } else {
          _result.proposed = _cursor.getString(_cursorIndexOfProposed);
        }
        _result.baseRevision = _cursor.getInt(_cursorIndexOfBaseRevision);
        _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getString(_cursorIndexOfState);
        }
        _result.attempts = _cursor.getInt(_cursorIndexOfAttempts);
        _result.retryAt = _cursor.getLong(_cursorIndexOfRetryAt);
        if (_cursor.isNull(_cursorIndexOfFailure)) {
          _result.failure = null;
        } else {
          _result.failure = _cursor.getString(_cursorIndexOfFailure);
        }
        if (_cursor.isNull(_cursorIndexOfPredecessor)) {
          _result.predecessor = null;
        } else {
          _result.predecessor = _cursor.getLong(_cursorIndexOfPredecessor);
        }
        if (_cursor.isNull(_cursorIndexOfParentOperation)) {
          _result.parentOperation = null;
        } else {
          _result.parentOperation = _cursor.getLong(_cursorIndexOfParentOperation);
        }
        _result.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.remoteRevision = _cursor.getInt(_cursorIndexOfRemoteRevision);
        _result.parentId = _cursor.getInt(_cursorIndexOfParentId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProjected);
        _result.projected = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfConflictId)) {
          _result.conflictId = null;
        } else {
          _result.conflictId = _cursor.getInt(_cursorIndexOfConflictId);
        }
        if (_cursor.isNull(_cursorIndexOfResolutionId)) {
          _result.resolutionId = null;
        } else {
          _result.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        }
      } else {
        // Null here means no row is currently in CONFLICT for that id, including after such a row
        // has moved to another state.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineOperation latest(final int userId, final String entity, final int localId) {
    // Rows with a NULL state are also excluded, because != against NULL is not true. For example,
    // projected rows 3 (PENDING) and 8 (ABANDONED) for the same item return row 3.
    final String _sql = "SELECT * FROM offline_operations WHERE userId = ? AND entity = ? AND localId = ? AND projected = 1 AND state != 'ABANDONED' ORDER BY sequence DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    // A null entity is bound as NULL. entity = NULL is never true, so that call always returns
    // null.
    if (entity == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entity);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
      final int _cursorIndexOfEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "entity");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _cursorIndexOfProposed = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed");
      final int _cursorIndexOfBaseRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "baseRevision");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
      final int _cursorIndexOfRetryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAt");
      final int _cursorIndexOfFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "failure");
      final int _cursorIndexOfPredecessor = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessor");
      final int _cursorIndexOfParentOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "parentOperation");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfRemoteRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteRevision");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfProjected = CursorUtil.getColumnIndexOrThrow(_cursor, "projected");
      final int _cursorIndexOfConflictId = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictId");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final OfflineOperation _result;
      // The query has LIMIT 1, so at most one row can arrive here.
      if (_cursor.moveToFirst()) {
        _result = new OfflineOperation();
        _result.sequence = _cursor.getLong(_cursorIndexOfSequence);
        if (_cursor.isNull(_cursorIndexOfOperationId)) {
          _result.operationId = null;
        } else {
          _result.operationId = _cursor.getString(_cursorIndexOfOperationId);
        }
        _result.userId = _cursor.getInt(_cursorIndexOfUserId);
        _result.agencyId = _cursor.getInt(_cursorIndexOfAgencyId);
        if (_cursor.isNull(_cursorIndexOfEntity)) {
          _result.entity = null;
        } else {
          _result.entity = _cursor.getString(_cursorIndexOfEntity);
        }
        _result.localId = _cursor.getInt(_cursorIndexOfLocalId);
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _result.action = null;
        } else {
          _result.action = _cursor.getString(_cursorIndexOfAction);
        }
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _result.payload = null;
        } else {
          _result.payload = _cursor.getString(_cursorIndexOfPayload);
        }
        if (_cursor.isNull(_cursorIndexOfOriginal)) {
          _result.original = null;
        } else {
          _result.original = _cursor.getString(_cursorIndexOfOriginal);
        }
        if (_cursor.isNull(_cursorIndexOfProposed)) {
          _result.proposed = null;
        } else {
          _result.proposed = _cursor.getString(_cursorIndexOfProposed);
        }
        _result.baseRevision = _cursor.getInt(_cursorIndexOfBaseRevision);
        _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getString(_cursorIndexOfState);
        }
        _result.attempts = _cursor.getInt(_cursorIndexOfAttempts);
        _result.retryAt = _cursor.getLong(_cursorIndexOfRetryAt);
        if (_cursor.isNull(_cursorIndexOfFailure)) {
          _result.failure = null;
        } else {
          _result.failure = _cursor.getString(_cursorIndexOfFailure);
        }
        if (_cursor.isNull(_cursorIndexOfPredecessor)) {
          _result.predecessor = null;
        } else {
          _result.predecessor = _cursor.getLong(_cursorIndexOfPredecessor);
        }
        if (_cursor.isNull(_cursorIndexOfParentOperation)) {
          _result.parentOperation = null;
        } else {
          _result.parentOperation = _cursor.getLong(_cursorIndexOfParentOperation);
        }
        _result.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.remoteRevision = _cursor.getInt(_cursorIndexOfRemoteRevision);
        _result.parentId = _cursor.getInt(_cursorIndexOfParentId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProjected);
        _result.projected = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfConflictId)) {
          _result.conflictId = null;
        } else {
          _result.conflictId = _cursor.getInt(_cursorIndexOfConflictId);
        }
        if (_cursor.isNull(_cursorIndexOfResolutionId)) {
          _result.resolutionId = null;
        } else {
          _result.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineOperation> ready(final int userId, final int agencyId, final long now) {
    // PENDING, RETRY and SENDING rows all qualify once retryAt is at or before now. For example,
    // with now 1000, rows with retryAt 900 and 1000 are returned and a row with retryAt 1500
    // waits. Ascending sequence keeps them in the order they were queued.
    final String _sql = "SELECT * FROM offline_operations WHERE userId = ? AND agencyId = ? AND state IN ('PENDING','RETRY','SENDING') AND retryAt <= ? ORDER BY sequence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, agencyId);
    _argIndex = 3;
    // now must use the same unit as the stored retryAt values, because it is compared directly in
    // SQL.
    _statement.bindLong(_argIndex, now);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
      final int _cursorIndexOfEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "entity");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _cursorIndexOfProposed = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed");
      final int _cursorIndexOfBaseRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "baseRevision");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
      final int _cursorIndexOfRetryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAt");
      final int _cursorIndexOfFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "failure");
      final int _cursorIndexOfPredecessor = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessor");
      final int _cursorIndexOfParentOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "parentOperation");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfRemoteRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteRevision");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfProjected = CursorUtil.getColumnIndexOrThrow(_cursor, "projected");
      final int _cursorIndexOfConflictId = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictId");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      // The list is sized from the row count before reading. An empty result gives an empty list,
      // never null.
      final List<OfflineOperation> _result = new ArrayList<OfflineOperation>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row in query order and
      // stops when it returns false.
      while (_cursor.moveToNext()) {
        final OfflineOperation _item;
        _item = new OfflineOperation();
        _item.sequence = _cursor.getLong(_cursorIndexOfSequence);
        if (_cursor.isNull(_cursorIndexOfOperationId)) {
          _item.operationId = null;
        } else {
          _item.operationId = _cursor.getString(_cursorIndexOfOperationId);
        }
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item.agencyId = _cursor.getInt(_cursorIndexOfAgencyId);
        if (_cursor.isNull(_cursorIndexOfEntity)) {
          _item.entity = null;
        } else {
          _item.entity = _cursor.getString(_cursorIndexOfEntity);
        }
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _item.action = null;
        } else {
          _item.action = _cursor.getString(_cursorIndexOfAction);
        }
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _item.payload = null;
        } else {
          _item.payload = _cursor.getString(_cursorIndexOfPayload);
        }
        if (_cursor.isNull(_cursorIndexOfOriginal)) {
          _item.original = null;
        } else {
          _item.original = _cursor.getString(_cursorIndexOfOriginal);
        }
        if (_cursor.isNull(_cursorIndexOfProposed)) {
          _item.proposed = null;
        } else {
          _item.proposed = _cursor.getString(_cursorIndexOfProposed);
        }
        _item.baseRevision = _cursor.getInt(_cursorIndexOfBaseRevision);
        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          _item.state = _cursor.getString(_cursorIndexOfState);
        }
        _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
        _item.retryAt = _cursor.getLong(_cursorIndexOfRetryAt);
        if (_cursor.isNull(_cursorIndexOfFailure)) {
          _item.failure = null;
        } else {
          _item.failure = _cursor.getString(_cursorIndexOfFailure);
        }
        if (_cursor.isNull(_cursorIndexOfPredecessor)) {
          _item.predecessor = null;
        } else {
          _item.predecessor = _cursor.getLong(_cursorIndexOfPredecessor);
        }
        if (_cursor.isNull(_cursorIndexOfParentOperation)) {
          _item.parentOperation = null;
        } else {
          _item.parentOperation = _cursor.getLong(_cursorIndexOfParentOperation);
        }
        _item.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.remoteRevision = _cursor.getInt(_cursorIndexOfRemoteRevision);
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProjected);
        _item.projected = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfConflictId)) {
          _item.conflictId = null;
        } else {
          _item.conflictId = _cursor.getInt(_cursorIndexOfConflictId);
        }
        if (_cursor.isNull(_cursorIndexOfResolutionId)) {
          _item.resolutionId = null;
        } else {
          _item.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        }
        // Each row becomes a fresh OfflineOperation, so changing one list item never affects
        // another.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineOperation> projections(final int userId) {
    // There is no agency or state filter, so projected rows of any agency and any state appear,
    // unless clearOtherProjections or quarantineOtherAgencies has cleared their flag.
    final String _sql = "SELECT * FROM offline_operations WHERE userId = ? AND projected = 1 ORDER BY sequence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
      final int _cursorIndexOfEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "entity");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _cursorIndexOfProposed = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed");
      final int _cursorIndexOfBaseRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "baseRevision");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
      final int _cursorIndexOfRetryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAt");
      final int _cursorIndexOfFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "failure");
      final int _cursorIndexOfPredecessor = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessor");
      final int _cursorIndexOfParentOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "parentOperation");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfRemoteRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteRevision");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfProjected = CursorUtil.getColumnIndexOrThrow(_cursor, "projected");
      final int _cursorIndexOfConflictId = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictId");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final List<OfflineOperation> _result = new ArrayList<OfflineOperation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OfflineOperation _item;
        _item = new OfflineOperation();
        _item.sequence = _cursor.getLong(_cursorIndexOfSequence);
        if (_cursor.isNull(_cursorIndexOfOperationId)) {
          _item.operationId = null;
        } else {
          _item.operationId = _cursor.getString(_cursorIndexOfOperationId);
        }
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item.agencyId = _cursor.getInt(_cursorIndexOfAgencyId);
        if (_cursor.isNull(_cursorIndexOfEntity)) {
          _item.entity = null;
        } else {
          _item.entity = _cursor.getString(_cursorIndexOfEntity);
        }
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _item.action = null;
        } else {
          _item.action = _cursor.getString(_cursorIndexOfAction);
        }
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _item.payload = null;
        } else {
          _item.payload = _cursor.getString(_cursorIndexOfPayload);
        }
        if (_cursor.isNull(_cursorIndexOfOriginal)) {
          _item.original = null;
        } else {
          _item.original = _cursor.getString(_cursorIndexOfOriginal);
        }
        if (_cursor.isNull(_cursorIndexOfProposed)) {
          _item.proposed = null;
        } else {
          _item.proposed = _cursor.getString(_cursorIndexOfProposed);
        }
        _item.baseRevision = _cursor.getInt(_cursorIndexOfBaseRevision);
        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          _item.state = _cursor.getString(_cursorIndexOfState);
        }
        _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
        _item.retryAt = _cursor.getLong(_cursorIndexOfRetryAt);
        if (_cursor.isNull(_cursorIndexOfFailure)) {
          _item.failure = null;
        } else {
          _item.failure = _cursor.getString(_cursorIndexOfFailure);
        }
        if (_cursor.isNull(_cursorIndexOfPredecessor)) {
          _item.predecessor = null;
        } else {
          _item.predecessor = _cursor.getLong(_cursorIndexOfPredecessor);
        }
        if (_cursor.isNull(_cursorIndexOfParentOperation)) {
          _item.parentOperation = null;
        } else {
          _item.parentOperation = _cursor.getLong(_cursorIndexOfParentOperation);
        }
        _item.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.remoteRevision = _cursor.getInt(_cursorIndexOfRemoteRevision);
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProjected);
        _item.projected = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfConflictId)) {
          _item.conflictId = null;
        } else {
          _item.conflictId = _cursor.getInt(_cursorIndexOfConflictId);
        }
        if (_cursor.isNull(_cursorIndexOfResolutionId)) {
          _item.resolutionId = null;
        } else {
          _item.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<OfflineOperation>> observeUnfinished(final int userId) {
    // NOT IN skips rows with a NULL state, so such rows are never reported as unfinished.
    final String _sql = "SELECT * FROM offline_operations WHERE userId = ? AND state NOT IN ('CONFIRMED','ABANDONED') ORDER BY sequence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once here. Every later re-run of the LiveData reuses this same bound
    // query object.
    _statement.bindLong(_argIndex, userId);
    // The LiveData re-runs the callable whenever Room reports a change to offline_operations, and
    // false means the query is not wrapped in a transaction. No query runs at this call; Room runs
    // it when the LiveData becomes active, which is why the blocking-transaction check is absent.
    return __db.getInvalidationTracker().createLiveData(new String[]{"offline_operations"}, false, new Callable<List<OfflineOperation>>() {
      @Override
      public List<OfflineOperation> call() throws Exception {
        // This runs on each refresh. Unlike the one-shot queries, this path only closes the cursor
        // and keeps the statement for the next refresh.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "entity");
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
          final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfProposed = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed");
          final int _cursorIndexOfBaseRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "baseRevision");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfRetryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAt");
          final int _cursorIndexOfFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "failure");
          final int _cursorIndexOfPredecessor = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessor");
          final int _cursorIndexOfParentOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "parentOperation");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final int _cursorIndexOfRemoteRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteRevision");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfProjected = CursorUtil.getColumnIndexOrThrow(_cursor, "projected");
          final int _cursorIndexOfConflictId = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictId");
          final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
          final List<OfflineOperation> _result = new ArrayList<OfflineOperation>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OfflineOperation _item;
            _item = new OfflineOperation();
            _item.sequence = _cursor.getLong(_cursorIndexOfSequence);
            if (_cursor.isNull(_cursorIndexOfOperationId)) {
              _item.operationId = null;
            } else {
              _item.operationId = _cursor.getString(_cursorIndexOfOperationId);
            }
            _item.userId = _cursor.getInt(_cursorIndexOfUserId);
            _item.agencyId = _cursor.getInt(_cursorIndexOfAgencyId);
            if (_cursor.isNull(_cursorIndexOfEntity)) {
              _item.entity = null;
            } else {
              _item.entity = _cursor.getString(_cursorIndexOfEntity);
            }
            _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _item.action = null;
            } else {
              _item.action = _cursor.getString(_cursorIndexOfAction);
            }
            if (_cursor.isNull(_cursorIndexOfPayload)) {
              _item.payload = null;
            } else {
              _item.payload = _cursor.getString(_cursorIndexOfPayload);
            }
            if (_cursor.isNull(_cursorIndexOfOriginal)) {
              _item.original = null;
            } else {
              _item.original = _cursor.getString(_cursorIndexOfOriginal);
            }
            if (_cursor.isNull(_cursorIndexOfProposed)) {
              _item.proposed = null;
            } else {
              _item.proposed = _cursor.getString(_cursorIndexOfProposed);
            }
            _item.baseRevision = _cursor.getInt(_cursorIndexOfBaseRevision);
            _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            if (_cursor.isNull(_cursorIndexOfState)) {
              _item.state = null;
            } else {
              _item.state = _cursor.getString(_cursorIndexOfState);
            }
            _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
            _item.retryAt = _cursor.getLong(_cursorIndexOfRetryAt);
            if (_cursor.isNull(_cursorIndexOfFailure)) {
              _item.failure = null;
            } else {
              _item.failure = _cursor.getString(_cursorIndexOfFailure);
            }
            if (_cursor.isNull(_cursorIndexOfPredecessor)) {
              _item.predecessor = null;
            } else {
              _item.predecessor = _cursor.getLong(_cursorIndexOfPredecessor);
            }
            if (_cursor.isNull(_cursorIndexOfParentOperation)) {
              _item.parentOperation = null;
            } else {
              _item.parentOperation = _cursor.getLong(_cursorIndexOfParentOperation);
            }
            _item.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
            _item.remoteRevision = _cursor.getInt(_cursorIndexOfRemoteRevision);
            _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfProjected);
            _item.projected = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfConflictId)) {
              _item.conflictId = null;
            } else {
              _item.conflictId = _cursor.getInt(_cursorIndexOfConflictId);
            }
            if (_cursor.isNull(_cursorIndexOfResolutionId)) {
              _item.resolutionId = null;
            } else {
              _item.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
            }
            _result.add(_item);
          }
          // A new list is built on every refresh, so observers always receive a fresh list object.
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
  public LiveData<List<OfflineOperation>> observeRecentConfirmations(final int userId) {
    // The subquery reads the payload of the schedule_snapshots row whose kind is 'offline_agency'
    // and casts it to an integer. For example, if that payload holds 4, only agency 4 rows are
    // listed, newest first. With no such snapshot row, the subquery yields NULL, nothing matches,
    // and the list is empty.
    final String _sql = "SELECT * FROM offline_operations WHERE userId = ? AND state = 'CONFIRMED' AND projected = 0 AND agencyId = (SELECT CAST(payload AS INTEGER) FROM schedule_snapshots WHERE kind = 'offline_agency') ORDER BY sequence DESC LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // Both tables are watched, so a new agency in schedule_snapshots refreshes this list even when
    // no operation row has changed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"offline_operations",
        "schedule_snapshots"}, false, new Callable<List<OfflineOperation>>() {
      @Override
      public List<OfflineOperation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "entity");
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
          final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfProposed = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed");
          final int _cursorIndexOfBaseRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "baseRevision");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfRetryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAt");
          final int _cursorIndexOfFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "failure");
          final int _cursorIndexOfPredecessor = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessor");
          final int _cursorIndexOfParentOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "parentOperation");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final int _cursorIndexOfRemoteRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteRevision");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfProjected = CursorUtil.getColumnIndexOrThrow(_cursor, "projected");
          final int _cursorIndexOfConflictId = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictId");
          final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
          // Because of LIMIT 10, this list never holds more than ten items.
          final List<OfflineOperation> _result = new ArrayList<OfflineOperation>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OfflineOperation _item;
            _item = new OfflineOperation();
            _item.sequence = _cursor.getLong(_cursorIndexOfSequence);
            if (_cursor.isNull(_cursorIndexOfOperationId)) {
              _item.operationId = null;
            } else {
              _item.operationId = _cursor.getString(_cursorIndexOfOperationId);
            }
            _item.userId = _cursor.getInt(_cursorIndexOfUserId);
            _item.agencyId = _cursor.getInt(_cursorIndexOfAgencyId);
            if (_cursor.isNull(_cursorIndexOfEntity)) {
              _item.entity = null;
            } else {
              _item.entity = _cursor.getString(_cursorIndexOfEntity);
            }
            _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _item.action = null;
            } else {
              _item.action = _cursor.getString(_cursorIndexOfAction);
            }
            if (_cursor.isNull(_cursorIndexOfPayload)) {
              _item.payload = null;
            } else {
              _item.payload = _cursor.getString(_cursorIndexOfPayload);
            }
            if (_cursor.isNull(_cursorIndexOfOriginal)) {
              _item.original = null;
            } else {
              _item.original = _cursor.getString(_cursorIndexOfOriginal);
            }
            if (_cursor.isNull(_cursorIndexOfProposed)) {
              _item.proposed = null;
            } else {
              _item.proposed = _cursor.getString(_cursorIndexOfProposed);
            }
            _item.baseRevision = _cursor.getInt(_cursorIndexOfBaseRevision);
            _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            if (_cursor.isNull(_cursorIndexOfState)) {
              _item.state = null;
            } else {
              _item.state = _cursor.getString(_cursorIndexOfState);
            }
            _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
            _item.retryAt = _cursor.getLong(_cursorIndexOfRetryAt);
            if (_cursor.isNull(_cursorIndexOfFailure)) {
              _item.failure = null;
            } else {
              _item.failure = _cursor.getString(_cursorIndexOfFailure);
            }
            if (_cursor.isNull(_cursorIndexOfPredecessor)) {
              _item.predecessor = null;
            } else {
              _item.predecessor = _cursor.getLong(_cursorIndexOfPredecessor);
            }
            if (_cursor.isNull(_cursorIndexOfParentOperation)) {
              _item.parentOperation = null;
            } else {
              _item.parentOperation = _cursor.getLong(_cursorIndexOfParentOperation);
            }
            _item.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
            _item.remoteRevision = _cursor.getInt(_cursorIndexOfRemoteRevision);
            _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfProjected);
            _item.projected = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfConflictId)) {
              _item.conflictId = null;
            } else {
              _item.conflictId = _cursor.getInt(_cursorIndexOfConflictId);
            }
            if (_cursor.isNull(_cursorIndexOfResolutionId)) {
              _item.resolutionId = null;
            } else {
              _item.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
            }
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
  public boolean hasUncertainCreations(final int userId) {
    // attempts > 0 leaves out rows that were never sent. For example, a RETRY POST with attempts 0
    // gives false, while a SENDING POST with attempts 1 gives true. Non-POST actions never count.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM offline_operations WHERE userId = ? AND action = 'POST' AND state IN ('SENDING','RETRY') AND attempts > 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // SELECT EXISTS always returns exactly one row holding 0 or 1. The false branch only covers
      // a cursor that is somehow empty.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer reminderIdentity(final int userId, final int remoteId) {
    // There is no ORDER BY, so if several rows match, SQL does not promise which localId comes
    // first.
    final String _sql = "SELECT localId FROM offline_operations WHERE userId = ? AND entity = 'locations' AND action = 'POST' AND remoteId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, remoteId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        // NULL tests column 0 directly, since the query selects only localId.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean hasProjections(final int userId) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM offline_operations WHERE userId = ? AND projected = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> observeReconciled(final int userId, final String entity,
      final int localId) {
    // Only rows with remoteId above 0 count, and the newest sequence wins. For example,
    // unprojected rows 4 (remoteId 0) and 8 (remoteId 55) give 55. A projected row 10 with
    // remoteId 60 is skipped until its flag is cleared.
    final String _sql = "SELECT remoteId FROM offline_operations WHERE userId = ? AND entity = ? AND localId = ? AND projected = 0 AND remoteId > 0 ORDER BY sequence DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    if (entity == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entity);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, localId);
    // The LiveData emits null while nothing matches. It re-queries on any change to
    // offline_operations, even changes to unrelated rows.
    return __db.getInvalidationTracker().createLiveData(new String[]{"offline_operations"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            // Null also covers a null entity, which binds NULL and never matches.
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

  @Override
  public Integer remoteId(final int userId, final String entity, final int localId) {
    // Unlike observeReconciled, this has no projected filter. For example, a projected row 10 with
    // remoteId 60 beats an unprojected row 8 with remoteId 55, while a row with remoteId 0 is
    // never picked.
    final String _sql = "SELECT remoteId FROM offline_operations WHERE userId = ? AND entity = ? AND localId = ? AND remoteId > 0 ORDER BY sequence DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    if (entity == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entity);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this DAO needs no Room type converters. Its only non-SQL type, the boolean
  // projected flag, is mapped to 1 or 0 inline.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
