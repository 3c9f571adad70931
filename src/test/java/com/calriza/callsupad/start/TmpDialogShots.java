package com.calriza.callsupad.start;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.bean.res.ResNoticeBean;
import com.calriza.callsupad.custom.DialogForceUpdate;
import com.calriza.callsupad.custom.DialogNotice;
import com.calriza.callsupad.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpDialogShots {
    static void shot(Dialog d, String name) throws Exception {
        AppFlow.idle(200);
        View root = d.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/i5-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("[dlg] " + name + " " + root.getWidth() + "x" + root.getHeight() + " " + AppFlow.texts(root));
    }

    @Test
    public void shots() throws Exception {
        AppFlow.server();
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogForceUpdate u = new DialogForceUpdate(a);
        u.show();
        shot(u, "update");
        u.dismiss();
        List<ResNoticeBean.NoticeBean> l = new ArrayList<>();
        ResNoticeBean.NoticeBean n = new ResNoticeBean.NoticeBean();
        n.setTitle("Maintenance"); n.setContent("Calls pause at night for an hour.");
        l.add(n); l.add(n);
        DialogNotice dn = new DialogNotice(a, l);
        dn.show();
        shot(dn, "notice");
    }
}
