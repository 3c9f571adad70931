/*
 * Room database at schema version 1 with a single MessageEntity table, reached through its
 * MessageDao accessor.
 */
package com.calriza.callsupad.domain

import androidx.room.Database
import androidx.room.RoomDatabase
import com.calriza.callsupad.domain.message.MessageDao
import com.calriza.callsupad.domain.message.MessageEntity

@Database(entities = [MessageEntity::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
}
