/*
 * Points from an extra bonus and the resulting total, the same two int fields as ResPointsBean.
 */
package com.calriza.callsupad.bean.res;

public class ResExtraBonusBean {

    private int points;
    private int totalPoints;

    public int getPoints() { return points; }
    public void setPoints(int points) { this.points = points; }
    public int getTotalPoints() { return totalPoints; }
    public void setTotalPoints(int totalPoints) { this.totalPoints = totalPoints; }
}
