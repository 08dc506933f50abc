package com.torsaza.framework.hd.os.android.ui.activity;

// 软件设置
public class AppSettingLightActivity extends AppSettingActivity {
}
