package com.torsaza.framework.os.android.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.os.android.model.UserReadHistory;
import com.torsaza.framework.os.android.model.UserReadHistorySet;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's reading history (StorageService's user read history): book, chapter and
 * time, newest as stored.
 */
public class HistoryManageActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle args) {
        super.initContentView(args);
        setTitle(getString(R.string.read_history_title));
        List<String> rows = new ArrayList<String>();
        ApplicationInfo.startService(this);
        UserReadHistorySet set = StorageService.instance().loadUserReadHistory(ApplicationInfo.nbsApi.getUserName());
        if (set != null) {
            for (UserReadHistory h : set) {
                rows.add(h.bookName + "  " + (h.bookVolume == null ? "" : h.bookVolume) + "\n" + h.readDate);
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
