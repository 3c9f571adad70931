/*
 * Request body with one ids string, as passed to reqUpdateRead, rendered as JSON by fastjson in
 * toString.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqUpdateReadBean {

    private String ids;

    public String getIds() { return ids; }
    public void setIds(String ids) { this.ids = ids; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
