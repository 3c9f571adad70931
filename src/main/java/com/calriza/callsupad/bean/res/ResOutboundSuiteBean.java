/*
 * Response wrapping a list of outbound suites, each with a long id, suiteName and googlePayCode.
 */
package com.calriza.callsupad.bean.res;

import java.util.List;

public class ResOutboundSuiteBean {

    private List<OutboundSuiteBean> outboundSuiteList;

    public List<OutboundSuiteBean> getOutboundSuiteList() { return outboundSuiteList; }
    public void setOutboundSuiteList(List<OutboundSuiteBean> outboundSuiteList) { this.outboundSuiteList = outboundSuiteList; }

    /**
     * Same three fields as ResBCPlanBean but a separate type, so one cannot be passed where the
     * other is expected.
     */
    public static class OutboundSuiteBean {
        private long id;
        private String suiteName;
        private String googlePayCode;

        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public String getSuiteName() { return suiteName; }
        public void setSuiteName(String suiteName) { this.suiteName = suiteName; }
        public String getGooglePayCode() { return googlePayCode; }
        public void setGooglePayCode(String googlePayCode) { this.googlePayCode = googlePayCode; }
    }
}
