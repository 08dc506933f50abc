/*
 * Preference that stores one int color, paints it as the background of a preview view in its
 * widget row, and edits it in a dialog. The dialog holds a ColorPickerView seeded with the color
 * field and given a listener built with this preference. A positive close persists whatever the
 * color field then holds, and any other close reloads the stored value, discarding the pick.
 */
package com.torsaza.framework.hd.os.android.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torsaza.framework.hd.R;

public class ColorPickerPreference extends DialogPreference {

    /**
     * Working color, package-visible; after binding it holds the stored value, and a positive
     * dialog close saves it.
     */
    int color = Color.BLACK;
    private ColorPickerPreference$OnColorChangedListener colorChangedListener = new PreferenceColorListener(this);
    private ColorPickerView colorPickerView;
    private View colorPreview;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.color_pref_widget);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        colorPreview = view.findViewById(R.id.tvValue);
        // Reloaded from storage on every bind, with 0 when nothing is saved, so the preview always
        // shows the stored value.
        color = getPersistedInt(0);
        colorPreview.setBackgroundColor(color);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            persistInt(color);
            // notifyChanged lets the list rebind this row, which runs onBindView again and
            // repaints the preview with the saved color.
            notifyChanged();
        } else {
            onSetInitialValue(true, null);
            color = getPersistedInt(0);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.setPadding(20, 0, 20, 0);
        colorPickerView = new ColorPickerView(getContext(), colorChangedListener, color);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        colorPickerView.setLayoutParams(layoutParams);
        parent.addView(colorPickerView);
        builder.setView(parent);
        builder.setTitle(getTitle());
        super.onPrepareDialogBuilder(builder);
    }
}
