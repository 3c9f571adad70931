/*
 * One text message record: a long id, formNumber and toNumber, and the content.
 */
package com.calriza.callsupad.bean.res;

public class ResSmsBean {

    /**
     * Primitive, so the id reads 0 when no value was set.
     */
    private long id;
    private String formNumber;
    private String toNumber;
    private String content;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getFormNumber() { return formNumber; }
    public void setFormNumber(String formNumber) { this.formNumber = formNumber; }
    public String getToNumber() { return toNumber; }
    public void setToNumber(String toNumber) { this.toNumber = toNumber; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
