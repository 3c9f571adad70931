/*
 * Request body updating one number's settings: a nickname and two int flags keyed by
 * phoneNumberId, rendered as JSON by fastjson in toString.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqUpdateNumBean {

    private long phoneNumberId;
    private String nickname;
    private int muteFlag;
    /**
     * fastjson takes the JSON key from the getter name, so renaming this field's getter changes
     * the key that is sent.
     */
    private int ariplaneModeFlag;

    public long getPhoneNumberId() { return phoneNumberId; }
    public void setPhoneNumberId(long phoneNumberId) { this.phoneNumberId = phoneNumberId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public int getMuteFlag() { return muteFlag; }
    public void setMuteFlag(int muteFlag) { this.muteFlag = muteFlag; }
    public int getAriplaneModeFlag() { return ariplaneModeFlag; }
    public void setAriplaneModeFlag(int ariplaneModeFlag) { this.ariplaneModeFlag = ariplaneModeFlag; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
