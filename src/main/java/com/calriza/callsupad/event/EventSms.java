/*
 * Immutable event carrying a list of messages and an int type code; the list reference is stored
 * as given, not copied.
 */
package com.calriza.callsupad.event;

import com.calriza.callsupad.db.DBMessageBean;

import java.util.List;

public class EventSms {

    private final List<DBMessageBean> messages;
    private final int type; // SMSEvent type

    public EventSms(List<DBMessageBean> messages, int type) {
        this.messages = messages;
        this.type = type;
    }

    public List<DBMessageBean> getMessages() { return messages; }
    public int getType() { return type; }
}
