/*
 * Response bean for one number with its iso and country strings; it implements Serializable, which
 * most response beans here do not.
 */
package com.calriza.callsupad.bean.res;

import java.io.Serializable;

public class ResBCNumberBean implements Serializable {

    private String number;
    private String iso;
    private String country;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getIso() { return iso; }
    public void setIso(String iso) { this.iso = iso; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
}
