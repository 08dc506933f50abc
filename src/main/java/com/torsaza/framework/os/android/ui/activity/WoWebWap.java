package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsaza.framework.os.android.net.util.WoReaderBorderCast;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisWoReader;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;

import java.net.URLEncoder;

/**
 * 沃阅读的网页：flag 1 绑定手机，flag 0 付费读这一章（extras cntindex、chapterallindex、volumeallindex、
 * chapterseno）。页面完成时转到带 result=success 的地址：广播 WoReaderBorderCast.ACTION，以 RESULT_OK 结束。
 * 离开页面时记下"已从网页返回"（ThridPartyStaticManger.set_WoWebWapBack(true)）。
 */
public class WoWebWap extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int flag = intent.getIntExtra("flag", 0);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("result=success")) {
                    Intent done = new Intent(WoReaderBorderCast.ACTION);
                    done.setPackage(getPackageName());
                    sendBroadcast(done);
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        StringBuilder url = new StringBuilder(RuqestUtlisWoReader.WO_BASE_URL);
        url.append(flag == 1 ? "/rest/wap/bind" : "/rest/wap/pay");
        url.append("?cntindex=").append(encode(intent.getStringExtra("cntindex")));
        url.append("&chapterallindex=").append(encode(intent.getStringExtra("chapterallindex")));
        url.append("&volumeallindex=").append(encode(intent.getStringExtra("volumeallindex")));
        url.append("&chapterseno=").append(encode(intent.getStringExtra("chapterseno")));
        url.append("&access_token=").append(encode(ThridPartyStaticManger.getWo_Token_Acess()));
        webView.loadUrl(url.toString());
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void finish() {
        ThridPartyStaticManger.set_WoWebWapBack(true);
        super.finish();
    }
}
