package com.torsaza.framework.hd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.torsaza.framework.hd.os.android.ui.activity.Splash2Activity;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program under Robolectric, its host (README: mvn test -Dtest=StartProgram): the stand-in
 * book server on 127.0.0.1, the launcher Home2Activity through its splash, then writes the screen
 * it shows to target/screen.png (or -Dscreen.png=...). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        BookServer server = new BookServer();
        server.start();
        server.pointNBSConstant();
        // a device has an ANDROID_ID (the device login sends it); Robolectric leaves it unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2d8c1e9a7b3c40");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        ShadowActivity.IntentForResult splash = shadowOf(home).getNextStartedActivityForResult();
        ActivityController<Splash2Activity> splashController =
                Robolectric.buildActivity(Splash2Activity.class, splash.intent).setup();
        Activity splashActivity = splashController.get();
        for (int i = 0; i < 120 && !splashActivity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(home).receiveResult(splash.intent, shadowOf(splashActivity).getResultCode(),
                shadowOf(splashActivity).getResultIntent());
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        View decor = home.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen.png", "target/screen.png"));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("StartProgram: " + home.getClass().getSimpleName() + " shown, screen written to "
                + png.getAbsolutePath() + (home.isFinishing() ? " (finishing)" : ""));
        server.stop();
    }
}
