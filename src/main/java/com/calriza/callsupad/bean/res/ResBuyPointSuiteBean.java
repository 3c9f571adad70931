/*
 * One point suite with a string id, a name and a firstCharge flag; the id is a String here, while
 * the plan beans use long ids.
 */
package com.calriza.callsupad.bean.res;

public class ResBuyPointSuiteBean {

    private String id;
    private String name;
    private boolean firstCharge;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isFirstCharge() { return firstCharge; }
    public void setFirstCharge(boolean firstCharge) { this.firstCharge = firstCharge; }
}
