package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Page margins of the reader: the left and right gap (0 to 100 dp) of the text area. Changes are
 * applied to the open book at once. The reader sets the static viewer before starting it.
 */
public class SetDistanceActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    public static AndroidKJViewer viewer;

    private SeekBar left;
    private SeekBar right;
    private float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("页边距");
        density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * density);
        root.setPadding(pad, pad, pad, pad);
        left = addBar(root, "左边距", viewer != null ? viewer.setting.workArea.pageHGap0 : 0);
        right = addBar(root, "右边距", viewer != null ? viewer.setting.workArea.pageHGap1 : 0);
        setContentView(root);
    }

    private SeekBar addBar(LinearLayout root, String label, int valuePx) {
        TextView tv = new TextView(this);
        tv.setText(label);
        root.addView(tv);
        SeekBar bar = new SeekBar(this);
        bar.setMax(100);
        bar.setProgress(Math.round(valuePx / density));
        bar.setOnSeekBarChangeListener(this);
        root.addView(bar);
        return bar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || viewer == null) {
            return;
        }
        int px = (int) (progress * density);
        if (seekBar == left) {
            viewer.setting.workArea.pageHGap0 = px;
        } else if (seekBar == right) {
            viewer.setting.workArea.pageHGap1 = px;
        }
        viewer.fireChangeWorkAreaSizeEvent(null);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
