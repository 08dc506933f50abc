package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * On/off switch of the reader settings. Only a change made by the user is reported to the
 * listener; setCheck (setting the state from the stored settings) is not.
 */
public class KRSlipButton extends Switch {
    public interface OnChangedListener {
        void OnChanged(boolean isChecked);
    }

    private OnChangedListener listener;
    private boolean settingFromCode;
    private boolean from;

    public KRSlipButton(Context context) {
        this(context, null);
    }

    public KRSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!settingFromCode && listener != null) {
                    listener.OnChanged(isChecked);
                }
            }
        });
    }

    public void SetOnChangedListener(OnChangedListener l) {
        listener = l;
    }

    /** Marks that the next states come from a refresh of the settings screen. */
    public void setFrom(boolean flag) {
        from = flag;
    }

    public void setCheck(boolean checked) {
        settingFromCode = true;
        setChecked(checked);
        settingFromCode = false;
    }
}
