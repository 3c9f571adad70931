/*
 * Mutable contact record whose number may be null and whose type defaults to PhoneBook.
 */
package com.calriza.callsupad.domain.contact.model

/**
 * ## 联系人
 */
data class Contact(
    var number: String? = null,
    var type: ContactType = ContactType.PhoneBook
) {
    enum class ContactType {
        PhoneBook, Anonymous, CustomerService
    }
}
