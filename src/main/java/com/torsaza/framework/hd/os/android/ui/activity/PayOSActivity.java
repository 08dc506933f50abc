/*
 * Hosts a payment flow made of pages that PageManager manages. createIntent packs the channel,
 * token, order id, amount and name into extras; initViews attaches the manager and, when the "szf"
 * marker extra is present, shows a PayConfirmPage with those values. Back presses and closing step
 * back through the pages and finish the screen when none is left, and finish clears the manager.
 * The result code is whatever a page last set through setResultCode, and it starts as
 * RESULT_CANCELED.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.page.PageManager;
import com.torsaza.framework.hd.os.android.ui.page.XBasePage;
import com.torsaza.framework.os.android.ui.page.paypage.PayConfirmPage;

public class PayOSActivity extends BaseActivity {

    private int resultCode = RESULT_CANCELED;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Returns null for a null context or a channel outside 2 to 5, so callers must check the
     * result before starting it.
     */
    public static final Intent createIntent(Context context, int channal,
                                            String tid, long money, String name) {
        Intent intent = null;
        if (context != null && channal >= 2 && channal <= 5) {
            intent = new Intent(context, PayOSActivity.class);
            Bundle bundle = new Bundle();
            String token = ApplicationInfo.nbsApi.getToken();
            bundle.putInt("channal", channal);
            bundle.putString("tk", token);
            // initViews uses this key as the marker that a payment page should be shown.
            bundle.putString("szf", "szf");
            bundle.putString("tid", tid);
            bundle.putLong("money", money);
            bundle.putString("payname", name);
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        this.onPostInit();
        onPreInit();
        this.onHook();
        PageManager.getInstance().attach(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("tk")) {
            bundle.getString("tk");
        }

        if (bundle != null && bundle.containsKey("szf")) {
            int channel = bundle.getInt("channal");
            String tid = bundle.getString("tid");
            long money = bundle.getLong("money");
            String payname = bundle.getString("payname");
            PayConfirmPage page = new PayConfirmPage(this, (XBasePage) null);
            // tid is passed twice, in the second and last argument.
            page.initalParams(channel, tid, money, payname, tid);
            PageManager.getInstance().showPage(page);
        }
    }

    @Override
    protected int getResultCode(Bundle outState) {
        return resultCode;
    }

    @Override
    public void finish() {
        // Clears all pages before the screen closes, so none are left in the shared manager.
        PageManager.getInstance().clear();
        super.finish();
    }

    @Override
    protected void closeActivity() {
        if (!PageManager.getInstance().goBack()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PageManager.getInstance().currentPage != null)
            PageManager.getInstance().currentPage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // goBack returns false when there is no page to go back to; the screen then finishes
            // and the key is reported as not handled.
            boolean real = PageManager.getInstance().goBack();
            if (!real) {
                finish();
            }
            return real;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
