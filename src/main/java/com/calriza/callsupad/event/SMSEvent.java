/*
 * Gives each SMS event kind a fixed int code, 0 to 3, usable as EventSms's int type.
 */
package com.calriza.callsupad.event;

public enum SMSEvent {
    RECEIVE(0), READING(1), DELETE(2), FUNCTION(3);

    private final int type;

    SMSEvent(int type) { this.type = type; }

    public int getType() { return type; }
}
