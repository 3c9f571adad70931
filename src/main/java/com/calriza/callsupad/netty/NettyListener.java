/*
 * Receives each inbound message string and each int connection-status code from the socket layer.
 */
package com.calriza.callsupad.netty;

public interface NettyListener {

    void onMessageResponse(String msg);

    void onConnectChanged(int status);
}
