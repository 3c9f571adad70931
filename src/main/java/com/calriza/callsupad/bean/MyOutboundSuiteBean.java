/*
 * Holds a single suite name string, null until set.
 */
package com.calriza.callsupad.bean;

public class MyOutboundSuiteBean {

    private String suiteName;

    public String getSuiteName() { return suiteName; }
    public void setSuiteName(String suiteName) { this.suiteName = suiteName; }
}
