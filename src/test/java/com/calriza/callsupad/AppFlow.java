package com.calriza.callsupad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.calriza.callsupad.netty.ConnectStatus;
import com.calriza.callsupad.netty.NettyClient;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Test support: the replacement backend on loopback, and driving the app's main looper in real time. */
public final class AppFlow {
    private static BackendServer server;
    private static Application lastApp;

    private AppFlow() {
    }

    /**
     * Starts the replacement backend once and points the app's one server setting at it. Called first in
     * each test, it also drops what the previous test's app left in statics that outlive it: the event
     * bus (its services stay subscribed) and the socket client's connection, once a pending retry landed.
     */
    public static synchronized BackendServer server() {
        if (RuntimeEnvironment.getApplication() != lastApp) {
            lastApp = RuntimeEnvironment.getApplication();
            try {
                Field bus = EventBus.class.getDeclaredField("defaultInstance");
                bus.setAccessible(true);
                bus.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // A dropped connection retries within 5 s, taking the listener it finds then (the old
            // service's): let a pending retry land before closing the connection.
            long end = System.currentTimeMillis() + 7000;
            int st;
            while (((st = NettyClient.getInstance().getConnectStatus()) == ConnectStatus.ERROR.getStatus()
                    || st == ConnectStatus.PASSIVE_DISCONNECT.getStatus() || st == ConnectStatus.CONNECTING.getStatus())
                    && System.currentTimeMillis() < end) {
                idle(100);
            }
            // Closes what the last attempt left open, connected or not (a connection still opening
            // holds the client's lock until it closes), and clears the flag that makes connect skip.
            do {
                NettyClient.getInstance().disconnect();
                NettyClient.getInstance().setConnection(false);
                idle(300);
            } while (NettyClient.getInstance().isConnected());
        }
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Set on every call: a test in another sandbox (another graphics mode) has its own backend.
        System.setProperty("callsupad.api", "http://127.0.0.1:" + server.httpPort());
        return server;
    }

    /** Runs the main looper, with its clock following real time, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(25);
        }
    }

    public static void idle(long ms) {
        startServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Does what the system does for a started service, which Robolectric only records: creates it,
     * delivers the start command, and hands its binder to later bindService calls.
     */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = Robolectric.buildService(type, intent);
                // The binder is registered first: the app may bind while the service is starting.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                        intent.getComponent(), service.get().onBind(intent));
                service.create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the app starts an activity of the given class, then creates and shows it. */
    public static <T extends Activity> T next(Class<T> type, long timeoutMs) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** The texts of the visible text views, in layout order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
