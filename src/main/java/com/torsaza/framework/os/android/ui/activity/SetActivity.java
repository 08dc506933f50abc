package com.torsaza.framework.os.android.ui.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;

/**
 * Settings of the user centre: whether the app starts on the shelf or reopens the last book
 * (globSetting.startupShowBookShelf), saved at once. The home screen reapplies the setting when
 * this screen returns (request 169).
 */
public class SetActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle args) {
        super.initContentView(args);
        setTitle(getString(R.string.set_title));
        ApplicationInfo.applyConfig(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CheckBox startShelf = new CheckBox(this);
        startShelf.setText(R.string.set_startup_shelf);
        startShelf.setChecked(ApplicationInfo.setting.globSetting.startupShowBookShelf);
        startShelf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationInfo.setting.globSetting.startupShowBookShelf = isChecked;
                ApplicationInfo.saveSetting();
            }
        });
        layout.addView(startShelf);
        setContentView(layout);
    }
}
