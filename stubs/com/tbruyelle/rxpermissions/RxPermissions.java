// Stand-in for RxPermissions 0.x/1.x (on RxJava 1), written for this project: checks and requests real Android permissions.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import rx.Observable;
import rx.Subscriber;

/** request() emits true once every permission is granted, false otherwise, then completes. */
public class RxPermissions {
    private static final String TAG = "RxPermissionsFragment";
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean allGranted(String[] permissions) {
        for (String p : permissions) if (!isGranted(p)) return false;
        return true;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Context c = context;
                while (!(c instanceof FragmentActivity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
                if (allGranted(permissions) || !(c instanceof FragmentActivity)) {
                    subscriber.onNext(allGranted(permissions));
                    subscriber.onCompleted();
                    return;
                }
                PermissionsFragment fragment = new PermissionsFragment();
                fragment.subscriber = subscriber;
                ((FragmentActivity) c).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
                fragment.requestPermissions(permissions, 42);
            }
        });
    }

    /** Headless fragment that receives the result of one request and then removes itself. */
    public static class PermissionsFragment extends Fragment {
        Subscriber<? super Boolean> subscriber;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(granted);
                subscriber.onCompleted();
            }
            subscriber = null;
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
