package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsaza.framework.hd.os.android.model.ActivityTracker;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToastUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WapView;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.torsaza.framework.hd.os.android.util.StringUtil;

public class WAPActivity extends BaseActivity implements View.OnClickListener {
    public static boolean startWapActivity(Context context, String loadURL,
            String loadTitle, String titleURL)
    {
        boolean isStartBookShelfActivity = false;
        try {
            if (!StringUtil.isEmpty(loadURL)) {
                if (!ActivityUtil.isNetworkAvailable(context)) {
                    ToastUtil.show((Activity) context, 2131296419);
                } else {
                    Intent intent = new Intent(context, WAPActivity.class);
                    if (intent != null) {
                        intent.putExtra(LOAD_URL, loadURL);
                        if (!StringUtil.isEmpty(loadTitle)) {
                            intent.putExtra(LOAD_TITLE, loadTitle);
                        }
                        if (!StringUtil.isEmpty(titleURL)) {
                            intent.putExtra(TITLE_URL, titleURL);
                        }
                        context.startActivity(intent);
                    }
                    isStartBookShelfActivity = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return isStartBookShelfActivity;
    }

    String homeUrl;
    String homeTitle;
    String homeExtra;

    WapView webView;

    Handler handler = new Handler();

    static final private String LOAD_URL = "";
    static final private String LOAD_TITLE = "";
    static final private String TITLE_URL = "";

    @Override
    public void onClick(View v) {
        handler.postDelayed(new WapClickTask(this, v), 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
     }

    protected void handleMenuAction(int action) {
        switch (action) {
            case 2131296374:
                webView.performMenuAction(1);
                break;
            case 2131296375:
                webView.performMenuAction(2);
                break;
            case 2131296377:
                webView.performMenuAction(3);
                break;
            case 2131296376:
                webView.getWebView().reload();
                break;
            case 2131296373:
                finish();
                break;
        }
    }

    @Override
    protected void handleBack() {
        if (webView.getWebView().canGoBack()) {
            webView.performMenuAction(1);
        } else {
            this.closeActivity();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setContentView((ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2130903042, null));

        webView = (WapView) findViewById(2131492905);
        webView.setLoadingEnabled(true);
        webView.getWebView().getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; meizu_m9 Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        if (homeUrl != null) {
            webView.setHome(homeUrl, homeTitle, homeExtra);
            webView.openPage(homeUrl, homeTitle, homeExtra);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            homeUrl = savedInstanceState.getString(LOAD_URL);
            if (savedInstanceState.containsKey(LOAD_TITLE)) {
                homeTitle = savedInstanceState.getString(LOAD_TITLE);
            } else
                homeTitle = null;
            if (savedInstanceState.containsKey(TITLE_URL)) {
                homeExtra = savedInstanceState.getString(TITLE_URL);
            } else
                homeExtra = null;
        }
    }

    @Override
    public void resetBody() {
        ActionBarPopMenuImage popMenuView = setActionBarImage(0, 2130837874);
        int[] menuItemsActionId = {};
        popMenuView.setItems(menuItemsActionId, new WapMenuItemListener(this, menuItemsActionId));
    }
}
