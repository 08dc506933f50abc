package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    @Test
    public void aTxtUploadedOverWifiLandsOnTheShelf() throws Exception {
        StorageService.initAppRootDir();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<WifiActivity> c = Robolectric.buildActivity(WifiActivity.class).setup();
        ShadowLooper.idleMainLooper();
        TextView address = (TextView) c.get().findViewById(R.id.wifi_address);
        assertTrue(address.getText().toString().endsWith(":9090"));

        String boundary = "----files";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"传书.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n第一章\r\n正文\r\n--" + boundary + "--\r\n";
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:9090/upload").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
        c.pause().stop().destroy();

        File saved = new File(StorageService.getBookShelfDir(), "传书.txt");
        assertEquals("第一章\r\n正文", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
        ApplicationInfo.history = null;
        ApplicationInfo.loadHistory(RuntimeEnvironment.getApplication());
        assertNotNull(ApplicationInfo.history.find(new BookUrl(saved.getAbsolutePath())));
    }
}
