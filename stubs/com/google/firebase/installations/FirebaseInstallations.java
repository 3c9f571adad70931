// Stand-in for Firebase Installations (and its Task type from play-services-tasks), written for this project: no network, no Google config.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

/** Hands out a token generated on this device, kept for the life of the process. */
public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    private String token;

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (token == null || forceRefresh) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            token = sb.toString();
        }
        return new Task<>(new InstallationTokenResult(token), null);
    }
}
