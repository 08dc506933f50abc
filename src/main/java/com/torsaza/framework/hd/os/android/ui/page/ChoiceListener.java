package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.torsaza.framework.hd.os.android.ui.activity.OpenFileActivity;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

/**
 * Font picker of FontSettingPage: item 0 goes back to the system font, item 1 picks a font file
 * (the reader adds it on request 142).
 */
class ChoiceListener implements DialogInterface.OnClickListener {
    private final FontSettingPage page;
    private final Activity activity;

    ChoiceListener(FontSettingPage page, Activity activity) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            page.settings.setting.txtTheme.font.name = "Normal";
            page.fontNameText.setText(page.settings.setting.txtTheme.font.name);
            page.settings.fireChangeThemeEvent(null);
        } else if (which == 1) {
            Bundle b = OpenFileActivity.createArguments(StorageService.getAppFontDir(), 1,
                    OpenFileActivity.buildFilter(2), 2);
            Intent intent = new Intent(activity, OpenFileActivity.class);
            intent.putExtras(b);
            activity.startActivityForResult(intent, 142);
        }
    }
}
