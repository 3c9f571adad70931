/*
 * Serializable through BaseBean and wraps one display number string. Its only constructor takes
 * that value, so there is no no-argument constructor.
 */
package com.calriza.callsupad.bean;

import com.calriza.callsupad.base.BaseBean;

public class DisNumberBean extends BaseBean {

    private String disNumber;

    public DisNumberBean(String disNumber) { this.disNumber = disNumber; }

    public String getDisNumber() { return disNumber; }
    public void setDisNumber(String disNumber) { this.disNumber = disNumber; }
}
