/*
 * One shared mutable holder, SC, for in-memory app state such as the current contact.
 */
package com.calriza.callsupad.domain.centralization

import com.calriza.callsupad.domain.contact.model.Contact

/**
 * 例子：将StateCenter中的属性进行统一的管理，在本类中分类。
 */
class StateCenter {
    var currentContact: Contact? = null
}

val SC = StateCenter()
