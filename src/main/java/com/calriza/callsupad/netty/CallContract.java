/*
 * Holds the string values used for a call signal's type, SIP flag and direction; only audio calls
 * have a type constant.
 */
package com.calriza.callsupad.netty;

/**
 * @Description 通信约定
 */
public class CallContract {

    /**
     * 呼叫类型
     */
    public static class CallType {
        public static final String AUDIO = "AUDIO";
    }

    /**
     * 是否是SIP
     */
    public static class IsSip {
        public static final String YES = "YES";
        public static final String NO = "NO";
    }

    /**
     * 呼叫方向
     */
    public static class Direction {
        public static final String in = "in";// 呼入
        public static final String out = "out"; // 呼出
    }
}
