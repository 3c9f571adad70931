package com.calriza.callsupad.netty;

/**
 * Message tags (the "msgtag" of each JSON line on the socket); each tag's wire text is its name.
 */
public enum TCPMsgType {
    login, hb, receive_sms,
    sip_calling, sip_calling_res, sip_calling_auto,
    sip_cancel, sip_cancel_res,
    sip_ringing, sip_ringing_res,
    sip_connected, sip_connected_res,
    sip_disconnected, sip_disconnected_res,
    sip_rejected, sip_rejected_res,
    sip_no_response, sip_no_response_res,
    sip_user_busy, sip_dtmf,
    conf_join, conf_hangup,
    points_log, unhandle_income_call;

    public String getType() {
        return name();
    }
}
