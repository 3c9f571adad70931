/*
 * Server result codes kept as strings; getType returns the raw code text.
 */
package com.calriza.callsupad.netty;

/**
 * @Description TCP code
 */
public enum TCPCodeType {
    Verify_Fail("-100002");

    private String type;

    TCPCodeType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
