/*
 * Pairs a sip string with an int total_points. The snake_case field keeps that name in
 * getTotal_points and setTotal_points.
 */
package com.calriza.callsupad.bean;

public class TCPUpdateCreditBean {

    private String sip;
    private int total_points;

    public String getSip() { return sip; }
    public void setSip(String sip) { this.sip = sip; }
    public int getTotal_points() { return total_points; }
    public void setTotal_points(int total_points) { this.total_points = total_points; }
}
