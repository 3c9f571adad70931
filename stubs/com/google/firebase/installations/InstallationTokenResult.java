// Stand-in for Firebase Installations (and its Task type from play-services-tasks), written for this project: no network, no Google config.
package com.google.firebase.installations;

public class InstallationTokenResult {
    private final String token;

    InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
