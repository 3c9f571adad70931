/*
 * Immutable event pairing a contact-change status code with the affected contact; the status-only
 * constructor leaves the contact null, so receivers must check it first.
 */
package com.calriza.callsupad.event;

import com.calriza.callsupad.db.DBContactBean;

public class EventContact {

    private final int status; // 0 insert, 1 delete, 2 update, 5 import
    private final DBContactBean contact;

    public EventContact(int status) { this(status, null); }

    public EventContact(int status, DBContactBean contact) {
        this.status = status;
        this.contact = contact;
    }

    public int getStatus() { return status; }
    public DBContactBean getContact() { return contact; }
}
