package com.torsaza.framework.hd.os.android.ui.page;

import android.content.DialogInterface;

/**
 * Blank-line mode picker of TypesettingPage: item i stores zipBlankCount i - 1 (keep, drop, one)
 * and lays the page out again.
 */
class ValueChoiceListener implements DialogInterface.OnClickListener {
    private final TypesettingPage page;

    ValueChoiceListener(TypesettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        page.settings.setting.txtTypeset.zipBlankCount = which - 1;
        String[] names = page.getResources().getStringArray(2131427378);
        if (which >= 0 && which < names.length) {
            page.valueText.setText(names[which]);
        }
        page.settings.fireChangeThemeEvent(null);
        dialog.dismiss();
    }
}
