/*
 * Carries one message record as a mutable data class: text, type, read flags, file paths and
 * conversation display fields such as unread count and the mute, black, top and hide flags.
 */
package com.calriza.callsupad.bean

import com.calriza.callsupad.base.BaseBean
import java.util.Date

/**
 * Callers must pass mNum, hDisNum, hNum, content and date, since only these have no defaults.
 */
data class DisMessageBean(
    var id: Long = 0,
    var mNum: String,
    var hDisNum: String,
    var hNum: String,
    var hCode: String? = null,
    var status: Int = 0,
    var content: String,
    var isRead: Boolean = false,
    var isMine: Boolean = false,
    var msgType: Int = 0,
    var netPath: String? = null,  //网络文件路径
    var localPath: String? = null,
    var date: Date,
    var attach: String? = null,
    var bid: Long = 0,
    var name: String? = null,  //用户姓名
    var avatar: String? = null,
    var unreadCount: Int = 0,  //未读消息数量
    var did: Long = 0,
    var isMute: Boolean = false,
    var isBlack: Boolean = false,
    var isTop: Boolean = false,
    var isHide: Boolean = false

) : BaseBean()
