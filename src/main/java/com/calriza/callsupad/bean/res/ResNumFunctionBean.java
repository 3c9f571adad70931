/*
 * Response holding a single phoneNumber string, with a getter and setter.
 */
package com.calriza.callsupad.bean.res;

public class ResNumFunctionBean {

    private String phoneNumber;

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
