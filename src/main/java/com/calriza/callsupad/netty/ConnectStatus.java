/*
 * Socket connection states, each paired with the int code that NettyClient stores and reports to
 * NettyListener.
 */
package com.calriza.callsupad.netty;

/**
 * 功能描述：Socket 连接状态
 **/
public enum ConnectStatus {
    IDLE(-1),
    CONNECTING(0),
    SUCCESS(1),
    PASSIVE_DISCONNECT(2),  // 被动断开
    ACTIVE_DISCONNECT(3),   // 主动断开
    ERROR(4);
    private int status;

    ConnectStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

}
