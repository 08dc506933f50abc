package com.torsaza.framework.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup action bar; the one shown last is remembered so that the home screen can close it when
 * the page changes (isShown / dismissLatestDialog).
 */
public class PopupSimpleActionBar extends PopupWindow {

    private static PopupSimpleActionBar latest;

    public PopupSimpleActionBar(Context context) {
        super(context);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        latest = this;
    }

    public static boolean isShown() {
        return latest != null && latest.isShowing();
    }

    public static void dismissLatestDialog() {
        if (latest != null) {
            latest.dismiss();
            latest = null;
        }
    }
}
