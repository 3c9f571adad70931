package com.calriza.callsupad.domain

import androidx.room.RoomDatabase
import com.calriza.callsupad.domain.message.MessageDao

/**
 * Room generates the implementation at build time; messageDao() is the only DAO it exposes.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
}
