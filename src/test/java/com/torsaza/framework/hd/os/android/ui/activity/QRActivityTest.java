package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRActivityTest {

    private static String scan(Bitmap bm) throws Exception {
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private NBSLoginInfo before;

    @Before
    public void keepLogin() {
        before = ApplicationInfo.nbsApi.getLoginUserInfo();
    }

    @After
    public void restoreLogin() {
        ApplicationInfo.nbsApi.setLoginInfo(before);
    }

    @Test
    public void theQrCodeCarriesTheDownloadLinkOfTheLoggedInUser() throws Exception {
        NBSLoginInfo login = new NBSLoginInfo();
        login.token = "tk1";
        login.userName = "读者01";
        ApplicationInfo.nbsApi.setLoginInfo(login);

        QRActivity activity = Robolectric.buildActivity(QRActivity.class).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.ivspec);
        String url = scan(((BitmapDrawable) image.getDrawable()).getBitmap());

        String prefix = NBSConstant.URL_BOOK_STORE + "download/qrapk/";
        assertTrue(url, url.startsWith(prefix));
        String user = new String(Base64.decode(URLDecoder.decode(url.substring(prefix.length()), "UTF-8")), "UTF-8");
        assertEquals("读者01", user);

        login.isDeviceLoginMode = true; // a device session is no user: no code
        activity = Robolectric.buildActivity(QRActivity.class).setup().get();
        image = (ImageView) activity.findViewById(R.id.ivspec);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
