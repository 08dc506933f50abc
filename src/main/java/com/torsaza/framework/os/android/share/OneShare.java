package com.torsaza.framework.os.android.share;

import android.app.Activity;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.OneShareUtil;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.CreditDialog;

import java.util.List;

/**
 * One-click share: a book (its share contents come from the server, adv op=wxconfigV2) or a site page
 * (title + address) is shown in the share dialog (CreditDialog), which also shows the user's share points.
 */
public class OneShare {

    private static OneShare instance;

    public static OneShare getInstance() {
        if (instance == null) {
            instance = new OneShare();
        }
        return instance;
    }

    // bookId/bookName name the shared book (null for a site), isSite tells a site page
    public void getShareUtil(final Activity activity, final String bookId, final String bookName, boolean isSite, String url, String title) {
        if (isSite) {
            CreditDialog dialog = new CreditDialog(activity);
            dialog.setShareUtil(title, url);
            dialog.show();
            return;
        }
        ApplicationInfo.nbsApi.getOneShareDetails(activity, bookId, new NBSApiCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onFinished(Object result) {
                if (result instanceof List && !activity.isFinishing()) {
                    CreditDialog dialog = new CreditDialog(activity);
                    dialog.setShareUtil((List<OneShareUtil>) result, bookName, bookId);
                    dialog.show();
                } else {
                    ToastHelper.show(activity, R.string.share_get_content_fail);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                ToastHelper.show(activity, R.string.share_get_content_fail);
            }
        }, new WaitDialog(activity, true));
    }
}
