/*
 * Carries the current and new password strings. toString puts both values into the JSON text.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqChangePwdBean {

    private String currentPassword;
    private String newPassword;

    public String getCurrentPassword() { return currentPassword; }
    public void setCurrentPassword(String currentPassword) { this.currentPassword = currentPassword; }
    public String getNewPassword() { return newPassword; }
    public void setNewPassword(String newPassword) { this.newPassword = newPassword; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
