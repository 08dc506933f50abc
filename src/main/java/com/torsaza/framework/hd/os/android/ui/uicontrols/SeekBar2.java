/*
 * Wraps a slider, a value label and plus/minus buttons in a ViewSwitcher that registers itself as
 * the listener for all three inputs. Each button press or slider change ends in setProgress.
 * setProgress writes the slider and refreshes the label as dispBaseValue plus progress. Slider
 * events are forwarded to the outer listener set by setOnSeekBarChangeListener.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torsaza.framework.hd.R;

/**
 * 左右带“+/-”按钮的滑动控件
 */
public class SeekBar2 extends ViewSwitcher implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView valueText;
    private SeekBar seekBar;
    private View decreaseButton;
    private View increaseButton;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * Offset added to progress only for the label; for example, base 1 and progress 4 show 5.
     * Changing it does not redraw the label until the next setProgress.
     */
    private int dispBaseValue = 0;

    public SeekBar2(Context context) {
		super(context);
		initView(context);
	}

	public SeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(2130903110, this, true);
        seekBar = (SeekBar) findViewById(R.id.SeekBar);
        increaseButton = findViewById(R.id.IncreaseButton);
        decreaseButton = findViewById(R.id.DecreaseButton);
        valueText = (TextView) findViewById(R.id.ValueText);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        Animation in = AnimationUtils.loadAnimation(context, 2130968613);
        setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(context, 2130968614);
        setOutAnimation(out);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }
    
    @Override
    public void onClick(View v) {
        int what = v.getId();
        switch (what) {
        case R.id.DecreaseButton:
        case R.id.IncreaseButton:
            int p = seekBar.getProgress();
            // Steps by exactly one whatever the key increment is, then clamps to 0..max: at
            // progress 0 a decrease gives -1 and becomes 0, and at max 10 an increase gives 11 and
            // becomes 10.
            int p2 = p + (what == R.id.IncreaseButton ? 1 : -1);
            if (p2 < 0)
                p2 = 0;
            p2 = p2 > seekBar.getMax() ? seekBar.getMax() : p2;
            setProgress(p2);
            // Only a real change is reported, marked fromUser true; a press at either end leaves
            // progress equal to p and notifies nothing.
            if (p != seekBar.getProgress()) {
                if (null != seekBarListener) {
                    seekBarListener.onProgressChanged(seekBar, seekBar.getProgress(), true);
                }
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only while the slider has focus, the volume keys are rewritten as horizontal d-pad keys
        // (volume down to right, volume up to left) before the switcher's normal key handling;
        // other keys, and any key when the slider is unfocused, pass through unchanged.
        if (seekBar.isFocused()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same remapping, also depending on the slider's focus.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (seekBar.isFocused()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                    break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The label is refreshed on every change, whether or not an outer listener is set.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reapplying the slider's own progress keeps the label in step; the slider already holds
        // this value, so the call does not start another change callback.
        setProgress(seekBar.getProgress());
        if (null != seekBarListener) {
            seekBarListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (null != seekBarListener) {
            seekBarListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (null != seekBarListener) {
            seekBarListener.onStopTrackingTouch(seekBar);
        }
    }

    public void setDispBaseValue(int dispBaseValue) {
		this.dispBaseValue = dispBaseValue;
	}

    /**
     * Changes how far key presses move the slider; the plus/minus buttons still step by one.
     */
    public void setKeyProgressIncrement(int incrementi) {
        if(null != seekBar){
            seekBar.setKeyProgressIncrement(incrementi);
        }
    }

    public void setMax(int max) {
        if(null != seekBar){
            seekBar.setMax(max);
        }
    }
    
    /**
     * Only one outer listener is kept; a later call replaces it, and null turns forwarding off.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        seekBarListener = seekBarChangeListener;
    }

    /**
     * A changed value also reaches onProgressChanged through the slider's own callback, which
     * forwards it to the outer listener with fromUser false.
     */
    public void setProgress(int progress) {
        if(null != seekBar){
            seekBar.setProgress(progress);
        }

        if(null != valueText){
            valueText.setText(Integer.toString(dispBaseValue + progress));
        }
    }
}
