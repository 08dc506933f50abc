package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.recharge.CallBackWapJSCatch;
import com.torsaza.framework.stubserver.BookServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// Shared by the payment job tests: the stand-in server with user u1 logged in through the program's own login.
public final class PayJobs {

    public static BookServer start() throws Exception {
        BookServer server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("u1", "pw1234");
        CallBackWapJSCatch.reset();
        ApplicationInfo.nbsApi = new NBSApi();
        final NBSError[] error = new NBSError[1];
        final boolean[] done = new boolean[1];
        ApplicationInfo.nbsApi.userLogin(RuntimeEnvironment.getApplication(), "u1", "pw1234", new NBSApiCallback() {
            public void onFinished(Object r) { done[0] = true; }
            public void onFailed(NBSError e) { error[0] = e; done[0] = true; }
        }, null);
        for (int i = 0; i < 250 && !done[0]; i++) {
            settle(20);
        }
        assertNull(error[0] == null ? null : error[0].errMsg, error[0]);
        return server;
    }

    // lets the request threads answer and the main looper run their callbacks (and its delayed posts)
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // runs the main looper fast (up to a minute of its time) until the condition holds
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 240 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return condition.getAsBoolean();
    }

    // the view under root that shows exactly this text
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
