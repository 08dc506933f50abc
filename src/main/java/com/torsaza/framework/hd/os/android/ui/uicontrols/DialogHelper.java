package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Menu dialogs: showItems lists string ids with an icon each; a pick closes the dialog and calls
 * the listener with the picked row's value (not its position).
 */
public class DialogHelper {

    public static AlertDialog showItems(final Context context, int titleId, final List<Integer> labels,
            final List<Integer> icons, final List<Integer> values, final DialogInterface.OnClickListener listener) {
        final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return labels.size();
            }

            @Override
            public Object getItem(int position) {
                return labels.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                row.setPadding(pad, pad, pad, pad);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setCompoundDrawablePadding(pad);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setText(labels.get(position));
                int icon = icons != null && position < icons.size() ? icons.get(position) : 0;
                row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                return row;
            }
        };
        return new AlertDialog.Builder(context).setTitle(titleId)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, values.get(which));
                        }
                    }
                }).show();
    }
}
