/*
 * Stores and reads message rows through Room: two statement adapters turn a MessageEntity into the
 * 18 bound parameters of an insert or an update, and a cursor loop turns rows back into entities.
 * The constructor must run first, because it builds both adapters around the shared database
 * handle that every method uses. insert and update run as suspending calls inside a write
 * transaction. getAllMessage returns LiveData that reruns a full-table query whenever the tracked
 * table is invalidated, so observers see writes made through insert or update.
 */
package com.calriza.callsupad.domain.message;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class MessageDao_Impl implements MessageDao {
  /**
   * Shared by both adapters and all three methods; transactions, cursor queries and the
   * invalidation tracker all come from this one handle.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert; it compiles its statement from createQuery and fills
   * it through bind.
   */
  private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

  /**
   * Built once and reused for every update, in the same way as the insertion adapter but with its
   * own SQL and one extra parameter.
   */
  private final EntityDeletionOrUpdateAdapter<MessageEntity> __updateAdapterOfMessageEntity;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity that was never saved lets the
        // database choose its id, while a nonzero id is written as given. OR IGNORE means a row
        // that breaks a constraint, such as a duplicate id, is skipped without an exception, so
        // insert gives no sign that nothing was written.
        return "INSERT OR IGNORE INTO `message` (`id`,`userSip`,`content`,`contentType`,`sourceNumber`,`destinationNumber`,`destinationCountryCode`,`attachMessage`,`destinationDisplay`,`attachmentUriOnline`,`attachmentUriLocal`,`isHaveRead`,`isArrive`,`isSourceDelete`,`isDestinationDelete`,`sendTime`,`arriveTime`,`readTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
        // Indexes 1 to 18 follow the column order in the query string, so adding or reordering a
        // column means changing both together. Example: an entity with id 0 binds 0 here, which
        // nullif then maps to NULL.
        stmt.bindLong(1, value.getId());
        // Each nullable string goes through bindNull when absent, so a missing value is stored as
        // SQL NULL rather than as text.
        if (value.getUserSip() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserSip());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        stmt.bindLong(4, value.getContentType());
        if (value.getSourceNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSourceNumber());
        }
        if (value.getDestinationNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDestinationNumber());
        }
        if (value.getDestinationCountryCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDestinationCountryCode());
        }
        if (value.getAttachMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAttachMessage());
        }
        if (value.getDestinationDisplay() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDestinationDisplay());
        }
        if (value.getAttachmentUriOnline() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAttachmentUriOnline());
        }
        if (value.getAttachmentUriLocal() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAttachmentUriLocal());
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; getAllMessage reads any
        // nonzero value back as true.
        _tmp = value.isHaveRead() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isArrive() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSourceDelete() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDestinationDelete() ? 1 : 0;
        stmt.bindLong(15, _tmp_3);
        // The three times are bound as raw longs with no conversion, so they keep whatever unit
        // the entity holds.
        stmt.bindLong(16, value.getSendTime());
        stmt.bindLong(17, value.getArriveTime());
        stmt.bindLong(18, value.getReadTime());
      }
    };
    this.__updateAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice, once in SET and once in the WHERE clause, so the row is found by
        // the entity's current id and keeps it. If no row has that id, nothing changes and no
        // error is raised; OR ABORT makes a constraint violation stop the statement and throw.
        return "UPDATE OR ABORT `message` SET `id` = ?,`userSip` = ?,`content` = ?,`contentType` = ?,`sourceNumber` = ?,`destinationNumber` = ?,`destinationCountryCode` = ?,`attachMessage` = ?,`destinationDisplay` = ?,`attachmentUriOnline` = ?,`attachmentUriLocal` = ?,`isHaveRead` = ?,`isArrive` = ?,`isSourceDelete` = ?,`isDestinationDelete` = ?,`sendTime` = ?,`arriveTime` = ?,`readTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
        // Parameters 1 to 18 mirror the insert binding one for one; only parameter 19 is new.
        stmt.bindLong(1, value.getId());
        if (value.getUserSip() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserSip());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        stmt.bindLong(4, value.getContentType());
        if (value.getSourceNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSourceNumber());
        }
        if (value.getDestinationNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDestinationNumber());
        }
        if (value.getDestinationCountryCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDestinationCountryCode());
        }
        if (value.getAttachMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAttachMessage());
        }
        if (value.getDestinationDisplay() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDestinationDisplay());
        }
        if (value.getAttachmentUriOnline() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAttachmentUriOnline());
        }
        if (value.getAttachmentUriLocal() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAttachmentUriLocal());
        }
        final int _tmp;
        _tmp = value.isHaveRead() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isArrive() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSourceDelete() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDestinationDelete() ? 1 : 0;
        stmt.bindLong(15, _tmp_3);
        stmt.bindLong(16, value.getSendTime());
        stmt.bindLong(17, value.getArriveTime());
        stmt.bindLong(18, value.getReadTime());
        // Binds the WHERE id from the same getter as parameter 1, so an update can't move a row to
        // a different id.
        stmt.bindLong(19, value.getId());
      }
    };
  }

  @Override
  public Object insert(final MessageEntity entity, final Continuation<? super Unit> continuation) {
    // The true flag marks the work as a transaction, so Room runs the Callable on its transaction
    // executor while the caller suspends until call returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally; if it throws,
        // that step is skipped and endTransaction in finally rolls the work back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMessageEntity.insert(entity);
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the value the suspended caller resumes with.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final MessageEntity entity, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the update statement for this one entity; a row that doesn't exist is not
          // treated as an error.
          __updateAdapterOfMessageEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<MessageEntity>> getAllMessage() {
    // Reads every column of every row with no WHERE or ORDER BY, so list order is whatever SQLite
    // returns.
    final String _sql = "SELECT * FROM MESSAGE";
    // The statement comes from Room's shared pool with zero arguments; it stays acquired for the
    // life of the Callable and is returned in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData is tied to the table name given here, so a write to that table reruns call and
    // posts a fresh list; false means the query itself is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"MESSAGE"}, false, new Callable<List<MessageEntity>>() {
      @Override
      public List<MessageEntity> call() throws Exception {
        // false asks DBUtil for the cursor as it is, without copying it; null passes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, not position, so SELECT * works whatever the table's column
          // order; a missing column throws instead of yielding -1.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserSip = CursorUtil.getColumnIndexOrThrow(_cursor, "userSip");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfSourceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceNumber");
          final int _cursorIndexOfDestinationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "destinationNumber");
          final int _cursorIndexOfDestinationCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "destinationCountryCode");
          final int _cursorIndexOfAttachMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "attachMessage");
          final int _cursorIndexOfDestinationDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "destinationDisplay");
          final int _cursorIndexOfAttachmentUriOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentUriOnline");
          final int _cursorIndexOfAttachmentUriLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentUriLocal");
          final int _cursorIndexOfIsHaveRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaveRead");
          final int _cursorIndexOfIsArrive = CursorUtil.getColumnIndexOrThrow(_cursor, "isArrive");
          final int _cursorIndexOfIsSourceDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isSourceDelete");
          final int _cursorIndexOfIsDestinationDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDestinationDelete");
          final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
          final int _cursorIndexOfArriveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "arriveTime");
          final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
          // Sized from the row count so the list need not grow; an empty table gives an empty
          // list, never null.
          final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MessageEntity _item;
            final String _tmpUserSip;
            // getString yields null for a NULL column, which matches the bindNull calls in both
            // adapters.
            _tmpUserSip = _cursor.getString(_cursorIndexOfUserSip);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final int _tmpContentType;
            _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            final String _tmpSourceNumber;
            _tmpSourceNumber = _cursor.getString(_cursorIndexOfSourceNumber);
            final String _tmpDestinationNumber;
            _tmpDestinationNumber = _cursor.getString(_cursorIndexOfDestinationNumber);
            final String _tmpDestinationCountryCode;
            _tmpDestinationCountryCode = _cursor.getString(_cursorIndexOfDestinationCountryCode);
            final String _tmpAttachMessage;
            _tmpAttachMessage = _cursor.getString(_cursorIndexOfAttachMessage);
            final String _tmpDestinationDisplay;
            _tmpDestinationDisplay = _cursor.getString(_cursorIndexOfDestinationDisplay);
            final String _tmpAttachmentUriOnline;
            _tmpAttachmentUriOnline = _cursor.getString(_cursorIndexOfAttachmentUriOnline);
            final String _tmpAttachmentUriLocal;
            _tmpAttachmentUriLocal = _cursor.getString(_cursorIndexOfAttachmentUriLocal);
            final boolean _tmpIsHaveRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsHaveRead);
            // Any nonzero value counts as true, the inverse of the 1/0 mapping used in bind.
            _tmpIsHaveRead = _tmp != 0;
            final boolean _tmpIsArrive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsArrive);
            _tmpIsArrive = _tmp_1 != 0;
            final boolean _tmpIsSourceDelete;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSourceDelete);
            _tmpIsSourceDelete = _tmp_2 != 0;
            final boolean _tmpIsDestinationDelete;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDestinationDelete);
            _tmpIsDestinationDelete = _tmp_3 != 0;
            final long _tmpSendTime;
            _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
            final long _tmpArriveTime;
            _tmpArriveTime = _cursor.getLong(_cursorIndexOfArriveTime);
            final long _tmpReadTime;
            _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
            // The constructor takes every column except id, so the id is filled in afterwards
            // through setId.
            _item = new MessageEntity(_tmpUserSip,_tmpContent,_tmpContentType,_tmpSourceNumber,_tmpDestinationNumber,_tmpDestinationCountryCode,_tmpAttachMessage,_tmpDestinationDisplay,_tmpAttachmentUriOnline,_tmpAttachmentUriLocal,_tmpIsHaveRead,_tmpIsArrive,_tmpIsSourceDelete,_tmpIsDestinationDelete,_tmpSendTime,_tmpArriveTime,_tmpReadTime);
            final int _tmpId;
            // The id is read as an int and passed to setId, while both adapters bind it with
            // bindLong.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws partway through.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // finalize runs only once the Callable is garbage-collected, so the pooled statement stays
        // acquired for as long as the LiveData holds the Callable.
        _statement.release();
      }
    });
  }
}
