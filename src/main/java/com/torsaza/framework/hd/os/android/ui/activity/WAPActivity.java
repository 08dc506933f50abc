/*
 * Shows a web page in a WapView, launched through startWapActivity, which passes the URL, an
 * optional title and an optional title URL as intent extras. restoreState copies those three
 * values from the bundle it receives into the home fields, and initViews then inflates the layout,
 * configures the WapView and opens the home URL when one is set. A popup menu built in resetBody
 * maps five action ids onto WapView commands, a reload or finish, and handleBack walks back
 * through the web history before closing. Clicks are handled 300 ms late through a Handler, and
 * ActivityTracker is told of each pause and resume.
 */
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
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;
import com.torsaza.framework.os.android.util.StringUtil;

public class WAPActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Returns true only after an intent was started; false for an empty URL, for no network (after
     * a toast) or when an exception or error was caught and printed. The context is cast to
     * Activity for the toast, so it must be one when the network is down.
     */
    public static boolean startWapActivity(Context context, String loadURL,
            String loadTitle, String titleURL)
    {
        boolean isStartBookShelfActivity = false;
        try {
            if (!StringUtil.isEmpty(loadURL)) {
                if (!AndroidHardware.networkIsAvailable(context)) {
                    ToastHelper.show((Activity) context, 2131296419);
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

    /**
     * Home page values filled by restoreState; while homeUrl is null, initViews opens nothing.
     */
    String homeUrl;
    String homeTitle;
    String homeExtra;

    WapView webView;

    /**
     * Created during field initialization, so it is bound to the looper of the thread constructing
     * the activity, and posted click tasks run there.
     */
    Handler handler = new Handler();

    /**
     * Extra keys shared by startWapActivity and restoreState; title and title URL are put only
     * when non-empty, which is why restoreState checks containsKey for them.
     */
    static final private String LOAD_URL = "IP_WAP_URL";
    static final private String LOAD_TITLE = "IP_WAP_TITLE";
    static final private String TITLE_URL = "IP_WAP_TITLE_URL";

    @Override
    public void onClick(View v) {
        // The click is handled 300 ms later instead of at once; WapClickTask gets both the
        // activity and the clicked view.
        handler.postDelayed(new WapClickTask(this, v), 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
     }

    /**
     * The ids are the ones resetBody installs in the popup menu; any other id falls through and is
     * ignored.
     */
    protected void handleMenuAction(int action) {
        switch (action) {
            case 2131296374:
                // Command 1 is also what handleBack issues when the web view has history to go
                // back to.
                webView.onCmd(1);
                break;
            case 2131296375:
                webView.onCmd(2);
                break;
            case 2131296377:
                webView.onCmd(3);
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
        // Back first steps through the web view's own history; only when none is left does
        // closeActivity end the screen.
        if (webView.getWebView().canGoBack()) {
            webView.onCmd(1);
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
        // Fixed user agent string that the embedded web view sends with its requests.
        webView.getWebView().getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; meizu_m9 Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        // Without a restored URL the view is configured but stays empty.
        if (homeUrl != null) {
            webView.setHome(homeUrl, homeTitle, homeExtra);
            webView.openWAP(homeUrl, homeTitle, homeExtra);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // A null bundle leaves the fields as they are; missing title keys reset the matching field
        // to null so no earlier value survives.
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
        // The array order sets the menu order, and the listener receives the same array.
        int[] menuItemsActionId = {2131296374, 2131296375, 2131296377, 2131296376, 2131296373};
        popMenuView.setItems(menuItemsActionId, new WapMenuItemListener(this, menuItemsActionId));
    }
}
