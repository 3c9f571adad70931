package com.calriza.callsupad.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * Generic reply wrapper with an int code, a message and a typed payload. toString renders all
 * three as JSON through fastjson.
 */
public class ResponseBean<T> {

    private int code;
    private String msg;
    /**
     * Public as well as having a getter and setter, so code can read or assign it directly.
     */
    public T data;

    /**
     * No-argument form for bean mappers: code is 0 and msg and data are null.
     */
    public ResponseBean() {}

    public ResponseBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Chains to the two-argument constructor, then sets the payload.
     */
    public ResponseBean(int code, String msg, T data) {
        this(code, msg);
        this.data = data;
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
