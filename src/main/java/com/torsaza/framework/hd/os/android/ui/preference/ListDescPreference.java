/*
 * List preference that shows text in a value view in its widget row: normally the label of the
 * selected entry, or a description given to setDescription. Text set before the row is bound is
 * kept in pendingText and shown once, on the next bind, in place of the label.
 */
package com.torsaza.framework.hd.os.android.ui.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torsaza.framework.hd.R;

public class ListDescPreference extends ListPreference {

    TextView valueView;
    String pendingText;

    public ListDescPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.list_value_widget);
    }

    private final void updateSummary() {
        if (pendingText == null) {
            // An index of -1 means the value matches no entry, and then the previous text stays as
            // it was.
            final int index = findIndexOfValue(getValue());
            if (valueView != null && index >= 0) {
                valueView.setText(getEntries()[index]);
            }
        } else {
            valueView.setText(pendingText);
            pendingText = null;
        }
    }

    public final void setDescription(String text) {
        if (valueView != null) {
            valueView.setText(text);
        } else {
            pendingText = text;
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        valueView = (TextView) view.findViewById(R.id.tvValue);
        updateSummary();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Runs after the superclass has handled the chosen value, so the label reflects the new
        // selection.
        updateSummary();
    }
}
