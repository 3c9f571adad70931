/*
 * Immutable event that hands one CallSignalBean, set at construction and possibly null, to whoever
 * receives it.
 */
package com.calriza.callsupad.event;

import com.calriza.callsupad.bean.CallSignalBean;

public class EventCallSignal {

    private final CallSignalBean callSignalBean;

    public EventCallSignal(CallSignalBean callSignalBean) { this.callSignalBean = callSignalBean; }

    public CallSignalBean getCallSignalBean() { return callSignalBean; }
}
