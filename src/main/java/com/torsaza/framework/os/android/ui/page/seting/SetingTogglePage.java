package com.torsaza.framework.os.android.ui.page.seting;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Base of the reader's habit pages: a list of labelled switches, each bound to one setting.
 * Changes take effect at once; the reader saves the settings when the dialog closes.
 */
abstract class SetingTogglePage extends ScrollView {
    protected final AndroidKJViewer viewer;
    private final LinearLayout list;

    interface Binding {
        boolean get();

        void set(boolean on);
    }

    SetingTogglePage(Context context, AndroidKJViewer viewer) {
        super(context);
        this.viewer = viewer;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    protected ToggleButton addToggle(String label, final Binding binding) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView tv = new TextView(getContext());
        tv.setText(label);
        row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ToggleButton toggle = new ToggleButton(getContext());
        toggle.setChecked(binding.get());
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binding.set(isChecked);
            }
        });
        row.addView(toggle);
        list.addView(row);
        return toggle;
    }
}
