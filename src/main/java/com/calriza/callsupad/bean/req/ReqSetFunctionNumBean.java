/*
 * Three ints (type, setType and id) and a number string. The ints always serialise, as 0 when
 * unset, while a null number is omitted under fastjson defaults.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqSetFunctionNumBean {

    private int type;
    private int setType;
    private int id;
    private String number;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getSetType() { return setType; }
    public void setSetType(int setType) { this.setType = setType; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
