package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.content.DialogInterface;

import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;

/**
 * Orientation picker of ScreenSettingPage: stores the chosen 1-based screen mode, turns the
 * activity and shows the new name on the page.
 */
class OrientationChoiceListener implements DialogInterface.OnClickListener {
    private final ScreenSettingPage page;

    OrientationChoiceListener(ScreenSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        page.model.setting.globSetting.screenMode = which + 1;
        AndroidHardware.setActivityOrientation((Activity) page.getContext(), which + 1);
        String[] names = page.getResources().getStringArray(com.torsaza.framework.hd.R.array.screen_orientation);
        if (which >= 0 && which < names.length) {
            page.orientationText.setText(names[which]);
        }
        dialog.dismiss();
    }
}
