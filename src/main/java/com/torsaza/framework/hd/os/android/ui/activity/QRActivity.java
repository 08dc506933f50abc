/*
 * Shows a square QR code that encodes a download link tied to the logged-in account.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.util.QRCodeUtil;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QRActivity extends BaseActivity {

    /**
     * Returns null unless an account is logged in. The user name is UTF-8 encoded, Base64 encoded
     * and then URL-encoded, and is appended to the store's download path. If the UTF-8 step fails,
     * a fixed fallback value is used instead. Any other exception is ignored, leaving the fallback
     * in place.
     */
    public static String buildDownloadUrl() {// 构建下载链接
        String url = null;
        if (ApplicationInfo.nbsApi != null && ApplicationInfo.nbsApi.isAccountLogin()) {
            String nickname = "123456";
            try {
                nickname = URLEncoder.encode(new String(Base64.encode(ApplicationInfo.nbsApi
                        .getUserName().getBytes("utf-8"))));
            } catch (UnsupportedEncodingException ignored) {
                ignored.printStackTrace();
                nickname = "123456";
            }catch (Exception e){
            }
            url = NBSConstant.URL_BOOK_STORE + "download/qrapk/"
                    + nickname;
        }
        return url;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.qr_activity, null, false);
        setContentView(view);
        this.setTitle(R.string.account_account_action_qrcode_download);
        // 300 dp converted to pixels for the current screen, so a density of 2.0 gives a 600 by
        // 600 pixel bitmap.
        int qrWidthAndHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 300, getResources()
                        .getDisplayMetrics());
        ((ImageView) findViewById(R.id.ivspec)).setImageBitmap(QRCodeUtil
                .createBitmap(
                        buildDownloadUrl(), qrWidthAndHeight,
                        qrWidthAndHeight));
    }
}
