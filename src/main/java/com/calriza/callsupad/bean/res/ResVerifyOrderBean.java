/*
 * Purchase verification result: givePoints and the new totalPoints, both ints.
 */
package com.calriza.callsupad.bean.res;

public class ResVerifyOrderBean {

    private int totalPoints;
    private int givePoints;

    public int getTotalPoints() { return totalPoints; }
    public void setTotalPoints(int totalPoints) { this.totalPoints = totalPoints; }
    public int getGivePoints() { return givePoints; }
    public void setGivePoints(int givePoints) { this.givePoints = givePoints; }
}
