package com.calriza.callsupad;

import java.net.URI;

public class Constants {

    /**
     * Billing environment sent with every order verification.
     */
    public static String environment = "production";

    public enum OrderType {
        POINTS(1), NUMBER(2), CALL_OUT(3);

        private final int status;

        OrderType(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * The one setting for the server: system property "callsupad.api" (scheme://host:port) replaces
     * scheme, host and port of the code's default and keeps its path.
     */
    public static String apiBase(String codeDefault) {
        String api = System.getProperty("callsupad.api");
        if (api == null || api.trim().isEmpty()) return codeDefault;
        URI to = URI.create(api.trim());
        return to.getScheme() + "://" + to.getRawAuthority() + URI.create(codeDefault).getRawPath();
    }

    public static String getAgreementUrl(String localeStr) {
        return "http://www.example/agreement_" + localeStr + ".html";
    }

    public static String getPrivacyUrl(String localeStr) {
        return "http://www.example/privacy_" + localeStr + ".html";
    }
}
