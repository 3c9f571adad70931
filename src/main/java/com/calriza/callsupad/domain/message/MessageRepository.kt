/*
 * Forwards inserts to MessageDao; call it from a coroutine.
 */
package com.calriza.callsupad.domain.message

class MessageRepository(private val messageDao: MessageDao) {

    suspend fun insert(entity: MessageEntity) {
        messageDao.insert(entity)
    }
}
