/*
 * Integer preference edited in a seek bar dialog between a styled minimum and maximum, with an
 * optional unit suffix and a text for values outside that range. The bar runs from 0 to max minus
 * min, so every read adds minValue back and every write subtracts it. The dialog title shows the
 * title and the formatted current value and is refreshed as the bar moves; a positive close
 * persists the bar position, any other close restores the stored value, and both refresh the
 * widget row text.
 */
package com.torsaza.framework.hd.os.android.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsaza.framework.hd.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private int currentValue;
    private String unitSuffix;
    private TextView valueView;
    private CharSequence title;
    private String outOfRangeText;
    private int minValue = 0;
    private int maxValue = 100;
    private SeekBar seekBar;
    private Context context;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable indexes 0 to 3 give minimum, maximum, unit suffix and out-of-range text;
        // missing bounds keep 0 and 100.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        minValue = a.getInt(0, minValue);
        maxValue = a.getInt(1, maxValue);
        unitSuffix = a.getString(2);
        outOfRangeText = a.getString(3);
        this.context = context;
        a.recycle();
        setWidgetLayoutResource(R.layout.list_value_widget);
    }

    private final String formatValue() {
        String value = Integer.toString(currentValue);
        if (unitSuffix != null) {
            value += unitSuffix;
        }
        // Example: min 10, max 50, suffix "%": 25 gives "25%", while a stored 5 gives the
        // out-of-range text if one is set, else "5%".
        if (currentValue < minValue || currentValue > maxValue) {
            if (outOfRangeText != null) {
                value = outOfRangeText;
            }
        }
        return value;
    }

    private String buildTitle() {
        return title + ":" + formatValue();
    }

    protected void updateDialogTitle() {
        String value = buildTitle();
        // In this code it is only called from onProgressChanged, which runs while the dialog
        // exists and getDialog() returns it.
        getDialog().setTitle(value);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        valueView = (TextView) view.findViewById(R.id.tvValue);
        valueView.setText(formatValue());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            int newValue = seekBar.getProgress() + minValue;
            persistInt(newValue);
            notifyChanged();
        } else {
            onSetInitialValue(true, null);
        }
        valueView.setText(formatValue());
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        currentValue = getPersistedInt(0);
        title = getTitle();
        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.setMinimumWidth(200);
        parent.setPadding(20, 20, 20, 20);
        seekBar = new SeekBar(context);
        seekBar.setMax(maxValue - minValue);
        // Example: min 10, max 50 gives a bar max of 40, and a stored 25 sets progress 15.
        seekBar.setProgress(currentValue - minValue);
        seekBar.setKeyProgressIncrement(1);
        seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(seekBar);
        builder.setView(parent);
        String value = buildTitle();
        builder.setTitle(value);
        super.onPrepareDialogBuilder(builder);
        // The listener is attached after setProgress, so setting the initial position does not
        // trigger a title update.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        currentValue = seek.getProgress() + minValue;
        updateDialogTitle();
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // The current value is the fallback, so with nothing stored it is kept; either way the
            // result is written back.
            currentValue = getPersistedInt(currentValue);
        } else {
            currentValue = (Integer) defaultValue;
        }
        persistInt(currentValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }
}
