package com.calriza.callsupad.domain.message

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room binds to the table "message_311", and renaming it points at a different table. sendTime
 * defaults to creation time in epoch milliseconds. arriveTime and readTime stay 0 until set.
 */
@Entity(tableName = "message_311")
class MessageEntity(var userSip: String,                // sip account
                    var content: String,                // send content
                    var contentType: Int,               // send type
                    var sourceNumber: String,           // original number
                    var destinationNumber: String,      // target number
                    var destinationCountryCode: String, // country code of target number
                    var attachMessage: String,          // attachment message
                    var destinationDisplay: String,     // display name of target number
                    var attachmentUriOnline: String,    // Online address of attachment
                    var attachmentUriLocal: String,     // Local save path of attachment
                    var isHaveRead: Boolean = false,    // Whether to read or not
                    var isArrive: Boolean = false,      // Is it sent successfully
                    var isSourceDelete: Boolean = false,
                    var isDestinationDelete: Boolean = false,
                    var sendTime: Long = System.currentTimeMillis(),
                    var arriveTime: Long = 0,
                    var readTime: Long = 0) {

    /**
     * 0 means the row is not stored yet, and Room assigns the key on insert. Update matches rows
     * by this id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

}
