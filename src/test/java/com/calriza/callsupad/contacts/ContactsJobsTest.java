package com.calriza.callsupad.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.Launcher;
import com.calriza.callsupad.R;
import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    @Before
    public void setUp() {
        AppFlow.server();
    }

    private MainActivity main() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        guide.findViewById(R.id.tv_buy_credits).performClick();
        MainActivity main = AppFlow.next(MainActivity.class, 5000);
        AppFlow.idle(500);
        return main;
    }

    @Test
    public void explore() {
        MainActivity main = main();
        main.findViewById(R.id.navigation_bar_item0).performClick();
        AppFlow.idle(500);
        System.out.println("[x] " + AppFlow.texts(main.getWindow().getDecorView()));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("[x] dialog " + (d == null ? null : AppFlow.texts(d.getWindow().getDecorView())));
    }
}
