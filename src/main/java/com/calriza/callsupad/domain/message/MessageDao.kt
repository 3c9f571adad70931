/*
 * Room access for table message_311: all rows observed as LiveData, plus suspending single-row
 * insert and update.
 */
package com.calriza.callsupad.domain.message

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface MessageDao {
    @Query("SELECT * FROM message_311")
    fun getAllMessage(): LiveData<List<MessageEntity>>

    @Insert
    suspend fun insert(entity: MessageEntity)

    @Update
    suspend fun update(entity: MessageEntity)
}
