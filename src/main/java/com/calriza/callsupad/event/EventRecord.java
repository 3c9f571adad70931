/*
 * Empty event type with no fields; only its class carries meaning.
 */
package com.calriza.callsupad.event;

public class EventRecord {
}
