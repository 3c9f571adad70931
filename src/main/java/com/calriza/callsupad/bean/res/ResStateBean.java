/*
 * One state entry: a display name and a code string.
 */
package com.calriza.callsupad.bean.res;

public class ResStateBean {

    private String name;
    private String code;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
