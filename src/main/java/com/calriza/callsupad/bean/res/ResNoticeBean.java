/*
 * Notice list response: a lastTime marker plus the notices, each with title, content and time
 * strings.
 */
package com.calriza.callsupad.bean.res;

import java.util.List;

public class ResNoticeBean {

    /**
     * Same String type as the lastTime parameter of NetRequestContract.reqNotice, so the value can
     * be handed to that method without conversion.
     */
    private String lastTime;
    private List<NoticeBean> noticeList;

    public String getLastTime() { return lastTime; }
    public void setLastTime(String lastTime) { this.lastTime = lastTime; }
    public List<NoticeBean> getNoticeList() { return noticeList; }
    public void setNoticeList(List<NoticeBean> noticeList) { this.noticeList = noticeList; }

    public static class NoticeBean {
        private String title;
        private String content;
        /**
         * Kept as a string; no date parsing happens here.
         */
        private String time;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
    }
}
