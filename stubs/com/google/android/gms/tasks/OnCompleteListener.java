// Stand-in for Firebase Installations (and its Task type from play-services-tasks), written for this project: no network, no Google config.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
