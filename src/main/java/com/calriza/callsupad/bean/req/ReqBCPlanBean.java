/*
 * Carries one iso string. toString emits it as a JSON object, which is empty braces when iso is
 * null under fastjson defaults.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqBCPlanBean {

    private String iso;

    public String getIso() { return iso; }
    public void setIso(String iso) { this.iso = iso; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
