package com.torsaza.framework.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The reading-aloud speed bar (0 to 100); the listener hears the value when the finger lifts.
 */
public class VoiceSpeedSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    public interface OnSeekBarChangeListener {
        void onStopTrackingTouch(int progress);
    }

    private OnSeekBarChangeListener changeListener;

    public VoiceSpeedSeekBar(Context context) {
        this(context, null);
    }

    public VoiceSpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setChangeListener(OnSeekBarChangeListener l) {
        changeListener = l;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar.getProgress());
        }
    }
}
