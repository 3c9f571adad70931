/*
 * Carries one int type, 0 if never set. It always appears in the JSON from toString.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqFunctionNumBean {

    private int type;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
